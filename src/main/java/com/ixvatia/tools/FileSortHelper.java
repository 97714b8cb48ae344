/*
 * Holds one shared Comparator for FileInfo lists; sorting with it puts folders before files.
 */
package com.ixvatia.tools;

import com.ixvatia.obj.FileInfo;

import java.util.Comparator;

public class FileSortHelper {
	private final Comparator<FileInfo> mComparator = new Comparator<FileInfo>() {
		@Override
		public int compare(FileInfo lhs, FileInfo rhs) {
			// In a mixed pair the folder always sorts first, so folder z comes before file a.
			if (lhs.IsDir != rhs.IsDir) {
				return lhs.IsDir ? -1 : 1;
			}
			return lhs.fileName.compareToIgnoreCase(rhs.fileName);
		}
	};

	/** Folders first, then by name, ignoring case. */
	public Comparator<FileInfo> getComparator() {
		return mComparator;
	}
}
