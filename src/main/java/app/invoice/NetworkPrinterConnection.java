/*
 * Sends raw command bytes to a networked printer over a fresh TCP socket on each call and reports
 * through AppContext.systemSettings: printerConnected, printerStatus on connect errors, and
 * pendingText as the result. sendBytes waits, then stores any reply as hex text; sendByteParts
 * writes six arrays back to back and reports "succ" without reading. Both methods share the static
 * socket, streams and buffer, overwrite them on every call and close them at the end.
 */
package app.invoice;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.net.UnknownHostException;

public final class NetworkPrinterConnection extends Thread implements Runnable {
	private static Socket socket = null;
	private static OutputStream outputStream;
	private static InputStream inputStream;
	private static StringBuffer buffer = new StringBuffer();
	private static boolean isConnected = false;

	public static void sendBytes(String host, int port, byte[] command) {
		// Reset first so that a failed connect below leaves printerConnected false.
		isConnected = false;
		try {
			socket = new Socket(host, port);
			inputStream = socket.getInputStream();
			outputStream = socket.getOutputStream();
			isConnected = true;
		} catch (UnknownHostException e) {
			AppContext.systemSettings.printerStatus = -4;
		} catch (IOException ie) {
			AppContext.systemSettings.printerStatus = -2;
		}
		AppContext.systemSettings.printerConnected = isConnected;
		if (isConnected) {
			try {
				AppContext.systemSettings.pendingText = "";
				buffer.setLength(0);
				outputStream.flush();
				outputStream.write(command);
				outputStream.flush();
				try {
					// A fixed 300 ms pause gives the printer time to answer; only bytes already
					// available after it are read.
					Thread.sleep(300);
				} catch (Exception ex) {
				}
				// Read the reply and store it as upper-case hex text
				byte[] readBuffer = new byte[1024];
				int numBytes = 0;
				// Stops when nothing more is available or the 1024-byte buffer is full, so longer
				// replies are cut at 1024 bytes.
				while (inputStream.available() > 0 && numBytes < readBuffer.length)
					numBytes += inputStream.read(readBuffer, numBytes, readBuffer.length - numBytes);
				for (int i = 0; i < numBytes; i++) {
					// Each byte becomes two upper-case hex digits: 0x0A gives "a", upper-cased to
					// "A" and padded to "0A", while -1 masks to 255 and gives "FF".
					String s = Integer.toString(readBuffer[i] & 255, 16).toUpperCase();
					if (s.length() <= 1) {
						buffer.append("0" + s);
						continue;
					}
					buffer.append(s);
				}
				// An empty reply is reported as "fail", the same value used when the connection
				// could not be made.
				if (buffer.toString().length() > 0)
					AppContext.systemSettings.pendingText = buffer.toString();
				else AppContext.systemSettings.pendingText = "fail";
			} catch (IOException ie) {
			}
		} else AppContext.systemSettings.pendingText = "fail";
		closeConnections();
	}

	public static void sendByteParts(String host, int port, byte[] command1, byte[] command2, byte[] command3, byte[] command4,
			byte[] command5, byte[] command6) {
		isConnected = false;
		try {
			socket = new Socket(host, port);
			inputStream = socket.getInputStream();
			outputStream = socket.getOutputStream();
			isConnected = true;
		} catch (UnknownHostException e) {
			AppContext.systemSettings.printerStatus = -4;
		} catch (IOException ie) {
			AppContext.systemSettings.printerStatus = -2;
		}
		AppContext.systemSettings.printerConnected = isConnected;
		if (isConnected) {
			try {
				AppContext.systemSettings.pendingText = "";
				buffer.setLength(0);
				outputStream.flush();
				outputStream.write(command1);
				outputStream.write(command2);
				outputStream.write(command3);
				outputStream.write(command4);
				outputStream.write(command5);
				outputStream.write(command6);
				outputStream.flush();
				try {
					Thread.sleep(300);
				} catch (Exception ex) {
				}
				AppContext.systemSettings.pendingText = "succ";
			} catch (IOException ie) {
			}
		} else AppContext.systemSettings.pendingText = "fail";
		closeConnections();
	}

	private static void closeConnections() {
		if (socket != null) {
			try {
				socket.close();
			} catch (Exception e) {
			}
		}

		if (outputStream != null) {
			try {
				outputStream.close();
			} catch (Exception e) {
			}
		}

		if (inputStream != null) {
			try {
				inputStream.close();
			} catch (Exception e) {
			}
		}
	}
}
