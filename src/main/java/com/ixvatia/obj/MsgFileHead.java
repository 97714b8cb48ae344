/*
 * A message of type TYPE_FILE_LIST that carries file entries and their total size in sumLength.
 */
package com.ixvatia.obj;

import java.util.ArrayList;
import java.util.List;

public class MsgFileHead extends MsgHead {
	public long sumLength;	//总大小

	public List<FileInfo> fileInfo = new ArrayList<FileInfo>();

	
	public MsgFileHead() {
		type = TYPE_FILE_LIST;
	}
}
