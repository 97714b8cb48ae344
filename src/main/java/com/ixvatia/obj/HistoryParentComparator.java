/*
 * Sorts groups by descending batchTime, so larger values come first. Example: 200 against 100
 * returns -1, which puts 200 ahead. A null on either side compares as equal.
 */
package com.ixvatia.obj;

import java.util.Comparator;

public class HistoryParentComparator implements Comparator<HistoryParent> {

	@Override
	public int compare(HistoryParent lhs, HistoryParent rhs) {
		int result = 0;
		if (lhs != null && rhs != null) {
			if(lhs.batchTime == rhs.batchTime){
				result = 0;
			}else if(lhs.batchTime < rhs.batchTime){
				result = 1;
			}else if(lhs.batchTime > rhs.batchTime){
				result = -1;
			}
		}
		return result;
	}

}
