/*
 * Drives a printer on a serial port through the gnu.io API. The constructor parses a settings
 * string, opens and configures the port, and registers this instance for port events. The static
 * send methods then write command bytes and poll until serialEvent signals that a reply was read.
 * The port, streams, buffer and flags are static, so every instance and call shares one port.
 */
package app.invoice;

import gnu.io.CommPortIdentifier;
import gnu.io.NoSuchPortException;
import gnu.io.PortInUseException;
import gnu.io.SerialPort;
import gnu.io.SerialPortEvent;
import gnu.io.SerialPortEventListener;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class SerialPortConnection implements SerialPortEventListener {
	private static OutputStream outputStream;
	private static InputStream inputStream;
	private static SerialPort serialPort;
	private static CommPortIdentifier commPortId;
	private static StringBuffer buffer = new StringBuffer();
	private static boolean isConnected = false;
	private static boolean isReadComplete = false;
	private String comPort;
	private int baudRate;
	private int parity;
	private int dataBits;
	private int stopBits;

	public SerialPortConnection() {
	}

	// Config format: port,baud,parity,dataBits,stopBits
	public SerialPortConnection(String configString) {
		// Defaults are used unless the string has exactly five comma-separated fields; for example
		// "COM1,19200,E,7,2" gives baud 19200, parity 2, 7 data bits and 2 stop bits.
		String[] parts = { "", "9600", "N", "8", "1" };
		if (configString.indexOf(",") >= 0 && configString.split(",").length == 5)
			parts = configString.split(",");
		comPort = parts[0];
		baudRate = Integer.valueOf(parts[1]);
		parity = 0;
		dataBits = 0;
		stopBits = 0;
		// The parity letters N, O, E, M and S map to 0 through 4 case-insensitively; any other
		// letter keeps 0.
		if (parts[2].toUpperCase().equals("N"))
			parity = 0;
		else if (parts[2].toUpperCase().equals("O"))
			parity = 1;
		else if (parts[2].toUpperCase().equals("E"))
			parity = 2;
		else if (parts[2].toUpperCase().equals("M"))
			parity = 3;
		else if (parts[2].toUpperCase().equals("S"))
			parity = 4;
		if (parts[3].equals("8"))
			dataBits = 8;
		else if (parts[3].equals("7"))
			dataBits = 7;
		else if (parts[3].equals("6"))
			dataBits = 6;
		else if (parts[3].equals("5"))
			dataBits = 5;
		// Stop bits "1.5" and "3" both map to 3; an unrecognised value stays 0, as do unrecognised
		// data bits above.
		if (parts[4].equals("1"))
			stopBits = 1;
		else if (parts[4].equals("2"))
			stopBits = 2;
		else if (parts[4].equals("3") || parts[4].equals("1.5"))
			stopBits = 3;
		isConnected = false;
		try {
			commPortId = CommPortIdentifier.getPortIdentifier(comPort);
			serialPort = (SerialPort) commPortId.open("com3", 2000);
			inputStream = serialPort.getInputStream();
			serialPort.addEventListener(this);
			serialPort.notifyOnDataAvailable(true);
			serialPort.setSerialPortParams(baudRate, dataBits, stopBits, parity);
			outputStream = serialPort.getOutputStream();
			isConnected = true;
		} catch (NoSuchPortException nspe) {
			// Error codes are -4 for no such port, -3 for port in use, -2 for an I/O failure and
			// -1 for any other exception.
			AppContext.systemSettings.printerStatus = -4;
		} catch (PortInUseException piue) {
			AppContext.systemSettings.printerStatus = -3;
		} catch (IOException ie) {
			AppContext.systemSettings.printerStatus = -2;
		} catch (Exception ex) {
			AppContext.systemSettings.printerStatus = -1;
		}
		AppContext.systemSettings.printerConnected = isConnected;
		if (!isConnected && serialPort != null) {
			try {
				serialPort.close();
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Does nothing unless the constructor connected. pendingText is cleared before writing, so
	 * after a timeout it stays empty; a reply fills it through serialEvent.
	 */
	public static void sendCommand(byte[] command) {
		try {
			if (isConnected) {
				AppContext.systemSettings.pendingText = "";
				buffer.setLength(0);
				boolean isTimeout = false;
				outputStream.flush();
				outputStream.write(command);
				outputStream.flush();
				isReadComplete = false;
				long s = System.currentTimeMillis();
				long e = System.currentTimeMillis();
				// Wait up to 2 seconds for serialEvent to signal a reply
				while (!isReadComplete) {
					// The loop re-checks the clock about every 10 ms and gives up once more than
					// 2000 ms have passed.
					if (e - s > 2000) {
						isTimeout = true;
						break;
					}
					try {
						Thread.sleep(10);
					} catch (Exception ex) {
					}
					e = System.currentTimeMillis();
				}

				if (isTimeout) {
					return;
				}
			}
		} catch (IOException ie) {
			return;
		}
	}

	/**
	 * Same as sendCommand, but the six arrays are written in order as one command before a single
	 * flush.
	 */
	public static void sendCommandParts(byte[] command1, byte[] command2, byte[] command3, byte[] command4,
			byte[] command5, byte[] command6) {
		try {
			if (isConnected) {
				AppContext.systemSettings.pendingText = "";
				buffer.setLength(0);
				boolean isTimeout = false;
				outputStream.flush();
				outputStream.write(command1);
				outputStream.write(command2);
				outputStream.write(command3);
				outputStream.write(command4);
				outputStream.write(command5);
				outputStream.write(command6);
				outputStream.flush();
				isReadComplete = false;
				long s = System.currentTimeMillis();
				long e = System.currentTimeMillis();
				// Wait up to 2 seconds for serialEvent to signal a reply
				while (!isReadComplete) {
					if (e - s > 2000) {
						isTimeout = true;
						break;
					}
					try {
						Thread.sleep(10);
					} catch (Exception ex) {
					}
					e = System.currentTimeMillis();
				}

				if (isTimeout) {
					return;
				}
			}
		} catch (IOException ie) {
			return;
		}
	}

	public final void serialEvent(SerialPortEvent event) {
		switch (event.getEventType()) {
		case SerialPortEvent.DATA_AVAILABLE:
			// Read the reply and store it as upper-case hex text
			byte[] readBuffer = new byte[1024];
			try {
				int numBytes = 0;
				try {
					// Waits 300 ms so more of the reply arrives before reading; at most 1024 bytes
					// are taken, each as two hex digits.
					Thread.sleep(300);
				} catch (Exception ex) {
				}
				while (inputStream.available() > 0 && numBytes < readBuffer.length)
					numBytes += inputStream.read(readBuffer, numBytes, readBuffer.length - numBytes);
				for (int i = 0; i < numBytes; i++) {
					String s = Integer.toString(readBuffer[i] & 255, 16).toUpperCase();
					if (s.length() <= 1) {
						buffer.append("0" + s);
						continue;
					}
					buffer.append(s);
				}
				// Unlike the network path, an empty read stores an empty string rather than
				// "fail".
				AppContext.systemSettings.pendingText = buffer.toString();
			} catch (Exception e) {
				System.err.println(e);
			}
			break;
		default:
			break;
		}
		// Set for every event type and even after a read error, so any port event ends the
		// sender's wait.
		isReadComplete = true;
	}
}
