/*
 * Lists the device's pictures grouped into albums and lets the user pick single pictures or whole
 * albums for sharing. A LoadTask runs initData off the main thread. initData reads the picture
 * query and fills imageInfos, which maps each bucket name to its pictures, and galleryInfos, which
 * holds one entry per album behind a placeholder at index 0. onPostExecute then binds the album
 * grid. Tapping an album swaps in a second grid of its pictures and sets isSubFolder; a back press
 * or the back entry undoes this. Selections are kept in ShareList, and changes are announced on
 * eventBus by a Message whose what is 3 or 4.
 */
package com.ixvatia.fragment;

import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.GridView;

import com.ixvatia.R;
import com.ixvatia.analysis.umeng.UMengAnalysisUtil;
import com.ixvatia.fragment.adapter.FileCategory;
import com.ixvatia.fragment.adapter.GridViewAdapter;
import com.ixvatia.fragment.adapter.ViewHolder;
import com.ixvatia.obj.FileInfo;
import com.ixvatia.server.ShareList;
import com.ixvatia.tools.GooglePlayUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PictureFragment extends BaseFragment {
    /**
     * True while one album's picture grid is shown instead of the album grid; onBackPressed,
     * isSelectAll, checkAll and unCheckAll each branch on it.
     */
    private boolean isSubFolder = false;
    /**
     * Bucket name to that album's pictures. After initData each list starts with a PicBack entry,
     * and album entries in galleryInfos find their list through their fileName.
     */
    private Map<String, List<FileInfo>> imageInfos;
    private GridViewAdapter picGridAdapter;
    private GridView picInfosGridView;
    /**
     * The album opened last from the album grid; it stays set after going back, so it is only read
     * while isSubFolder is true.
     */
    private FileInfo selectedAlbumInfo = null;
    /**
     * Album entries in query order, with a nameless placeholder at index 0 added after all rows
     * are read.
     */
    private List<FileInfo> galleryInfos = new ArrayList<FileInfo>();
    /**
     * Count of selected pictures in the open album: reset when entering or leaving an album, moved
     * by taps, and set by checkAll.
     */
    private int subFolderSelected = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The picture grid is added to the base view, and it replaces the base album grid only by
        // visibility toggling.
        ViewGroup view = (ViewGroup) super.onCreateView(inflater, container, savedInstanceState);
        picInfosGridView = (GridView) inflater.inflate(R.layout.ixvatia_single_gridview, null);
        picInfosGridView.setNumColumns(3);
        view.addView(picInfosGridView);
        setNoResourceTextView(R.string.ixvatia_choose_no_pictures_resource_tip);
        return view;
    }

    @Override
    public boolean onBackPressed() {
        boolean ret = false;
        if (isSubFolder) {
            chageGalleryAdapter();
            ret = true;
        }
        return ret;
    }

    /**
     * Toggles one picture. Whether ShareList already holds it for its type decides between remove
     * and add; the check box and the counter follow, and the change itself goes through viewHub. A
     * tap on the PicBack entry returns to the album grid instead.
     */
    AdapterView.OnItemClickListener onPicItemClick = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            ViewHolder vh = (ViewHolder) view.getTag(R.id.tag_view);
            FileInfo fileInfo = (FileInfo) view.getTag(R.id.tag_info);
            if (fileInfo != null && fileInfo.fileType == FileCategory.PicBack) {
                chageGalleryAdapter();
            }
            else {
                boolean isSelected = ShareList.getShareInfos(fileInfo.fileType).contains(fileInfo);
                if (isSelected) {
                    subFolderSelected--;
                    vh.checkBoxView.setChecked(false);
                    viewHub.removeSelected(fileInfo);
                }
                else {
                    subFolderSelected++;
                    vh.checkBoxView.setChecked(true);
                    viewHub.addSelected(fileInfo);
                }
            }
        }
    };
    AdapterView.OnItemClickListener onGalleryItemClick = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // the first entry is the promotion item, not an album
            if (position == 0) {
                GooglePlayUtil.showMobogenie("send_view");
                UMengAnalysisUtil.getInstance().onAction("send_view");
            }
            else {
                // The position indexes galleryInfos directly because that list backs the album
                // grid; for example, position 2 is the second real album.
                FileInfo fileInfo = galleryInfos.get(position);
                selectedAlbumInfo = fileInfo;
                changePicAdapter(fileInfo.fileName);
            }
        }
    };

    public static PictureFragment newInstance() {
        PictureFragment f = new PictureFragment();
        return f;
    }

    @Override
    protected void initData() {
        imageInfos = new HashMap<String, List<FileInfo>>();
        Cursor cur = fileCategoryHelper.query(FileCategory.Picture, true);
        if (cur != null) {
            while (cur.moveToNext()) {
                FileInfo info = new FileInfo();
                String bucketName = null;
                // Column indexes are looked up on every row. A missing column returns -1, and its
                // field keeps its default, as does a null path.
                int sizeColumn = cur.getColumnIndex("_size");
                int dataColumn = cur.getColumnIndex("_data");
                int nameColumn = cur.getColumnIndex("_display_name");
                int dateColumn = cur.getColumnIndex("date_added");
                int _idIndex = cur.getColumnIndex("_id");
                int bucketColumn = cur.getColumnIndex("bucket_display_name");
                if (dataColumn != -1 && !cur.isNull(dataColumn)) {
                    info.filePath = cur.getString(dataColumn);
                }
                if (sizeColumn != -1) {
                    info.fileSize = cur.getInt(sizeColumn);
                }
                if (nameColumn != -1) {
                    info.fileName = cur.getString(nameColumn);
                }
                if (dateColumn != -1) {
                    info.ModifiedDate = cur.getLong(dateColumn);
                }
                if (_idIndex != -1) {
                    info.dbId = cur.getLong(_idIndex);
                }
                if (bucketColumn != -1) {
                    bucketName = cur.getString(bucketColumn);
                }

                info.fileType = FileCategory.Picture;
                // Without a path, filePath stays "" and the row is skipped below as an absent file.
                File file = new File(info.filePath);
                // Missing or zero-byte files and rows with no bucket name are dropped before an
                // album entry is made, so every album holds at least one picture.
                if (!file.exists() || file.length() <= 0 || bucketName == null) {
                    continue;
                }
                List<FileInfo> childInfos = null;
                if (imageInfos.containsKey(bucketName)) {
                    childInfos = imageInfos.get(bucketName);
                }
                else {
                    FileInfo galleryInfo = new FileInfo();
                    galleryInfo.fileType = FileCategory.Albums;
                    galleryInfo.fileName = bucketName;
                    galleryInfo.filePath = info.filePath;
                    galleryInfo.dbId = info.dbId;
                    galleryInfos.add(galleryInfo);
                    childInfos = new ArrayList<FileInfo>();
                    imageInfos.put(bucketName, childInfos);
                }
                childInfos.add(info);
            }
            // every album starts with a "back" entry
            Collection<List<FileInfo>> values = imageInfos.values();
            for (List<FileInfo> list : values) {
                FileInfo back = new FileInfo();
                back.fileType = FileCategory.PicBack;
                back.filePath = "";
                // Inserted at index 0 after all rows are read, so every picture shifts by one. An
                // album of 4 pictures ends with 5 entries, which is why the full-selection checks
                // compare against size() - 1.
                list.add(0, back);
            }
            cur.close();
            for (FileInfo fileInfo : galleryInfos) {
                List<FileInfo> galleryFiles = imageInfos.get(fileInfo.fileName);
                // An album's fileSize is reused as its entry count, back entry included: 4
                // pictures give 5.
                fileInfo.fileSize = galleryFiles.size();
            }
            FileInfo mobogenieInfo = new FileInfo();
            mobogenieInfo.fileType = FileCategory.Albums;
            // Added only after the loop above, so it is never looked up in imageInfos;
            // onGalleryItemClick handles its position 0 apart.
            galleryInfos.add(0, mobogenieInfo);
        }
    }

    /**
     * Opens one album. It binds a new adapter over the album's imageInfos list, hides the album
     * grid, counts how many of the album's entries ShareList already holds as Picture, and posts 3
     * only when that count equals size() - 1. For example, all 4 pictures selected in a 5-entry
     * list gives 4 == 4 and posts 3; 3 selected posts 4.
     */
    private void changePicAdapter(final String galleryName) {
        List<FileInfo> tempFileInfos = imageInfos.get(galleryName);
        picGridAdapter = new GridViewAdapter(tempFileInfos, R.layout.ixvatia_picture_browser_item, context, viewHub,
                getCategory());
        picInfosGridView.setAdapter(picGridAdapter);
        picInfosGridView.setVisibility(View.VISIBLE);
        picInfosGridView.setOnItemClickListener(onPicItemClick);
        gridView.setVisibility(View.GONE);
        isSubFolder = true;
        subFolderSelected = 0;
        for (FileInfo info : tempFileInfos) {
            boolean isSelected = ShareList.getShareInfos(FileCategory.Picture).contains(info);
            if (isSelected) {
                subFolderSelected++;
            }
        }
        Message mes = new Message();
        // the "back" entry is not selectable
        if (subFolderSelected == tempFileInfos.size() - 1) {
            mes.what = 3;
        }
        else {
            mes.what = 4;
        }
        eventBus.post(mes);
    }

    @Override
    public void notifyAdapterChange() {
        super.notifyAdapterChange();
        if (picGridAdapter != null) {
            picGridAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Returns to the album grid by visibility alone; the picture adapter stays bound until the
     * next album open replaces it.
     */
    private void chageGalleryAdapter() {
        gridView.setVisibility(View.VISIBLE);
        picInfosGridView.setVisibility(View.GONE);
        isSubFolder = false;
        subFolderSelected = 0;
    }

    @Override
    public void selecteItem(FileInfo info) {
        super.selecteItem(info);
        Message mes = new Message();
        if (isSelectAll()) {
            mes.what = 3;
        }
        else {
            mes.what = 4;
        }
        eventBus.post(mes);
    }

    @Override
    public void unSelecteItem(FileInfo info) {
        super.unSelecteItem(info);
        Message mes = new Message();
        if (isSelectAll()) {
            mes.what = 3;
        }
        else {
            mes.what = 4;
        }
        eventBus.post(mes);
    }

    @Override
    protected void startLoad() {
        // An AsyncTask runs only once: a view made again for this fragment after the load loads
        // with a new one, while a load still running fills the new view itself when it ends.
        if (task.getStatus() == AsyncTask.Status.FINISHED) {
            // galleryInfos is cleared here and not in initData, so a reload does not append a
            // second copy of every album and the placeholder.
            galleryInfos.clear();
            task = new LoadTask();
        }
        if (task.getStatus() == AsyncTask.Status.PENDING)
            startMyTask(task);
    }

    @Override
    protected FileCategory getCategory() {
        return FileCategory.Picture;
    }

    /**
     * Starts PENDING; startLoad replaces it once it is FINISHED.
     */
    protected AsyncTask task = new LoadTask();

    /**
     * onPreExecute shows the loading views, doInBackground fills the collections through initData,
     * and onPostExecute then binds the album grid on the main thread and hides the loading views.
     */
    private class LoadTask extends AsyncTask {
        @Override
        protected void onPostExecute(Object result) {
            // An empty picture adapter is made up front so checkAll and unCheckAll can refresh it
            // before any album is opened.
            picGridAdapter = new GridViewAdapter(new ArrayList<FileInfo>(), R.layout.ixvatia_picture_browser_item,
                    context, viewHub, getCategory());
            gridViewAdapter = new GridViewAdapter(galleryInfos, R.layout.ixvatia_albums_browser_item, context, viewHub,
                    getCategory());
            gridView.setOnItemClickListener(onGalleryItemClick);
            gridView.setAdapter(gridViewAdapter);
            final GridViewAdapter tempGridViewAdapter = (GridViewAdapter) gridViewAdapter;
            // The album check box selects or clears a whole album. The button's tag is read as the
            // album entry, and its fileName keys the imageInfos list whose real pictures are added
            // or removed together with the album, skipping the PicBack entry.
            tempGridViewAdapter.onCheckChangeListener = new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    FileInfo info = (FileInfo) buttonView.getTag();
                    if (info != null) {
                        List<FileInfo> checkFiles = imageInfos.get(info.fileName);
                        if (isChecked) {
                            for (FileInfo picInfo : checkFiles) {
                                if (picInfo.fileType != FileCategory.PicBack)
                                    ShareList.addShareInfo(picInfo);
                            }
                            ShareList.addShareInfo(info);
                        }
                        else {
                            ShareList.removeShareInfo(info);
                            for (FileInfo picInfo : checkFiles) {
                                if (picInfo.fileType != FileCategory.PicBack)
                                    ShareList.removeShareInfo(picInfo);
                            }
                        }
                        Message mes = new Message();
                        if (isSelectAll()) {
                            mes.what = 3;
                        }
                        else {
                            mes.what = 4;
                        }
                        eventBus.post(mes);
                        // Posts a what 0 message after the 3 or 4 one, then redraws the album grid
                        // so the check states follow ShareList.
                        sendDataChangeEvent();
                        tempGridViewAdapter.notifyDataSetChanged();
                    }
                }
            };
            // The placeholder is added for any non-null cursor, so the blank view shows only when
            // the query gave no cursor.
            if (galleryInfos.size() > 0) {
                blankView.setVisibility(View.GONE);
            }
            else {
                blankView.setVisibility(View.VISIBLE);
            }
            loadingProgress.setVisibility(View.GONE);
            mLoadingMessage.setVisibility(View.GONE);
        }

        private void sendDataChangeEvent() {
            Message m = new Message();
            m.what = 0;
            eventBus.post(m);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            loadingProgress.setVisibility(View.VISIBLE);
            mLoadingMessage.setVisibility(View.VISIBLE);
        }

        @Override
        protected Object doInBackground(Object... params) {
            initData();
            return null;
        }
    };

    @Override
    public boolean isEmpty() {
        // Counts the placeholder, so it is false whenever the query returned a cursor, even one
        // with no usable pictures.
        return galleryInfos.size() == 0;
    }

    @Override
    public boolean isSelectAll() {
        boolean ret = true;
        // Inside an album the answer comes from the counter. In the album grid it looks for every
        // real album among the selected ones.
        if (isSubFolder) {
            if (selectedAlbumInfo != null) {
                List<FileInfo> subPics = imageInfos.get(selectedAlbumInfo.fileName);
                if (subFolderSelected == subPics.size() - 1) {
                    ret = true;
                }
                else {
                    ret = false;
                }
            }
            else {
                ret = false;
            }
        }
        else {
            // checkAll adds all of galleryInfos, placeholder included, to the Albums list, while
            // albums checked one by one leave it out, so only the real albums after it are counted.
            if (galleryInfos.size() <= 1 || !ShareList.getShareInfos(FileCategory.Albums).containsAll(galleryInfos.subList(1, galleryInfos.size()))) {
                ret = false;
            }
        }
        return ret;
    }

    @Override
    protected int getResourceItemId() {
        return R.layout.ixvatia_file_browser_item;
    }

    @Override
    public void unCheckAll() {
        if (isSubFolder) {
            if (selectedAlbumInfo != null) {
                List<FileInfo> subPics = imageInfos.get(selectedAlbumInfo.fileName);
                if (subPics != null) {
                    ShareList.removeShareInfo(selectedAlbumInfo);
                    for (FileInfo subInfo : subPics) {
                        if (subInfo.fileType != FileCategory.PicBack)
                            ShareList.removeShareInfo(subInfo);
                    }
                    subFolderSelected = 0;
                }
            }
        }
        else {
            ShareList.getShareInfos(FileCategory.Albums).clear();
            ShareList.getShareInfos(FileCategory.Picture).clear();
        }
        picGridAdapter.notifyDataSetChanged();
        gridViewAdapter.notifyDataSetChanged();
        Message mes = new Message();
        mes.what = 4;
        eventBus.post(mes);
    }

    @Override
    public void checkAll() {
        if (isSubFolder) {
            if (selectedAlbumInfo != null) {
                List<FileInfo> subPics = imageInfos.get(selectedAlbumInfo.fileName);
                if (subPics != null) {
                    subFolderSelected = 0;
                    for (FileInfo info : subPics) {
                        if (info.fileType != FileCategory.PicBack) {
                            ShareList.addShareInfo(info);
                            subFolderSelected++;
                        }
                    }
                    ShareList.addShareInfo(selectedAlbumInfo);
                }
            }
        }
        else {
            ShareList.addShareInfo(FileCategory.Albums, galleryInfos);
            Collection<List<FileInfo>> values = imageInfos.values();
            for (List<FileInfo> itemInfos : values) {
                for (FileInfo info : itemInfos) {
                    if (info.fileType != FileCategory.PicBack)
                        ShareList.addShareInfo(info);
                }
            }
        }
        picGridAdapter.notifyDataSetChanged();
        gridViewAdapter.notifyDataSetChanged();
        Message mes = new Message();
        mes.what = 3;
        eventBus.post(mes);
    }

}
