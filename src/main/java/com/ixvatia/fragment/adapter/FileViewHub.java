/*
 * Forwards selection and deselection of a FileInfo from file views to the IFileOperationListener
 * supplied at construction, calling selecteItem or unSelecteItem.
 */
package com.ixvatia.fragment.adapter;

import com.ixvatia.fragment.IFileOperationListener;
import com.ixvatia.obj.FileInfo;

public class FileViewHub
{
	private IFileOperationListener mFileOperationListener;

	public FileViewHub(IFileOperationListener listener)
	{
		mFileOperationListener = listener;
	}

	public void addSelected(FileInfo info)
	{
		mFileOperationListener.selecteItem(info);
	}

	public void removeSelected(FileInfo info)
	{
		mFileOperationListener.unSelecteItem(info);
	}

}
