/*
 * Fills the document grid from the cursor that FileCategoryHelper returns for the Doc category.
 * Each row becomes a FileInfo tagged Doc, and the cursor is closed afterwards. A null cursor
 * leaves the list empty, and initData runs on BaseListFragment's load thread.
 */
package com.ixvatia.fragment;

import android.database.Cursor;

import com.ixvatia.R;
import com.ixvatia.fragment.adapter.FileCategory;
import com.ixvatia.obj.FileInfo;
import com.ixvatia.tools.Utils;

import java.util.ArrayList;

public class DocumentFragment extends BaseListFragment {

	public static DocumentFragment newInstance() {
		final DocumentFragment f = new DocumentFragment();
		return f;
	}

	@Override
	protected int getResourceItemId() {
		return R.layout.ixvatia_file_browser_item;
	}

	@Override
	protected FileCategory getCategory() {
		return FileCategory.Doc;
	}
	@Override
	protected void initData() {
		infos = new ArrayList<FileInfo>();
		Cursor query = fileCategoryHelper.query(getCategory());
		if(query != null){
			while (query.moveToNext()) {
				FileInfo fileInfo =  Utils.getFileInfo(query);
				fileInfo.fileType=getCategory();
				infos.add(fileInfo);
			}
			query.close();
		}
	}
}
