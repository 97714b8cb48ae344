/*
 * Downloads a batch of files from a peer at a given IP, one TCP connection per file, on a shared
 * two-thread pool. startReceiveFile clears the static result map and queues one ReceiveRunnable
 * per FileInfo. Each runnable resolves a target under Constant.APPFOLDER, refuses targets that
 * resolve outside it, sends the FileInfo as a length-prefixed request and writes the reply stream
 * into the file. On success it saves history to the database and to the result map that
 * getRecentlyReceived reads, and it raises the stored transfer counters. closeAllClient flags
 * queued runnables to stop and closes the open sockets; all state is static and shared by every
 * batch.
 */
package com.ixvatia.server;

import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import com.ixvatia.IxvaTiaApplication;
import com.ixvatia.db.ShareFileHistroyObj;
import com.ixvatia.fragment.adapter.FileCategory;
import com.ixvatia.obj.FileInfo;
import com.ixvatia.obj.FileResult;
import com.ixvatia.tools.Constant;
import com.ixvatia.tools.DBUtils;
import com.ixvatia.tools.MediaScanner;
import com.ixvatia.tools.MsgTools;
import com.ixvatia.tools.Utils;

import java.io.BufferedInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class FileReceiveClient {
	/**
	 * Two threads, so at most two files download at once and the rest wait in the queue.
	 */
	public static ExecutorService RECEIVE_EXECUTOR = Executors.newFixedThreadPool(2);
	/**
	 * Sockets opened by runnables, kept so closeAllClient can close them from another thread;
	 * copy-on-write lets it iterate while pool threads add.
	 */
	private static List<Socket> clients = new CopyOnWriteArrayList<Socket>();
	private final static String TAG = FileReceiveClient.class.getName();
	/**
	 * Results keyed by local absolute path, holding only the current batch because
	 * startReceiveFile clears it first.
	 */
	private static FileResult result = new FileResult();
	private static List<ReceiveRunnable> runnables = new CopyOnWriteArrayList<ReceiveRunnable>();

	/**
	 * Class-level lock keeps the two pool threads from interleaving a database save with the map
	 * update; a second file saved to the same path replaces the earlier entry.
	 */
	public synchronized static void saveFileHistoryInfo(ShareFileHistroyObj obj, FileInfo fileInfo) {
		IxvaTiaApplication.db.save(obj);
		result.results.put(fileInfo.filePath, new FileResult.FileState(fileInfo, true, fileInfo.lastProgressLength));
	}
	/**
	 * Read-increment-write of two stored counters under the class lock, so concurrent runnables
	 * don't lose updates; e.g. stored count 4 and total 1000 with currentLength 250 become 5 and
	 * 1250.
	 */
	private synchronized static void saveTransferFiles(long currentLength) {
		int number = Utils.getFilesNumber(IxvaTiaApplication.mContext);
		number++;
		Utils.setFilesNumber(IxvaTiaApplication.mContext, number);
		Long allTotalNumber = Utils.getAllTotalNumber(IxvaTiaApplication.mContext);
		allTotalNumber += currentLength;
		Utils.setAllTotalNumber(IxvaTiaApplication.mContext, allTotalNumber);
	}
	/**
	 * Builds a new list from the map's values, so callers can't change the map through it; order
	 * follows the map's iteration.
	 */
	public synchronized static ArrayList<FileInfo> getRecentlyReceived() {
		Collection<FileResult.FileState> values = result.results.values();
		ArrayList<FileInfo> fileInfos = new ArrayList<FileInfo>();
		for (FileResult.FileState fileState : values) {
			fileInfos.add(fileState.info);
		}
		return fileInfos;
	}

	/**
	 * Flags go first so runnables still queued return at once; closing the sockets then makes a
	 * blocked read in a running runnable throw, which marks that file canceled.
	 */
	public static void closeAllClient() {
		for (ReceiveRunnable runnable : runnables) {
			runnable.isStop = true;
		}
		runnables.clear();
		for (Socket client : clients) {
			try {
				if (client != null) {
					client.close();
				}
			}
			catch (IOException e) {
				e.printStackTrace();
			}
		}
		clients.clear();
	}

	public static void startReceiveFile(final String mServerIp, final List<FileInfo> fileInfos) {
		// Clearing here means getRecentlyReceived reports only this batch.
		result.results.clear();
		for (final FileInfo fileInfo : fileInfos) {
			Log.e(TAG, "receive:" + fileInfo.fileName + " path:" + fileInfo.filePath);
			ReceiveRunnable runnable = new ReceiveRunnable(fileInfo, mServerIp);
			RECEIVE_EXECUTOR.execute(runnable);
			runnables.add(runnable);
		}
	}

	/**
	 * Creates the directory only when it is missing and its resolved path stays inside the app
	 * folder.
	 */
	public static void mkDir(FileInfo fileInfo) {
		File rootDirectory = new File(Constant.APPFOLDER, fileInfo.relativePath);
		if (!rootDirectory.exists() && isInAppFolder(rootDirectory)) {
			rootDirectory.mkdirs();
		}
	}

	/** Whether the file, once "..", "." and links are resolved, is the app folder or inside it. */
	private static boolean isInAppFolder(File file) {
		// A separator is added to both paths so a sibling folder sharing the prefix doesn't match,
		// e.g. "/a/appx/" does not start with "/a/app/"; if a path can't be resolved the answer is
		// false.
		try {
			return (file.getCanonicalPath() + File.separator)
					.startsWith(new File(Constant.APPFOLDER).getCanonicalPath() + File.separator);
		}
		catch (IOException e) {
			return false;
		}
	}

	/**
	 * Downloads one FileInfo over its own socket, or just creates the folder for a directory
	 * entry.
	 */
	private final static class ReceiveRunnable implements Runnable {
		private String mServerIp;
		private FileInfo fileInfo;
		/**
		 * Checked only at the start of run; a runnable already reading is stopped by closing its
		 * socket instead.
		 */
		public boolean isStop = false;

		public ReceiveRunnable(FileInfo fileInfo, String mServerIp) {
			this.mServerIp = mServerIp;
			this.fileInfo = fileInfo;
		}

		@Override
		public void run() {
			if (isStop) {
				return;
			}
			BufferedInputStream dins = null;
			DataOutputStream dous = null;
			Socket client = null;
			File file;
			try {
				// Only the last name component of the sender's path is kept; placement comes from
				// relativePath.
				String name = new File(fileInfo.filePath).getName();
				File rootDirectory;
				if (fileInfo.relativePath != null) {
					rootDirectory = new File(Constant.APPFOLDER, fileInfo.relativePath);
				}
				else {
					rootDirectory = new File(Constant.APPFOLDER);
				}
				// Checked before mkdirs so no folder is ever created outside the app folder.
				if (!isInAppFolder(rootDirectory)) {
					throw new IOException("Path leaves the app folder: " + fileInfo.relativePath);
				}
				if (!rootDirectory.exists()) {
					rootDirectory.mkdirs();
				}
				// Directory entries open no connection; the created folder itself is the result.
				if (fileInfo.IsDir) {
					file = rootDirectory;
				}
				else {
					file = new File(rootDirectory, name);
					// An existing file is replaced rather than appended to or resumed.
					if (file.exists()) {
						file.delete();
					}
				}
				if (!fileInfo.IsDir) {
					client = new Socket(mServerIp, Constant.FILE_SERVER_PORT);
					client.setReceiveBufferSize(FileTransferServer.SOCKET_BUFFER);
					// 设置优先级
					client.setTrafficClass(0x08);
					// Registered so closeAllClient can close it.
					clients.add(client);
					dins = new BufferedInputStream(client.getInputStream(), FileTransferServer.SOCKET_BUFFER);
					dous = new DataOutputStream(client.getOutputStream());
					Log.d(TAG, "write:" + System.currentTimeMillis());
					// Request framing is a 4-byte big-endian length then the serialized bytes,
					// which FileTransferThread.reciveData reads back and caps at 1 MB.
					byte[] b = MsgTools.write(fileInfo);
					dous.writeInt(b.length);
					dous.write(b);
					dous.flush();
					FileOutputStream fos = new FileOutputStream(file);
					byte[] receiveBytes = new byte[FileTransferServer.SOCKET_BUFFER];
					int length = 0;
					// 循环从输入流读取字节, 并写到输出流
					Log.d(TAG, "read start:" + System.currentTimeMillis());
					// End of stream comes when the server closes the socket after the last chunk;
					// each chunk adds its length to the progress before it is written.
					while ((length = dins.read(receiveBytes)) != -1 && !fileInfo.canceled) {
						fileInfo.setFileProgressLength(fileInfo.getFileProgressLength() + length);
						fos.write(receiveBytes, 0, length);
						fos.flush();
					}
					fos.close();
					// A stream that ends early fails the file; e.g. fileSize 100000 with the
					// stream closing after 65536 bytes throws here and the catch marks it
					// canceled.
					if (!fileInfo.canceled && fileInfo.getFileProgressLength() < fileInfo.fileSize) {
						throw new IOException("Closed before the end of " + fileInfo.filePath);
					}
					// When external storage isn't mounted the file is opened to all users, via the
					// File setters on API 9 and later or a chmod command before that.
					if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
						if (Build.VERSION.SDK_INT >= 9) {
							file.setExecutable(true, false);
							file.setReadable(true, false);
							file.setWritable(true, false);
						}
						else {
							Utils.excuteCommand("chmod 777 " + file.getAbsolutePath());
						}
					}
				}
				Log.d(TAG, "scannFile start:" + System.currentTimeMillis());
				// Directories reach the media scan too.
				MediaScanner.INSTANCE.scannFile(file.getAbsolutePath());
				// 保存接收文件数据库
				if (!fileInfo.canceled) {
					fileInfo.batchTime = System.currentTimeMillis();
					// The local absolute path replaces the sender's path and becomes the key in
					// the result map.
					fileInfo.filePath = file.getAbsolutePath();
					ShareFileHistroyObj obj = DBUtils.buildShareFileHistroyObj(fileInfo, 0);
					String relativePath = obj.getRelativePath();
					// Entries with a non-empty relativePath are saved only when they are a FileDir
					// whose relativePath equals their name, so a shared folder is recorded once
					// rather than file by file; entries without one are always saved.
					if (!TextUtils.isEmpty(relativePath)) {
						if (obj.getFileType().equals(FileCategory.FileDir.toString()) && relativePath.equals(obj.getName())) {
							saveFileHistoryInfo(obj, fileInfo);
						}
					}
					else {
						saveFileHistoryInfo(obj, fileInfo);
					}
					// Counters take every non-directory file, including those inside folders that
					// were left out of history.
					if (!obj.getFileType().equals(FileCategory.FileDir.toString())) {
						saveTransferFiles(obj.getSize());
					}
				}
			}
			catch (Exception e) {
				e.printStackTrace();
				fileInfo.canceled = true;
			}
			finally {
				try {
					if (dous != null) {
						dous.close();
					}
					if (dins != null) {
						dins.close();
					}
					if (client != null) {
						client.close();
					}
				}
				catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
