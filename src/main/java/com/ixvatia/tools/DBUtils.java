/*
 * Turns a FileInfo into a transfer history record, and saves a record only when no stored row has
 * the same batchTime and path.
 */
package com.ixvatia.tools;

import com.ixvatia.IxvaTiaApplication;
import com.ixvatia.db.ShareFileHistroyObj;
import com.ixvatia.obj.FileInfo;
import com.ixvatia.server.FileTransferThread;

import java.util.List;

public class DBUtils {
	
	private DBUtils() {
		
	}
	
	public static void saveFileHistoryInfo(ShareFileHistroyObj currentRecord) {
		// Locking on FileTransferThread.class makes the lookup and the save one step against other
		// code holding the same lock. Without it, two callers could both find no row and both
		// save.
		synchronized (FileTransferThread.class) {
			String path = currentRecord.getPath();
			// 转义单引号，避免路径破坏SQL语句
			String where = " batchTime=" + currentRecord.getBatchTime() +" and path='" + (path == null ? null : path.replace("'", "''"))+"'";
			List<ShareFileHistroyObj> fileInfos = IxvaTiaApplication.db.findAllByWhere(
					ShareFileHistroyObj.class, where);
			// A null result from findAllByWhere saves nothing; only an empty list leads to a save.
			if(fileInfos != null && fileInfos.size() == 0) {
				IxvaTiaApplication.db.save(currentRecord);
			}
		}		
	}

	public static ShareFileHistroyObj buildShareFileHistroyObj(final FileInfo fileInfo, int type) {
		ShareFileHistroyObj currentRecord = new ShareFileHistroyObj();
		currentRecord.setName(fileInfo.fileName);
		currentRecord.setSize(fileInfo.fileSize);
		currentRecord.setPath(fileInfo.filePath);
		currentRecord.setTime(System.currentTimeMillis());
		currentRecord.setFileType(fileInfo.fileType.toString());
		currentRecord.setPackageName(fileInfo.applicationName);
		currentRecord.setRelativePath(fileInfo.relativePath);
		currentRecord.setType(type);
		// A batchTime of 0 is replaced by the current time from a separate call, so it can differ
		// slightly from the time set above.
		currentRecord.setBatchTime(fileInfo.batchTime == 0 ? System.currentTimeMillis() : fileInfo.batchTime);
		return currentRecord;
	}
}
