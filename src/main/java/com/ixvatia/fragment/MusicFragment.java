/*
 * Lists music files from the category helper's query as a BaseListFragment, keeping only entries
 * whose file exists on disk and tagging each with the Music category. An empty FileInfo is always
 * placed first in the list.
 */
package com.ixvatia.fragment;

import android.database.Cursor;

import com.ixvatia.R;
import com.ixvatia.fragment.adapter.FileCategory;
import com.ixvatia.obj.FileInfo;
import com.ixvatia.tools.Utils;

import java.io.File;
import java.util.ArrayList;

public class MusicFragment extends BaseListFragment {


	public static MusicFragment newInstance() {
		MusicFragment f = new MusicFragment();
        return f;
	}

	@Override
	protected void initData() {
		// Rebuilds infos on each call; rows Utils can't turn into a FileInfo, or whose file check
		// throws, are skipped, and the cursor is closed once read.
		infos = new ArrayList<FileInfo>();
		Cursor cur = fileCategoryHelper.query(getCategory()) ;
		if (null != cur){
			while (cur.moveToNext()) {
				FileInfo fileInfo = Utils.getFileInfo(cur);
				if (fileInfo != null){
					try {
					    File mFile = new File(fileInfo.filePath);
					    if (mFile.exists()){
					    	fileInfo.fileType = getCategory();
					    	infos.add(fileInfo);
					    }
					} catch (Exception e) {
					}
				}
			}
			cur.close();
		}
		// A blank Music entry goes in at position 0 even when no music was found, so infos is
		// never empty.
		FileInfo mobogenieInfo = new FileInfo();
    	mobogenieInfo.fileType = getCategory();
		infos.add(0,mobogenieInfo);
	}
	@Override
	protected FileCategory getCategory() {
		return FileCategory.Music;
	}

	@Override
	protected int getResourceItemId() {
		return R.layout.ixvatia_music_browser_item;
	}

	@Override
	public void updateUIScreen() {
		setNoResourceTextView(R.string.ixvatia_choose_no_music_resource_tip);
	}
}
