/*
 * Orders FileInfo entries by fileName using case-sensitive String.compareTo. If either side is
 * null, the two compare as equal.
 */
package com.ixvatia.obj;

import java.util.Comparator;

public class InfoComparator implements Comparator<FileInfo> {

	@Override
	public int compare(FileInfo lhs, FileInfo rhs) {
		if (lhs != null && rhs != null) {
			return lhs.fileName.compareTo(rhs.fileName);
		} else {
			return 0;
		}
	}

}
