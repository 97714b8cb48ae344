/*
 * Lets the user browse a directory tree that starts at a path given in the arguments, showing each
 * folder's entries in the base class's grid. Each change of directory, whether by back, the
 * up-level button, a breadcrumb or a folder tap, sets mCurrPath and calls onRefreshFileList. That
 * call starts a ListFilesTask, which refills the list shared with the adapter off the UI thread
 * and then refreshes the grid. The task also restores a scroll position kept per ancestor path.
 * Selection changes post a Message to the event bus, with what 3 when the current folder is fully
 * selected and 4 otherwise.
 */
package com.ixvatia.fragment;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixvatia.R;
import com.ixvatia.fragment.adapter.FileAdapter;
import com.ixvatia.fragment.adapter.FileCategory;
import com.ixvatia.obj.FileInfo;
import com.ixvatia.tools.FileSortHelper;
import com.ixvatia.tools.FileUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

public class FileBrowseFragment extends BaseFragment {

    /**
     * Used both as the filesystem root and as the separator when the display path is split into
     * breadcrumb items.
     */
    public final static String ROOT_PATH = "/";

    private String mCurrPath; /** 存储当前路径 */
    private String mPreviousPath;/** 存储上一路径 */
    /**
     * Upper limit of navigation: back and up-level stop here, and the display path shows it as
     * rootName.
     */
    private String rootPath;
    private View mRootView;

    private ImageView mUpLevel; /** 上一级 */
    private TextView mNavigationBarText; /** <B>当前路径显示View</B> */
    private ImageView mNavigationBarUpDownArrow; /** 上下箭头 */
    private ImageView mArrow; /** 路劲指示箭头 */
    private View mDropdownNavigation; /** <B>下拉导航</B> */
    private View mNavigationBar; /** <B>路径显示View </B> */

    private FileSortHelper mFileSortHelper; /** 文件排序帮助类 */
    /**
     * FileInfo of the folder being listed, written by the background task and read by isSelectAll.
     */
    private FileInfo currentParent;

    /** 文件遍历AsyncTask */
    private ListFilesTask mFilesTask;

    /** 存储文件名列表 */
    private ArrayList<FileInfo> mFileNameList = new ArrayList<FileInfo>();

    /**
     * Last name segment of rootPath, shown in place of the full root prefix in the navigation bar.
     */
    private String rootName ;

    /** <B>存储文件路径及scroll位置列表 </B> */
    private ArrayList<PathScrollPositionItem> mScrollPositionList = new ArrayList<PathScrollPositionItem>();

    private String LOG_TAG = "FileFragment";


    /**
     * The args bundle is expected to carry the starting directory under the key "path".
     */
    public static FileBrowseFragment newInstance(Bundle args) {
        FileBrowseFragment f = new FileBrowseFragment();
        f.setArguments(args);
        return f;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        Bundle bundle = getArguments();
        if(bundle!=null){
            rootPath = bundle.getString("path");
        }
        // rootPath is read before the base onCreate runs, so it is already set for anything the
        // base class does there.
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        RelativeLayout rootView  = (RelativeLayout)super.onCreateView(inflater,container,savedInstanceState);
        inflater.inflate(R.layout.ixvatia_fragment_file, rootView);
        inflater.inflate(R.layout.ixvatia_dropdown_navigation, rootView);
        mDropdownNavigation = rootView.findViewById(R.id.dropdown_navigation);
        RelativeLayout.LayoutParams lps= (RelativeLayout.LayoutParams)mDropdownNavigation.getLayoutParams();
        mDropdownNavigation.setLayoutParams(lps);
        mArrow = (ImageView) rootView.findViewById(R.id.path_pane_arrow);
        mUpLevel = (ImageView) rootView.findViewById(R.id.path_pane_up_level);

        setupNaivgationBar(rootView);
        setNoResourceTextView(R.string.ixvatia_choose_no_pictures_resource_tip);

        // The adapter gets the same mFileNameList instance that ListFilesTask clears and refills,
        // so notifyDataSetChanged alone shows a new listing.
        gridViewAdapter = new FileAdapter(mFileNameList, R.layout.ixvatia_file_list_item, context, viewHub,getCategory());
        gridView.setAdapter(gridViewAdapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                onListItemClick(parent, view, position, id);
            }
        });
        hideLoadingProgress();
        // The first listing is the root; onRefreshFileList loads it in the background.
        mCurrPath = this.rootPath;
        File rootfile = new File(rootPath);
        rootName =rootfile.getName();

        mFileSortHelper = new FileSortHelper();
        onRefreshFileList(mCurrPath);
        mRootView = rootView;
        return rootView ;
    }

    /**
     * Returns true when it moved up one level and so consumed the back press, and false at
     * rootPath so the host handles it.
     */
    @Override
    public boolean onBackPressed() {
        boolean result = false;
        if(!mCurrPath.equals(rootPath)){
            File f = new File(mCurrPath);
            // Moves up one level with File.getParent, e.g. "/sdcard/Music/Rock" becomes
            // "/sdcard/Music", repeating on each press until rootPath is reached.
            mCurrPath = f.getParent();
            onRefreshFileList(mCurrPath);
            clearCheckAllFlag();
            showDropdownNavigation(false);
            result = true;
        }
        return result;
    }

    public void changeDirctoryToParent() {

    }

    @Override
    public boolean isEmpty() {
        return false;
    }

    private void setupNaivgationBar(View rootview) {

        mNavigationBar = rootview.findViewById(R.id.navigation_bar);
        mNavigationBarText = (TextView) rootview.findViewById(R.id.current_path_view);
        mNavigationBarUpDownArrow = (ImageView) rootview.findViewById(R.id.path_pane_arrow);
        View navigationButton = rootview.findViewById(R.id.current_path_pane);
        // 绑定点击事件
        navigationButton.setOnClickListener(buttonClick);

        mDropdownNavigation = rootview.findViewById(R.id.dropdown_navigation);

        setupClick(mNavigationBar, R.id.path_pane_up_level);
    }

    /** 绑定View点击事件 */
    private void setupClick(View view, int id) {
        View button;
        if (view != null) {
            button = view.findViewById(id);
        } else {
            button = mRootView.findViewById(id);
        }
        if (button != null) {
            button.setOnClickListener(buttonClick);
        }
    }

    /** 路径显示View 点击事件监听器 */
    private View.OnClickListener buttonClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            if(id==R.id.current_path_pane){//当前路径
                onNavigationBarClick();
            }else if(id==R.id.path_pane_up_level){//上一级
                onBackPressed();
            }
        }
    };

    /**
     * Replaces the rootPath prefix with rootName, e.g. with rootPath "/sdcard/Music" and rootName
     * "Music", "/sdcard/Music/Rock" becomes "Music/Rock"; other paths are returned unchanged.
     */
    public String getDisplayPath(String path) {
        String result = path;
        if (result.startsWith(rootPath)) {
            result = rootName + path.substring(rootPath.length());
        }
        return result;
    }
    /** 获取完整的文件路径 */
    public String getRealPath(String path) {
        // Inverse of getDisplayPath, e.g. "Music/Rock" maps back to "/sdcard/Music/Rock", so
        // breadcrumb tags hold filesystem paths.
        String result = path;
        String perfixName = rootName;
        if (result.startsWith(perfixName)) {
            result = rootPath + path.substring(perfixName.length());
        }
        return result;
    }


    /**
     * Toggles the breadcrumb dropdown; when opening, it rebuilds one row per ancestor of the
     * current folder, each indented 20 more than the one before.
     */
    protected void onNavigationBarClick() {//用户点击当前目录，以导航方式显示所有父级目录
        if (mDropdownNavigation.getVisibility() != View.VISIBLE) {
            LinearLayout layout  = (LinearLayout)mDropdownNavigation.findViewById(R.id.dropdown_navigation_list);

            layout.removeAllViews();
            int indent = 0;
            int start = 0;
            String displayPath = getDisplayPath(mCurrPath);
            // Only segments followed by a separator become rows, so the current folder itself is
            // never listed, e.g. "Music/Rock/Live" gives rows "Music" then "Rock" and stops when
            // indexOf returns -1.
            while (start != -1 && !displayPath.equals(ROOT_PATH)) {

                int end = displayPath.indexOf(ROOT_PATH, start);

                if (end == -1) {
                    break;
                }
                LayoutInflater inflater = LayoutInflater.from(context);
                View item = inflater.inflate(R.layout.ixvatia_dropdown_item, null);
                View itemSelect = item.findViewById(R.id.list_item);
                itemSelect.setPadding(indent, 0, 0, 0);
                indent += 20;
                TextView name = (TextView) item.findViewById(R.id.path_name);
                String pathItem = displayPath.substring(start, end);
                // A display path beginning with "/" yields an empty first segment, shown as "/".
                if (TextUtils.isEmpty(pathItem)) pathItem = ROOT_PATH;
                name.setText(pathItem);
                item.setOnClickListener(navigationClick);

                // The tag is the real path up to this separator, e.g. "Music/Rock" gives
                // "/sdcard/Music/Rock", and navigationClick uses it as the new folder.
                item.setTag(getRealPath(displayPath.substring(0,end)));
                start = end + 1;
                layout.addView(item);
            }
            // At the root the display path has no separator, so no rows are built and the dropdown
            // stays hidden.
            if(layout.getChildCount()>0) {
                showDropdownNavigation(true);
            }
        } else {
            showDropdownNavigation(false);
        }
    }

    /** 显示下拉列表框 */
    private void showDropdownNavigation(boolean show) {
        // The arrow icon follows the actual visibility: up while open, down while closed.
        mDropdownNavigation.setVisibility(show ? View.VISIBLE : View.GONE);
        mNavigationBarUpDownArrow
                .setImageResource(mDropdownNavigation.getVisibility() == View.VISIBLE ? R.drawable.ixvatia_file_ic_arrow_up
                        : R.drawable.ixvatia_file_ic_arrow_down);

    }

    /** 路径导航项点击事件监听器 */
    private View.OnClickListener navigationClick =new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            String tag = (String) v.getTag();
            assert tag != null;

            showDropdownNavigation(false);
            // An empty tag, as from the "/" row, sends the user back to rootPath.
            if (TextUtils.isEmpty(tag)) {
                mCurrPath = rootPath;
            } else {
                mCurrPath = tag;
            }

            onRefreshFileList(mCurrPath);
            clearCheckAllFlag();
        }
    };



    /** 文件列表Item点击事件 */
    public void onListItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Only directories are entered; taps on files change nothing here.
        FileInfo lFileInfo = mFileNameList.get(position);
        if (lFileInfo != null) {
            File lFile = new File(lFileInfo.filePath);
            if (lFile.isDirectory()) {
                // The child path is built from mCurrPath and the entry's name rather than from its
                // stored filePath.
                mCurrPath = getAbsoluteName(mCurrPath, lFileInfo.fileName);
                onRefreshFileList(mCurrPath);
                clearCheckAllFlag();
                showDropdownNavigation(false);
            }
        }
    }

    /**
     * After the base class records the selection, the header state is resent: 3 when the current
     * folder counts as fully selected, 4 otherwise.
     */
    @Override
    public void selecteItem(FileInfo info) {
        super.selecteItem(info);
        Message message =new Message();
        if (isSelectAll()) {// 如果子项全部选中了，父控件就为选中状态，如果子空间都有一个没有选中，那父控件就是未选择状态。
            message.what = 3;// 如果全部选中。
        } else {
            message.what = 4;
        }
        eventBus.post(message);
    }

    @Override
    public void unSelecteItem(FileInfo info) {
        super.unSelecteItem(info);
        Message message =new Message();
        if(isSelectAll()) {
            message.what = 3;
        }else{
            message.what = 4;
        }
        eventBus.post(message);
    }

    /**
     * At "/" the separator is omitted so the result is "/name" rather than "//name".
     */
    private String getAbsoluteName(String dest, String fileName) {
        // 如果为root目录
        if (dest.equals(ROOT_PATH))
            return String.format("%s%s", dest, fileName);
        return String.format("%s%s%s", dest, File.separator, fileName);
    }

    /** 后台线程异步遍历文件列表 */
    private class ListFilesTask extends AsyncTask<Void, Void, Boolean> {

        /**
         * Directory this task lists; each task handles one path.
         */
        private String pathString;
        /**
         * Scroll position worked out in onPreExecute and applied once the new listing is shown.
         */
        private int pos;
        public ListFilesTask(String path) {
            pathString = path;
        }

        /**
         * Runs instead of onPostExecute when the task is cancelled, including by onPreExecute, so
         * the spinner does not stay up.
         */
        @Override
        protected void onCancelled() {
            super.onCancelled();
            hideLoadingProgress();
        }

        /**
         * Builds the listing on a worker thread: each child becomes a FileInfo typed FileDir or
         * Other, and the result is sorted into the shared list.
         */
        @Override
        protected Boolean doInBackground(Void... params) {
            ArrayList<FileInfo> fileList = new ArrayList<FileInfo>();
            File path = new File(pathString);
            FileInfo parentInfo = FileUtil.getFileInfo(path);
            // Sets the folder whose selection state isSelectAll reports from here on.
            currentParent = parentInfo;
            File[] files = path.listFiles();
            if (isCancelled()) return false;
            // 无读取权限的目录返回null，按空目录处理
            if (files == null) files = new File[0];
            for (File f : files) {
                FileInfo info = FileUtil.getFileInfo(f);
                if(info.IsDir){
                    info.fileType = FileCategory.FileDir;
                }else{
                    info.fileType =FileCategory.Other;
                }
                fileList.add(info);
            }

            // The shared list is replaced only after the full listing is built, so a cancel during
            // listFiles leaves the previous contents.
            if (mFileNameList != null) {
                mFileNameList.clear();
                mFileNameList.addAll(fileList);
                Collections.sort(mFileNameList, mFileSortHelper.getComparator());
            }
            // The result is always false, which onPostExecute treats as a successful load.
            return false;
        }

        /**
         * Runs on the UI thread before loading: a path that is missing or not a directory cancels
         * the task.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            File file = new File(pathString);
            //文件和文件夹都无法访问，停止遍历。
            if (!file.exists() || !file.isDirectory()) {
                cancel(true);
                return;
            }
            // The grid stays hidden while loading, and the navigation bar and scroll bookkeeping
            // are updated for the new path first.
            showLoadingProgress();
            gridView.setVisibility(View.GONE);
            updateNavigationPane();
            pos = computeScrollPosition(pathString);
        }

        /**
         * On success shows the new listing, restores the scroll, and resends the select-all state
         * for the new folder.
         */
        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            hideLoadingProgress();
            if (!isCancelled() && !result) {
                gridView.setVisibility(View.VISIBLE);
                refeshFileList();
                // Posted so setSelection runs after the grid has taken the new data.
                gridView.post(new Runnable() {
                    @Override
                    public void run() {
                        gridView.setSelection(pos);
                    }
                });
                Message message= new Message();
                if(isSelectAll()){
                    message.what= 3;
                }else{
                    message.what= 4;
                }
                eventBus.post(message);
                gridViewAdapter.notifyDataSetChanged();
            } else {
                gridView.setVisibility(View.VISIBLE);
            }
        }

    }

    /** 遍历文件 */
    public boolean onRefreshFileList(String path) {
        // Any running load is cancelled, so only the latest requested path fills the list; the
        // method always returns true.
        if (mFilesTask != null) {
            mFilesTask.cancel(true);
        }
        mFilesTask = new ListFilesTask(path);
        mFilesTask.execute();
        return true;
    }


    /**
     * Only tells the adapter that the shared list changed; no files are read.
     */
    public void refeshFileList() {
        gridViewAdapter.notifyDataSetChanged();
    }

    /** 更新导航菜单相关控件，如箭头和向上箭头等. */
    private void updateNavigationPane() {
        // At rootPath the up-level button is disabled and drawn at alpha 50 of 255, and the path
        // arrow is hidden.
        if (rootPath.equals(mCurrPath)) {
            mUpLevel.setEnabled(false);
            mUpLevel.getDrawable().setAlpha(50);
        } else {
            mUpLevel.getDrawable().setAlpha(255);
            mUpLevel.setEnabled(true);
            mUpLevel.setVisibility(View.VISIBLE);
        }
        mArrow.setVisibility(rootPath.equals(mCurrPath) ? View.GONE : View.VISIBLE);
        mNavigationBarText.setText(getDisplayPath(mCurrPath));
    }

    /**
     * Keeps a stack of (ancestor path, first visible position), pushed when going deeper and
     * popped when going back, so returning to a folder restores where it was scrolled.
     */
    private int computeScrollPosition(String path) {
        int pos = 0;
        if (mPreviousPath != null) {
            // This is a string-prefix check, so a path counts as deeper when it begins with the
            // previous path's text.
            if (path.startsWith(mPreviousPath)) {
                int firstVisiblePosition = gridView.getFirstVisiblePosition();
                // Going from "/r" (scrolled to 12) into "/r/a" pushes ("/r", 12) and returns 0.
                // When the top already holds the previous path, as when a folder is reloaded, its
                // position is updated and returned instead.
                if (mScrollPositionList.size() == 0
                        || !mPreviousPath.equals(mScrollPositionList.get(mScrollPositionList.size() - 1).path)) {
                    mScrollPositionList.add(new PathScrollPositionItem(mPreviousPath, firstVisiblePosition));
                } else {
                    mScrollPositionList.get(mScrollPositionList.size() - 1).pos = firstVisiblePosition;
                    pos = firstVisiblePosition;
                }
            } else {
                // Counts the leading entries whose path is a prefix of the target, e.g. going back
                // to "/r" with stack [("/r",12),("/r/a",5)] gives i=1, so the result is 12.
                int i = 0;
                while (i < mScrollPositionList.size() && path.startsWith(mScrollPositionList.get(i).path)) {
                    i++;
                }
                if (i > 0) {
                    pos = mScrollPositionList.get(i - 1).pos;
                }
                // Drops the matched entry and everything above it, so in that example the stack
                // ends empty.
                for (int j = mScrollPositionList.size() - 1; j >= i - 1 && j >= 0; j--) {
                    mScrollPositionList.remove(j);
                }
            }
        }
        mPreviousPath = path;
        return pos;
    }

    /** <B><B>存储文件路径及scroll位置实体类</B> */
    private class PathScrollPositionItem {
        /**
         * Path and first visible grid position saved before leaving that folder.
         */
        String path;
        int pos;

        PathScrollPositionItem(String s, int p) {
            path = s;
            pos = p;
        }
    }

    @Override
    public void checkAll() {

    }

    /**
     * Passed to the FileAdapter when it is created in onCreateView.
     */
    @Override
    protected FileCategory getCategory() {
        return FileCategory.Other;
    }

    @Override
    protected int getResourceItemId() {
        return 0;
    }

    @Override
    protected void startLoad() {

    }

    @Override
    public void unCheckAll() {

    }

    /**
     * False until a listing has set currentParent, then true only when that folder's state is
     * STATE_FULL_SELECTED.
     */
    @Override
    public boolean isSelectAll() {
        boolean result = false;
        if(currentParent!=null){
             result = currentParent.getSelect() == FileInfo.STATE_FULL_SELECTED;
        }
        return result;
    }

    @Override
    protected void initData() {
        ;//nothing need todo
    }

    /**
     * Called on each change of folder so the select-all indicator starts cleared (what 4) for the
     * new listing.
     */
    private void clearCheckAllFlag() {
        Message message =new Message();
        message.what = 4;
        eventBus.post(message);
    }
}
