#!/usr/bin/env python3
# Stand-in for the station's e-invoice printer (W810C), which this machine does not have.
# It answers the way the program reads: to the status query DLE EOT n (10 04 0n) one status byte 12 (on line);
# everything else (print data) is taken and dropped.
#   python3 printer.py [ADDRESS]  network printer: raw TCP on ADDRESS:9100, default 127.0.0.1 (= s_system's port)
#   python3 printer.py serial COM3   serial printer: a pseudo-terminal, linked as COM3 in the current directory
#     (s_system port COM3; start the program in this directory with java -Dgnu.io.rxtx.SerialPorts=COM3 -jar ...)
import os, pty, select, socket, sys, threading


def answer(data):
    return b"\x12" * sum(1 for i in range(len(data) - 1) if data[i:i + 2] == b"\x10\x04")


def serial(link):
    master, slave = pty.openpty()
    if os.path.lexists(link):
        os.remove(link)
    os.symlink(os.ttyname(slave), link)
    print("printer on", link, "->", os.ttyname(slave), flush=True)
    while True:
        select.select([master], [], [])
        reply = answer(os.read(master, 1024))
        if reply:
            os.write(master, reply)


def network(address):
    server = socket.socket()
    server.setsockopt(socket.SOL_SOCKET, socket.SO_REUSEADDR, 1)
    server.bind((address, 9100))
    server.listen(5)
    print("printer on %s:9100" % address, flush=True)
    while True:
        client, _ = server.accept()
        threading.Thread(target=serve, args=(client,), daemon=True).start()   # a client that stays connected holds up no other


def serve(client):
    with client:
        client.settimeout(5)
        try:
            while True:
                data = client.recv(1024)
                if not data:
                    break
                reply = answer(data)
                if reply:
                    client.sendall(reply)
        except OSError:
            pass


if len(sys.argv) > 2 and sys.argv[1] == "serial":
    serial(sys.argv[2])
else:
    network(sys.argv[1] if len(sys.argv) > 1 else "127.0.0.1")
