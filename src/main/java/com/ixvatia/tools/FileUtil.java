/*
 * Builds FileInfo records from paths or File objects by copying the file's attributes from disk.
 */
package com.ixvatia.tools;

import com.ixvatia.obj.FileInfo;

import java.io.File;

public class FileUtil {

	public static String getNameFromFilepath(String path) {
		// With no '/', lastIndexOf gives -1 and the whole path is returned; a trailing '/' yields
		// an empty name.
		return path.substring(path.lastIndexOf('/') + 1);
	}

	/** Null when the file is missing. */
	public static FileInfo getFileInfo(String path) {
		File file = new File(path);
		return file.exists() ? getFileInfo(file) : null;
	}

	/** fileType is left to the caller. */
	public static FileInfo getFileInfo(File file) {
		FileInfo info = new FileInfo();
		info.filePath = file.getAbsolutePath();
		info.fileName = file.getName();
		info.IsDir = file.isDirectory();
		// Folders get size 0 instead of the value of File.length.
		info.fileSize = info.IsDir ? 0 : file.length();
		info.ModifiedDate = file.lastModified();
		info.canRead = file.canRead();
		info.canWrite = file.canWrite();
		info.isHidden = file.isHidden();
		return info;
	}
}
