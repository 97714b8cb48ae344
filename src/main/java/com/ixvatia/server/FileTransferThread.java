/*
 * Sends one requested file over one accepted socket. run reads a 4-byte length and that many
 * bytes, decodes them into a FileInfo, and streams the file only if ShareList.isSharedPath accepts
 * its path, adding each sent chunk to the channel's ClientAttacheObject. Success goes to
 * CUserServer.setResult with the byte count; failure takes the sent bytes back off the counters
 * and marks the FileInfo canceled. The socket is always closed afterwards, which is the
 * end-of-file signal the receiver reads to.
 */
package com.ixvatia.server;

import android.util.Log;

import com.ixvatia.IxvaTiaApplication;
import com.ixvatia.db.ShareFileUploadObj;
import com.ixvatia.netty.CUserServer;
import com.ixvatia.netty.ClientAttacheObject;
import com.ixvatia.obj.FileInfo;
import com.ixvatia.tools.MsgTools;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;

import org.jboss.netty.channel.Channel;

public class FileTransferThread extends Thread {
	private final static String TAG = "IxvaTia";
	private Socket mClient = null;
	private CUserServer server;
	private FileInputStream fis = null;
	private Channel userClient;
	private OutputStream dous = null;
	private ClientAttacheObject attaObject;

	/**
	 * With no channel for the peer the socket is closed at once and the fields stay unset.
	 */
	public FileTransferThread(Socket client, CUserServer server, Channel userClient) {
		if (userClient != null) {
			this.server = server;
			this.userClient = userClient;
			attaObject = (ClientAttacheObject) userClient.getAttachment();
			this.mClient = client;
		}
		else {
			try {
				client.close();
			}
			catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void run() {
		super.run();
		Log.d("IxvaTiaServer", "before running:" + System.currentTimeMillis());
		readFirstMsg(mClient);
	}

	private void readFirstMsg(Socket client) {
		DataInputStream dins = null;
		try {
			dins = new DataInputStream(client.getInputStream());
			FileInfo fileInfo = reciveData(dins);
			Log.d("IxvaTiaServer", "before sendFile:" + System.currentTimeMillis());
			startSendFile(client, fileInfo);
		}
		catch (Exception e) {
			e.printStackTrace();
			close();
		}
	}

	private FileInfo reciveData(DataInputStream dins) throws IOException {
		int len = dins.readInt();
		// a file request is one FileInfo, far below 1 MB
		if (len < 0 || len > 1024 * 1024) {
			throw new IOException("Bad file request length: " + len);
		}
		byte[] data = new byte[len];
		dins.readFully(data);
		return MsgTools.readFileObj(data);
	}

	public void startSendFile(Socket client, final FileInfo fileInfo) {
		long currentLength = 0;
		try {
			Log.d("IxvaTiaServer", "开始发送文件：" + fileInfo.fileName + System.currentTimeMillis());
			File file = new File(fileInfo.filePath);
			// Only files in ShareList, or under a shared directory, can be requested; the check
			// compares canonical paths.
			if (!ShareList.isSharedPath(file)) {
				throw new IOException("File is not shared: " + fileInfo.filePath);
			}
			fis = new FileInputStream(file);
			byte[] sendBytes = new byte[FileTransferServer.SOCKET_BUFFER];
			int length = 0;
			dous = client.getOutputStream();
			// The loop also ends if close() shut the socket, which leaves length above -1 and is
			// treated as a failure.
			while ((length = fis.read(sendBytes, 0, sendBytes.length)) != -1 && !mClient.isClosed()) {
				Log.d("IxvaTiaServer", "currentLength:" + currentLength + ",length:" + length + ":"
						+ System.currentTimeMillis());
				currentLength += length;
				if (attaObject != null) {
					attaObject.addCurrentTransferLength(length);
				}
				dous.write(sendBytes, 0, length);
				dous.flush();
			}
			if (length != -1) {
				throw new IOException("Closed before the end of " + fileInfo.filePath);
			}
			fis.close();
			fileInfo.batchTime = System.currentTimeMillis();
			fileInfo.filePath = file.getAbsolutePath();
			// Reports the bytes actually written, not the advertised fileSize.
			server.setResult(userClient, fileInfo, true, currentLength);
		}
		catch (Exception e) {
			e.printStackTrace();
			// Takes back this file's share: the bytes already counted and its fileSize from
			// sumLength; a sum of exactly 0 is stored as -1.
			if (userClient != null) {
				attaObject.minCurrentTransferLength(currentLength);
				attaObject.sumLength -= fileInfo.fileSize;
				if (attaObject.sumLength == 0) {
					attaObject.sumLength = -1;
				}
			}
			fileInfo.canceled = true;
		}
		finally {
			// Closing the socket here ends the receiver's read loop; errors while closing are
			// dropped.
			try {
				if (dous != null) {
					dous.close();
				}
				if (client != null) {
					client.close();
				}
				if (fis != null) {
					fis.close();
				}
			}
			catch (Exception e) {

			}
		}
	}

	private void shareFileUploadObj(ShareFileUploadObj uploadObj) {
		IxvaTiaApplication.db.save(uploadObj);
	}

	/**
	 * Called by FileTransferServer.clearAllClient and after a failed request; closing the socket
	 * from another thread makes a blocked read or write throw.
	 */
	public void close() {
		try {
			if (mClient != null) {
				mClient.close();
			}
			if (dous != null) {
				dous.close();
			}
			if (fis != null) {
				fis.close();
			}
		}
		catch (IOException e) {
			e.printStackTrace();
		}
	}

}
