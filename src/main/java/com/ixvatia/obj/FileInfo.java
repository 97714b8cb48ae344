/*
 * Describes one file or directory in a transfer as a message of type 3, and links such entries
 * into a tree through parent and child references. Identity rests on filePath alone: equals and
 * hashCode both use it, so list removal and hash lookups match entries by path. Selection has
 * three states, and ChangeStateByChild recomputes a directory's state from all of its children
 * after one of them changes. Transient fields, including the tree links and the selection, are
 * left out of Java serialization.
 */
package com.ixvatia.obj;

import android.content.pm.ApplicationInfo;

import com.ixvatia.fragment.adapter.FileCategory;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;

public class FileInfo extends MsgHead implements Serializable {
	public static final int STATE_NONE_SELECTED = 0;
	public static final int STATE_FULL_SELECTED = 1;
	public static final int STATE_HALF_SELECTED = 2;
	private static final long serialVersionUID = 1L;
	
	public long ModifiedDate;
	public long fileSize;
	public String fileName = "";
	public boolean IsDir;
	public int Count;
	public String relativePath;
	public String mime;
	//父目录
	public transient FileInfo parent;
	
	/**
	 * Holds one of the STATE_ constants. Because the field is transient, a deserialized copy
	 * starts at 0, which is STATE_NONE_SELECTED.
	 */
	private transient int select = STATE_NONE_SELECTED;
	//子目录
	private transient ArrayList<FileInfo> childFiles;
	
	public transient ApplicationInfo appInfo;
	
	public transient String versionName;
	public FileCategory fileType;
	
	
	public long dbId;
	
	public String filePath = "";
	
	public boolean canceled = false;
	
	//批次发送的的起始时间
	public long batchTime;
	public String applicationName;
	//完成的长度
	public long fileProgressLength;
	//上一秒完成的文件长度
	public long lastProgressLength;
	//是否可读
	public boolean canRead;
	//是否可写
	public boolean canWrite;
	//是否隐藏
	public boolean isHidden;
	
	public boolean isRoot;
	
	//速度
	public long speed;
	
	//耗时
	public long duration;
	
	public FileInfo() {
		super();
		type = 3;
	}

	
	/** 重写equals方法 */
	@Override
	public boolean equals(Object obj) {
		// 比较两个非空且类型相同的对象所包含数据是否相同
		if (obj instanceof FileInfo) {
			FileInfo file = (FileInfo) obj;
			// Two entries with the same path are equal even if every other field differs.
			return this.filePath.equals(file.filePath);
		}
		return false;
	}

	@Override
	public int hashCode() {
		return filePath.hashCode();
	}

	public long getFileProgressLength() {
		return fileProgressLength;
	}

	public void setFileProgressLength(long fileProgressLength) {
		this.fileProgressLength = fileProgressLength;
	}
	
	public synchronized ArrayList<FileInfo> getChilds(){
		return childFiles;
	}
	
	public synchronized void setChilds(ArrayList<FileInfo> childs){
		this.childFiles = childs;
	}
	public synchronized void setSelect(int state) {
		this.select = state;
	}
	public synchronized int getSelect() {
		return this.select;
	}

	public synchronized void addChild(FileInfo info) {
		if (info != null) {
			if (childFiles == null)
				childFiles = new ArrayList<FileInfo>();
			// Entries are not checked for duplicates, so the same path can be added more than
			// once.
			childFiles.add(info);
		}
	}
	public synchronized void removeChild(FileInfo info){
		if(info!=null && childFiles!=null){
			// ArrayList.remove uses equals, so this drops the first child with the same filePath,
			// which need not be the same object.
			childFiles.remove(info);
		}
		
	}
	/**
	 * 某个子ITEM改变后的联动
	 */
	public synchronized void ChangeStateByChild(FileInfo info){
		// info is only checked for null. The new state comes from all children, not from info.
		if(info != null && childFiles != null){
			calculateSelected();
		}
	}
	/**
	 * 计算选择状态
	 */
	private int calculateSelected() {
		// Non-directories, and directories with no child list, keep their current state.
		if (IsDir && (childFiles != null)) {
			int select = 0;
			int nofull = 0;
			Iterator<FileInfo> iter = childFiles.iterator();
			while (iter.hasNext()) {
				FileInfo info = iter.next();
				switch (info.select) {
				case STATE_FULL_SELECTED:
					select++;
					break;
				case STATE_HALF_SELECTED:
					nofull++;
					break;
				}
			}
			// Example: with 3 children, 2 full and 1 none gives half, and all 3 full gives full.
			// An empty child list also gives full, because 0 equals the size.
			if (select == childFiles.size()) {
				this.select = STATE_FULL_SELECTED;
			} else {
				if (select > 0 || nofull > 0) {
					this.select = STATE_HALF_SELECTED;
				} else {
					this.select = STATE_NONE_SELECTED;
				}

			}
		}
		return this.select;
	}
	

}
