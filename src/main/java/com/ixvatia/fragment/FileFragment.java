/*
 * Browses the folder tree under Storage.DIRECTORY in a grid and lets the user pick files and
 * folders for sharing. The first listing of the storage root builds a FileTree once, and onAddFile
 * and onAddDir tag each node as it is added. Each navigation cancels any running ListFilesTask and
 * starts a new one, which finds the current folder's node in the tree and copies its sorted
 * children into the adapter's list. Checking a folder updates its ancestors and walks its subtree,
 * where onVisitFile and onVisitDir add nodes to ShareList or remove them. After listings and
 * selection changes an eventBus message is posted with what 3 when isSelectAll holds and 4
 * otherwise. A dropdown built from the current path lets the user jump to an ancestor folder.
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
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixvatia.R;
import com.ixvatia.fragment.adapter.FileCategory;
import com.ixvatia.fragment.adapter.GridViewAdapter;
import com.ixvatia.fragment.adapter.ViewHolder;
import com.ixvatia.obj.FileInfo;
import com.ixvatia.server.ShareList;
import com.ixvatia.tools.FileSortHelper;
import com.ixvatia.tools.FileTree;
import com.ixvatia.tools.FileUtil;
import com.ixvatia.tools.MimeUtils;
import com.ixvatia.tools.Storage;
import com.ixvatia.tools.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Locale;

/**
 * Serves as the add listener while the FileTree is built and as the visit listener while a
 * subtree's selection is pushed into ShareList.
 */
public class FileFragment extends BaseFragment implements FileTree.AddListerner, FileTree.VisitListerner {

    private String LOG_TAG = "FileFragment";
    public static final String ROOT_PATH = "/";
    /**
     * Absolute path of the folder on screen; it starts at Storage.DIRECTORY and changes by
     * appending a child name, taking the parent, or picking a dropdown row.
     */
    private String mCurrPath;
    /**
     * Tree rooted at Storage.DIRECTORY, built on the first listing of the root and reused
     * afterwards; every listing looks up its nodes here.
     */
    private FileTree trunk;

    private View mNavigationBar;
    private View mDropdownNavigation;
    private View mRootView;
    private ImageView mArrow;
    private ImageView mUpLevel;
    private TextView mNavigationBarText;
    private ImageView mNavigationBarUpDownArrow;

    /**
     * Backing list handed to the adapter; ListFilesTask clears and refills this same instance
     * instead of replacing it.
     */
    private ArrayList<FileInfo> mFileNameList = new ArrayList<FileInfo>();
    /**
     * Ancestor folders kept root-first, each with the first visible grid position it had, so going
     * back up can restore the scroll.
     */
    private ArrayList<PathScrollPositionItem> mScrollPositionList = new ArrayList<PathScrollPositionItem>();

    /**
     * Kept so that a new navigation can cancel a listing that is still running.
     */
    private ListFilesTask mFilesTask;
    private FileSortHelper mFileSortHelper;
    /**
     * Path last passed to computeScrollPosition, used to tell whether the next path goes deeper or
     * back up.
     */
    private String mPreviousPath;

    public static FileFragment newInstance() {
        FileFragment f = new FileFragment();
        return f;
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Both layouts are inflated into the base class's RelativeLayout, so the dropdown sits on
        // top of the file grid.
        RelativeLayout parent = (RelativeLayout) super.onCreateView(inflater, container, savedInstanceState);
        inflater.inflate(R.layout.ixvatia_fragment_file, parent);
        inflater.inflate(R.layout.ixvatia_dropdown_navigation, parent);
        mDropdownNavigation = parent.findViewById(R.id.dropdown_navigation);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)mDropdownNavigation.getLayoutParams();
        mDropdownNavigation.setLayoutParams(params);
        mArrow = (ImageView)parent.findViewById(R.id.path_pane_arrow);
        mUpLevel = (ImageView)parent.findViewById(R.id.path_pane_up_level);
        setupNaivgationBar(parent);
        setNoResourceTextView(R.string.ixvatia_choose_no_pictures_resource_tip);
        gridViewAdapter = new GridViewAdapter(mFileNameList, R.layout.ixvatia_files_browser_item, context, viewHub, getCategory());
        gridView.setAdapter(gridViewAdapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                onListItemClick(parent, view, position, id);
            }
        });
        final GridViewAdapter tempGridViewAdapter = (GridViewAdapter)gridViewAdapter;
        // Acts only when the requested checkbox state differs from the node's stored state, so
        // binding a row with its current state triggers nothing.
        tempGridViewAdapter.onCheckChangeListener = new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                FileInfo info = (FileInfo)buttonView.getTag();
                if(info != null) {
                    // Only full selection counts as checked, so ticking a partly selected folder
                    // selects it in full.
                    boolean oldCheck = false;
                    if(info.getSelect() == FileInfo.STATE_FULL_SELECTED) {
                        oldCheck = true;
                    }
                    if(isChecked != oldCheck) {
                        if(isChecked) {
                            info.setSelect(FileInfo.STATE_FULL_SELECTED);
                        }else {
                            info.setSelect(FileInfo.STATE_NONE_SELECTED);
                        }
                        // The ancestors recompute their states before the subtree is walked, so
                        // isSelectAll below sees the updated current folder.
                        checkParent(info);
                        info.isRoot = isChecked;
                        if(info.IsDir) {
                            // Walks the folder's subtree through onVisitFile and onVisitDir, which
                            // bring ShareList in line with each node's selection state.
                            trunk.visitTree(info, FileFragment.this);
                            Message message = new Message();
                            if(isSelectAll()) {
                                message.what = 3;
                            }else {
                                message.what = 4;
                            }
                            eventBus.post(message);
                            tempGridViewAdapter.notifyDataSetChanged();
                        } else {
                            // For a single file only the selection hub is updated, depending on
                            // whether ShareList already holds it.
                            checkFile(info);
                        }
                    } 
                }
            }
        };
        hideLoadingProgress();
        // Starting at the storage root ensures the first ListFilesTask takes the branch that
        // builds trunk.
        mCurrPath = Storage.DIRECTORY;
        mFileSortHelper = new FileSortHelper();
        onRefreshFileList(mCurrPath);
        mRootView = parent;
        return parent;
    }

    /**
     * Walks from the node's parent up to the tree root and passes the originally changed node to
     * each ancestor's ChangeStateByChild.
     */
    private void checkParent(FileInfo info) {
        FileInfo parent = info.parent;
        while(parent != null) {
            parent.ChangeStateByChild(info);
            parent = parent.parent;
        }
    }

    @Override
    public void onAddFile(FileInfo root, FileInfo info) {
        if(info != null) {
            // The MIME type comes from the lowercased extension, so "PNG" is looked up as "png". A
            // file without an extension keeps whatever mime it already had, and every file is
            // given the category Other.
            String ext = Utils.getExtension(info.fileName);
            if(!TextUtils.isEmpty(ext)) {
                info.mime = MimeUtils.guessMimeTypeFromExtension(ext.toLowerCase(Locale.getDefault()));
            }
            info.fileType = FileCategory.Other;
        }
    }

    @Override
    public void onAddDir(FileInfo root, FileInfo info) {
        if(info != null) {
            info.fileType = FileCategory.FileDir;
        }
    }

    @Override
    public void onVisitFile(FileInfo info) {
        if(info != null) {
            // Only fully selected files are shared, and any other state removes the file.
            if(info.getSelect() == FileInfo.STATE_FULL_SELECTED) {
                ShareList.addShareInfo(info);
            } else {
                ShareList.removeShareInfo(info);
            }
        }
    }

    @Override
    public void onVisitDir(FileInfo info) {
        if(info != null) {
            // A folder stays in ShareList while it is fully or partly selected and is removed only
            // when nothing in it is selected.
            if(info.getSelect() != FileInfo.STATE_NONE_SELECTED) {
                ShareList.addShareInfo(info);
            } else {
                ShareList.removeShareInfo(info);
            }
        }
    }

    @Override
    public boolean onBackPressed() {
        boolean ret = false;
        // At the storage root this returns false so the host handles back. Elsewhere it moves to
        // the parent, so Storage.DIRECTORY + "/a/b" becomes Storage.DIRECTORY + "/a".
        if (!mCurrPath.equals(Storage.DIRECTORY)) {
            File currDir = new File(mCurrPath);
            mCurrPath = currDir.getParent();
            onRefreshFileList(mCurrPath);
            clearCheckAllFlag();
            showDropdownNavigation(false);
            ret = true;
        }
        return ret;
    }

    public void changeDirctoryToParent() {

    }

    private void setupNaivgationBar(View view) {
        mNavigationBar = view.findViewById(R.id.navigation_bar);
        mNavigationBarText = (TextView) view.findViewById(R.id.current_path_view);
        mNavigationBarUpDownArrow = (ImageView) view.findViewById(R.id.path_pane_arrow);
        View clickable = view.findViewById(R.id.current_path_pane);
        // Tapping the path text toggles the dropdown. The up-level button inside the bar gets the
        // same listener through setupClick.
        clickable.setOnClickListener(buttonClick);
        mDropdownNavigation = view.findViewById(R.id.dropdown_navigation);
        setupClick(mNavigationBar, R.id.path_pane_up_level);
    }

    /**
     * Looks up the id under v, or under mRootView when v is null, and quietly skips ids that are
     * not found.
     */
    private void setupClick(View v, int id) {
        View view = null;
        if(v!= null) {
            view = v.findViewById(id);
        }else {
            view = mRootView.findViewById(id);
        }
        if (view != null) {
            view.setOnClickListener(buttonClick);
        }
    }

    private View.OnClickListener buttonClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.current_path_pane) {
                onNavigationBarClick();
            } else if (id == R.id.path_pane_up_level) {
                onBackPressed();
            }
        }
    };

    /**
     * Each dropdown row carries the real path of an ancestor as its tag. An empty tag, which the
     * row for a leading "/" yields, maps to the storage root.
     */
    private View.OnClickListener navigationClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            String path = (String) v.getTag();
            assert (path != null);
            showDropdownNavigation(false);
            if (TextUtils.isEmpty(path)) {
                mCurrPath = Storage.DIRECTORY;
            } else {
                mCurrPath = path;
            }
            onRefreshFileList(mCurrPath);
            clearCheckAllFlag();
        }
    };

    /**
     * Replaces the Storage.DIRECTORY prefix with the localized SD folder label, so
     * Storage.DIRECTORY + "/DCIM" is shown as the label followed by "/DCIM". Other paths are
     * returned unchanged.
     */
    public String getDisplayPath(String path) {
        if (path.startsWith(Storage.DIRECTORY)) {
            String sdPath = getString(R.string.ixvatia_sd_folder) + path.substring(Storage.DIRECTORY.length());
            return sdPath;
        } else {
            return path;
        }
    }

    /**
     * Reverses getDisplayPath by swapping a leading SD label back to Storage.DIRECTORY. Dropdown
     * tags go through it before navigation.
     */
    public String getRealPath(String displayPath) {
        String perfixName = getString(R.string.ixvatia_sd_folder);
        if (displayPath.startsWith(perfixName)) {
            String path = Storage.DIRECTORY + displayPath.substring(perfixName.length());
            return path;
        } else {
            return displayPath;
        }
    }

    /**
     * Builds one row for each segment that ends in "/". The last segment, the current folder, has
     * no trailing slash and gets no row, so only ancestors are listed. For a display path of label
     * + "/a/b" this makes rows for the label (the storage root) and for "a" (label + "/a"), and
     * then stops.
     */
    protected void onNavigationBarClick() {
        if (mDropdownNavigation.getVisibility() != View.VISIBLE) {
            // Generate the sequence of dropdowns to display
            LinearLayout list = (LinearLayout) mDropdownNavigation.findViewById(R.id.dropdown_navigation_list);
            list.removeAllViews();
            int pos = 0;
            String displayPath = getDisplayPath(mCurrPath);
            int left = 0;
            while (pos != -1) {
                if (displayPath.equals("/")) {
                    break;
                }
                int index = displayPath.indexOf("/", pos);
                if (index == -1) {
                    break;
                }
                View v = LayoutInflater.from(context).inflate(R.layout.ixvatia_dropdown_item, null);
                View list_item = v.findViewById(R.id.list_item);
                list_item.setPadding(left, 0, 0, 0);
                // Each deeper row is indented 20 pixels more than the one before it.
                left += 20;
                TextView textView = (TextView) v.findViewById(R.id.path_name);
                String title = displayPath.substring(pos, index);
                if (TextUtils.isEmpty(title)) {
                    title = "/";
                }
                textView.setText(title);
                v.setOnClickListener(navigationClick);
                v.setTag(getRealPath(displayPath.substring(0, index)));
                pos = index + 1;
                list.addView(v);
            }
            // The dropdown opens only if at least one ancestor row was built; otherwise the click
            // does nothing.
            if (list.getChildCount() > 0) {
                showDropdownNavigation(true);
            }
        } else {
            showDropdownNavigation(false);
        }
    }

    private void showDropdownNavigation(boolean show) {
        mDropdownNavigation.setVisibility(show ? View.VISIBLE : View.GONE);
        mNavigationBarUpDownArrow.setImageResource(mDropdownNavigation.getVisibility() == View.VISIBLE ? R.drawable.ixvatia_file_ic_arrow_up
                : R.drawable.ixvatia_file_ic_arrow_down);
    }

    /**
     * Tapping a folder navigates into it and resets the check-all state. Tapping a file toggles
     * its selection through the holder and info tagged on the row.
     */
    public void onListItemClick(AdapterView<?> parent, View view, int position, long id) {
        final FileInfo lFileInfo = mFileNameList.get(position);
        if (lFileInfo != null) {
            File lFile = new File(lFileInfo.filePath);
            if (lFile.isDirectory()) {
                mCurrPath = getAbsoluteName(mCurrPath, lFileInfo.fileName);
                onRefreshFileList(mCurrPath);
                clearCheckAllFlag();
                showDropdownNavigation(false);
            }else {
                checkFile(view);
            }
        }
    }

    /**
     * Whether the file counts as selected is decided by ShareList membership for its category, not
     * by the checkbox. The row view must carry tags tag_view and tag_info, and the file needs a
     * parent node.
     */
    private void checkFile(View view) {
        ViewHolder holder = (ViewHolder)view.getTag(R.id.tag_view);
        FileInfo info = (FileInfo)view.getTag(R.id.tag_info);
        boolean contains = ShareList.getShareInfos(info.fileType).contains(info);
        if(contains) {
            holder.checkBoxView.setChecked(false);
            viewHub.removeSelected(info);
            info.setSelect(FileInfo.STATE_NONE_SELECTED);
            info.parent.ChangeStateByChild(info);
        }else {
            holder.checkBoxView.setChecked(true);
            viewHub.addSelected(info);
            info.setSelect(FileInfo.STATE_FULL_SELECTED);
            info.parent.ChangeStateByChild(info);
        }
    }
    /**
     * Called after the checkbox listener has already set the node's state; it only makes the hub
     * match by adding the file or removing it according to ShareList.
     */
    private void checkFile(FileInfo info) {
        boolean contains = ShareList.getShareInfos(info.fileType).contains(info);
        if(contains) {
            viewHub.removeSelected(info);
        }else {
            viewHub.addSelected(info);
        }
    }
    @Override
    public void selecteItem(FileInfo info){
        super.selecteItem(info);
        Message message = new Message();
        if(isSelectAll()) {
            message.what = 3;
        }else {
            message.what = 4;
        }
        eventBus.post(message);
    }
    @Override
    public void unSelecteItem(FileInfo info) {
        super.unSelecteItem(info);
        Message message = new Message();
        if(isSelectAll()) {
            message.what = 3;
        }else {
            message.what = 4;
        }
        eventBus.post(message);
    }
    /**
     * Avoids a double slash at the filesystem root: "/" and "a" give "/a", while "/x" and "a" give
     * "/x/a".
     */
    private String getAbsoluteName(String path, String name) {
        String absoluteName;
        if (path.equals(ROOT_PATH))
            absoluteName = path + name;
        else
            absoluteName = path + File.separator + name;
        return absoluteName;
    }

    /**
     * Cancels the previous listing so that it cannot overwrite the new folder's list. The method
     * always returns true.
     */
    public boolean onRefreshFileList(String path) {
        if (mFilesTask != null) {
            mFilesTask.cancel(true);
        }
        mFilesTask = new ListFilesTask(path);
        mFilesTask.execute();
        return true;
    }

    public void refeshFileList() {
        gridViewAdapter.notifyDataSetChanged();
    }

    /**
     * At the storage root the up-level button is disabled and dimmed to alpha 50 of 255, and the
     * arrow is hidden.
     */
    private void updateNavigationPane() {
        if (Storage.DIRECTORY.equals(mCurrPath)) {
            mUpLevel.setEnabled(false);
            mUpLevel.getDrawable().setAlpha(50);
        } else {
            mUpLevel.getDrawable().setAlpha(255);
            mUpLevel.setEnabled(true);
            mUpLevel.setVisibility(View.VISIBLE);
        }
        mArrow.setVisibility(Storage.DIRECTORY.equals(mCurrPath) ? View.GONE : View.VISIBLE);
        mNavigationBarText.setText(getDisplayPath(mCurrPath));
    }

    private class PathScrollPositionItem {
        // The scroll position when the path is showed.
        PathScrollPositionItem(String s, int p) {
            path = s;
            pos = p;
        }

        String path;
        int pos;
    }

    /**
     * Going deeper pushes the previous path with its first visible position and returns 0, so the
     * child opens at the top. Going up finds the deepest recorded ancestor of path, returns its
     * position and drops it along with everything after it. For example, with [(/s,5),(/s/a,2)]
     * and a move from /s/a/b back to /s/a, i ends at 2, the result is 2, and the list becomes
     * [(/s,5)].
     */
    private int computeScrollPosition(String path) {
        int pos = 0;
        // Need to remember the scroll position
        if (mPreviousPath != null) {
            if (path.startsWith(mPreviousPath)) {
                int index = gridView.getFirstVisiblePosition();
                // If the previous path is already on top of the stack, as when the same folder is
                // listed again, its position is refreshed and returned instead of pushed twice.
                if (mScrollPositionList.size() == 0
                        || !mPreviousPath.equals(mScrollPositionList.get(mScrollPositionList.size() - 1).path)) {
                    mScrollPositionList.add(new PathScrollPositionItem(mPreviousPath, index));
                } else {
                    mScrollPositionList.get(mScrollPositionList.size() - 1).pos = index;
                    pos = index;
                }
            } else {
                // Going back to parent dir, need to reposition
                // the list
                int i;
                for (i = 0; i < mScrollPositionList.size(); i++) {
                    if (path.startsWith(mScrollPositionList.get(i).path)) {
                        continue;
                    } else {
                        break;
                    }
                }
                // Now at lease i-1 is a parent of path
                if (i > 0) {
                    pos = mScrollPositionList.get(i - 1).pos;
                }
                for (int j = mScrollPositionList.size() - 1; j >= i - 1; j--) {
                    if (j >= 0) {
                        mScrollPositionList.remove(j);
                    }
                }
            }
        }
        mPreviousPath = path;
        return pos;
    }

    /**
     * onPreExecute checks the folder and saves the scroll position on the UI thread.
     * doInBackground finds the node and refills the shared list. onPostExecute shows the grid and
     * restores the saved position. A cancelled task gets onCancelled instead of onPostExecute.
     */
    private class ListFilesTask extends AsyncTask<Void, Void, Boolean> {
        private String pathString;
        private int pos;

        public ListFilesTask(String pathString) {
            this.pathString = pathString;
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            hideLoadingProgress();
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            // Always returns false, which onPostExecute treats as a finished listing.
            if (!isCancelled() && pathString != null) {
                ArrayList<FileInfo> fileList = mFileNameList;
                File file = new File(pathString);
                ArrayList<FileInfo> files;
                FileInfo current;
                FileInfo root;
                // The tree is built only on a listing of the storage root that finds trunk still
                // null.
                if(pathString.equals(Storage.DIRECTORY)) {
                    root = FileUtil.getFileInfo(file);
                    if(trunk == null) {
                        trunk = new FileTree(root);
                        trunk.buildTree(root, FileFragment.this);
                    }
                }
                current = FileUtil.getFileInfo(file);
                // currentParent is the shown folder's node; isSelectAll and CheckAllTask both read
                // it.
                currentParent = trunk.search(current);
                files = currentParent.getChilds();
                if (!isCancelled()) {
                    // The adapter's own list is changed in place, and the grid picks up the change
                    // when onPostExecute calls notifyDataSetChanged.
                    fileList.clear();
                    if (files != null) {
                        fileList.addAll(files);
                        Collections.sort(mFileNameList, mFileSortHelper.getComparator());
                    }
                }
            }
            return false;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            File file = new File(pathString);
            // A path that is missing or is not a directory cancels the task before any work, and
            // onCancelled then hides the progress indicator.
            if (!file.exists() || !file.isDirectory()) {
                cancel(true);
            } else {
                showLoadingProgress();
                gridView.setVisibility(View.GONE);
                updateNavigationPane();
                // Computed here, before the list is replaced, so the grid's first visible position
                // still refers to the previous folder.
                pos = computeScrollPosition(pathString);
            }
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            hideLoadingProgress();
            if (!isCancelled() && !result) {
                gridView.setVisibility(View.VISIBLE);
                refeshFileList();
                final int p = pos;
                // Posted so that the selection is applied after the grid has laid out the new
                // items.
                gridView.post(new Runnable() {
                    @Override
                    public void run() {
                        gridView.setSelection(p);
                    }
                });
                Message message = new Message();
                if(isSelectAll()) {
                    message.what = 3;
                }else {
                    message.what = 4;
                }
                eventBus.post(message);
                gridViewAdapter.notifyDataSetChanged();
            } else {
                gridView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Node of the folder on screen; it is null until the first listing finishes its lookup.
     */
    private FileInfo currentParent;
    @Override
    public boolean isSelectAll() {
        return currentParent != null && currentParent.getSelect() == FileInfo.STATE_FULL_SELECTED;
    }
    @Override
    public boolean isEmpty() {
        return false;
    }

    @Override
    protected void startLoad() {
        
    }

    @Override
    protected void initData() {
        
    }

    @Override
    protected FileCategory getCategory() {
        return FileCategory.Other;
    }

    @Override
    protected int getResourceItemId() {
        return 0;
    }

    /**
     * Always posts 4, clearing the check-all indicator whenever the folder changes.
     */
    private void clearCheckAllFlag() {
        Message message = new Message();
        message.what = 4;
        eventBus.post(message);
    }
    @Override
    public void checkAll() {
        new CheckAllTask(true).execute();
    }
    @Override
    public void unCheckAll() {
        new CheckAllTask(false).execute();
    }

    /**
     * Sets the shown folder's node to full or no selection, updates its ancestors and walks its
     * subtree to sync ShareList, all off the UI thread. The grid is disabled and a progress
     * indicator is shown meanwhile, and the task finishes by posting 3 for check-all or 4 for
     * uncheck-all.
     */
    class CheckAllTask extends AsyncTask<Void, Void, Void>{
        private boolean checkAll;

        public CheckAllTask(boolean checkall) {
            checkAll = checkall;
        }

        @Override
        protected Void doInBackground(Void... params) {
            if(currentParent != null) {
                if(checkAll) {
                    currentParent.setSelect(FileInfo.STATE_FULL_SELECTED);
                }else {
                    currentParent.setSelect(FileInfo.STATE_NONE_SELECTED);
                }
                checkParent(currentParent);
                trunk.visitTree(currentParent , FileFragment.this);
            }
            return null;
        }
        @Override
        protected void onPreExecute() {
            gridView.setEnabled(false);
            showLoadingProgress();
            super.onPreExecute();
        }
        @Override
        protected void onPostExecute(Void result) {
            gridView.setEnabled(true);
            hideLoadingProgress();
            Message message = new Message();
            if(checkAll) {
                message.what = 3;
            }else {
                message.what = 4;
            }
            eventBus.post(message);
            gridViewAdapter.notifyDataSetChanged();
            super.onPostExecute(result);
        }
    }
}
