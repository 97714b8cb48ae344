/*
 * Serves a single file over HTTP for any GET, on one thread per connection. start opens the
 * listening socket and launches an accept loop; stop closes that socket, which makes accept throw
 * and ends the loop. Request headers are read and discarded. A request that is not a GET gets no
 * response, and its socket is closed.
 */
package com.ixvatia.server;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;

/**
 * Minimal HTTP server: every GET gets the one file, sent as an Android package download.
 */
public class HttpFileServer {
	private final int mPort;
	private final String mFilePath;
	private ServerSocket mServerSocket;

	public HttpFileServer(int port, String filePath) {
		mPort = port;
		mFilePath = filePath;
	}

	public void start() throws IOException {
		// Binding here, not inside the thread, makes a port already in use fail start with an
		// IOException the caller sees.
		final ServerSocket serverSocket = new ServerSocket(mPort);
		mServerSocket = serverSocket;
		new Thread("HttpFileServer") {
			@Override
			public void run() {
				try {
					while (true) {
						final Socket socket = serverSocket.accept();
						new Thread("HttpFileServer-client") {
							@Override
							public void run() {
								serve(socket);
							}
						}.start();
					}
				} catch (IOException e) {
					// closed by stop()
				}
			}
		}.start();
	}

	public void stop() {
		if (mServerSocket != null) {
			try {
				mServerSocket.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	private void serve(Socket socket) {
		try {
			// ISO-8859-1 maps each byte to one char, so header bytes never fail to decode.
			BufferedReader reader = new BufferedReader(new InputStreamReader(socket.getInputStream(), "ISO-8859-1"));
			String requestLine = reader.readLine();
			String line;
			// Reads and drops the headers, up to the blank line that ends them.
			while ((line = reader.readLine()) != null && line.length() > 0) {
			}
			if (requestLine != null && requestLine.startsWith("GET ")) {
				File file = new File(mFilePath);
				OutputStream out = socket.getOutputStream();
				out.write(("HTTP/1.1 200 OK\r\n"
						+ "Content-Type: application/vnd.android.package-archive\r\n"
						+ "Content-Length: " + file.length() + "\r\n"
						+ "Content-Disposition: attachment; filename=\"IxvaTia.apk\"\r\n"
						+ "Connection: close\r\n\r\n").getBytes("ISO-8859-1"));
				InputStream in = new FileInputStream(file);
				try {
					byte[] buf = new byte[8192];
					int n;
					while ((n = in.read(buf)) != -1) {
						out.write(buf, 0, n);
					}
				} finally {
					in.close();
				}
				out.flush();
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// Closing in finally ends every connection, as the Connection: close header promises.
			try {
				socket.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
}
