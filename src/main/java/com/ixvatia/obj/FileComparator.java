/*
 * Orders FileInfo entries by filePath using String.compareTo. If either side is null, the two
 * compare as equal.
 */
package com.ixvatia.obj;

import java.util.Comparator;

public class FileComparator implements Comparator<FileInfo> {

	@Override
	public int compare(FileInfo lhs, FileInfo rhs) {
		if (lhs != null && rhs != null) {
			return lhs.filePath.compareTo(rhs.filePath);
		} else {
			return 0;
		}
	}

}
