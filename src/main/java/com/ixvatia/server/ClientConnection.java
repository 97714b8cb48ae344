/*
 * Holds only a listener interface for server-ready, received-file-list and close events.
 */
package com.ixvatia.server;

import com.ixvatia.obj.FileInfo;

import java.util.List;

public class ClientConnection {

	public interface IClientConnectionListener {
		public void onServerReady();
		public void onReceiveFiles(List<FileInfo> fileInfo);
		public void onClose();
	}

}
