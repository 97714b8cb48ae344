/*
 * Runs a plain TCP server for file requests. run binds a ServerSocket on the given port and
 * accepts until the socket closes, starting one FileTransferThread per connection tied to the
 * netty channel registered for the same remote IP. close ends the loop, since closing makes accept
 * throw; clearAllClient closes every handler started so far.
 */
package com.ixvatia.server;

import android.util.Log;

import com.ixvatia.netty.CUserServer;
import com.ixvatia.netty.ServerChannelGroup;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.jboss.netty.channel.Channel;

public class FileTransferServer extends Thread {
	/**
	 * Chunk and socket buffer size shared by sender and receiver.
	 */
	final static int SOCKET_BUFFER = 32 * 1024;
	private ServerSocket sSocket = null;
	private List<FileTransferThread> clients = new CopyOnWriteArrayList<FileTransferThread>();
	private CUserServer userServer;
	private int mPort;

	public FileTransferServer(CUserServer userServer, int port) {
		this.userServer = userServer;
		this.mPort = port;
	}

	public void close() {
		if (sSocket != null) {
			try {
				sSocket.close();
			}
			catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	public void clearAllClient() {
		for (FileTransferThread client : clients) {
			client.close();
		}
		clients.clear();
	}

	public boolean isClosed() {
		// Reports closed before run has bound the socket.
		return sSocket == null ? true : sSocket.isClosed();
	}

	@Override
	public void run() {
		super.run();
		Log.d("IxvaTiaServer", "文件服务器启动:" + mPort);
		try {
			sSocket = new ServerSocket(mPort);
			while (!sSocket.isClosed() && sSocket != null) {
				Socket socket = sSocket.accept();
				socket.setSendBufferSize(SOCKET_BUFFER);
				socket.setTcpNoDelay(true);
				socket.setTrafficClass(0x08);
				// With no channel for this IP the handler closes the socket at once.
				Channel userClient = ServerChannelGroup.getChannelByIp(socket.getInetAddress()
						.getHostAddress());
				FileTransferThread fileTransferThread = new FileTransferThread(socket, userServer,
						userClient);
				clients.add(fileTransferThread);
				fileTransferThread.start();
			}
		}
		catch (IOException e) {
			e.printStackTrace();
		}
		Log.d("IxvaTiaServer", "文件服务器退出:" + mPort);
	}
}
