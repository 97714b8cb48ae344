/*
 * Lists video files. initData queries video entries through the shared category helper and turns
 * each cursor row into a FileInfo tagged with the category and its duration. The base class is
 * given the video category, the item layout and the empty-list tip.
 */
package com.ixvatia.fragment;

import android.database.Cursor;
import android.provider.MediaStore;

import com.ixvatia.R;
import com.ixvatia.fragment.adapter.FileCategory;
import com.ixvatia.obj.FileInfo;
import com.ixvatia.tools.Utils;

import java.util.ArrayList;

public class VideoFragment extends BaseListFragment {

    public static VideoFragment newInstance() {
        VideoFragment f = new VideoFragment();
        return f;
    }

    protected void initData() {
        infos = new ArrayList<FileInfo>();
        // If the query returns null, infos stays an empty list.
        Cursor cur = fileCategoryHelper.query(getCategory(), true);

        if (cur != null) {
            while (cur.moveToNext()) {
                FileInfo info = Utils.getFileInfo(cur);
                // Rows that Utils cannot turn into a FileInfo are skipped.
                if (info != null) {
                    info.fileType = getCategory();
                    // Duration is read per row from the MediaStore video duration column.
                    int index = cur.getColumnIndex(MediaStore.Video.VideoColumns.DURATION);
                    info.duration = cur.getLong(index);
                    infos.add(info);
                }
            }

            cur.close();
        }
    }
    @Override
    public void updateUIScreen() {
          setNoResourceTextView(R.string.ixvatia_choose_no_resource_tip);
    }
    @Override
    protected FileCategory getCategory() {
        return FileCategory.Video;
    }
    
    @Override
    protected int getResourceItemId() {
        return R.layout.ixvatia_video_browser_item;
    }

}
