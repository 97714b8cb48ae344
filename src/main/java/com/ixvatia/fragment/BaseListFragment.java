/*
 * Base for grid screens whose entries live in infos and are loaded off the main thread by
 * LoadTask. onPreExecute shows the loading views, doInBackground calls the subclass's initData,
 * and onPostExecute builds the GridViewAdapter, hooks up item clicks and shows the blank view when
 * nothing was found. Except in VideoFragment, entry 0 is a store tile, so selection counts compare
 * ShareList against infos minus that entry.
 */
package com.ixvatia.fragment;

import android.os.AsyncTask;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;

import com.ixvatia.R;
import com.ixvatia.analysis.umeng.UMengAnalysisUtil;
import com.ixvatia.fragment.adapter.GridViewAdapter;
import com.ixvatia.fragment.adapter.ViewHolder;
import com.ixvatia.obj.FileInfo;
import com.ixvatia.server.ShareList;
import com.ixvatia.tools.GooglePlayUtil;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseListFragment extends BaseFragment {

	protected List<FileInfo> infos = new ArrayList<FileInfo>();

	
	@Override
	public boolean isEmpty() {
		return infos.size() == 0;
	}
	
	@Override
	public boolean isSelectAll() {
		// Example: with 5 entries, the tile at 0 and 4 shared infos, 5 - 1 == 4 gives true. The
		// second check makes a list holding only the tile report false.
		return infos.size() - first() == ShareList.getShareInfos(getCategory()).size() && infos.size() > first();
	}

	/** Entries before this are store tiles, not files (see onItemClick). */
	private int first() {
		return this instanceof VideoFragment ? 0 : 1;
	}

	@Override
	public void checkAll() {
		// Every entry after the tile is shared in one call. The method then posts 3, the same code
		// the selection handlers post when everything is chosen.
		ShareList.addShareInfo(getCategory(), infos.subList(first(), infos.size()));
		Message message = new Message();
		message.what = 3;
		eventBus.post(message);
	}

	@Override
	public void unCheckAll() {
		// Clears the category's shared list in place and posts 4.
		ShareList.getShareInfos(getCategory()).clear();
		Message message = new Message();
		message.what = 4;
		eventBus.post(message);
	}

	public void updateUIScreen() {

	}

	@Override
	public void selecteItem(FileInfo info){
		// The base call has already posted 0. This extra message posts 3 if the whole list is now
		// selected and 4 otherwise.
		super.selecteItem(info);
		Message message = new Message();
		if (infos.size() - first() == ShareList.getShareInfos(getCategory()).size()) {
			message.what = 3;
		} else {
			message.what = 4;
		}

		eventBus.post(message);
	}

	@Override
	public void unSelecteItem(FileInfo info) {
		super.unSelecteItem(info);
		Message message = new Message();
		if (infos.size() - first() == ShareList.getShareInfos(getCategory()).size()) {
			message.what = 3;
		} else {
			message.what = 4;
		}
		eventBus.post(message);
	}

	/**
	 * An AsyncTask can only be executed once, so startLoad makes a new LoadTask when a view made
	 * again for this fragment comes after the load.
	 */
	protected AsyncTask<?, ?, ?> task = new LoadTask();

	private class LoadTask extends AsyncTask<Object, Object,Object> {

		@Override
		protected Object doInBackground(Object... params) {
			initData();
			return null;
		}

		@Override
		protected void onPostExecute(Object result) {
			// Built here on the main thread, after initData has replaced infos.
			gridViewAdapter = new GridViewAdapter(infos,
					getResourceItemId(), context, viewHub,getCategory());
			gridView.setAdapter(gridViewAdapter);
			
			gridView.setOnItemClickListener(onItemClick);
			
			loadingProgress.setVisibility(View.GONE);
			mLoadingMessage.setVisibility(View.GONE);
			if (infos.size() > 0)
				blankView.setVisibility(View.GONE);
			else
				blankView.setVisibility(View.VISIBLE);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			loadingProgress.setVisibility(View.VISIBLE);
			mLoadingMessage.setVisibility(View.VISIBLE);
			updateUIScreen();
		};

	};

	@Override
	protected void startLoad() {
		// A load still running fills the new view itself when it ends.
		if (task.getStatus() == AsyncTask.Status.FINISHED) {
			// The entries from a finished load are dropped so that the new task starts from an
			// empty list.
			infos.clear();
			task = new LoadTask();
		}
		if (task.getStatus() == AsyncTask.Status.PENDING)
			startMyTask(task);
	}
	
	
	//这时点击gridview里面的item
	AdapterView.OnItemClickListener onItemClick = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> parent, View view,
								int position, long id) {
			// Position 0 is the store tile, except in VideoFragment, where every position is a
			// file.
			if((BaseListFragment.this instanceof VideoFragment) || position != 0){
				ViewHolder holder = (ViewHolder) view.getTag(R.id.tag_view);
				FileInfo info = (FileInfo) view.getTag(R.id.tag_info);
				// The holder and the item come from the view's tags. Membership in ShareList, not
				// the checkbox, decides whether this click selects or deselects.
				boolean isChecked = ShareList.getShareInfos(info.fileType)
						.contains(info);
				if (isChecked) {
					holder.checkBoxView.setChecked(false);
					viewHub.removeSelected(info);
				} else {
					holder.checkBoxView.setChecked(true);
					viewHub.addSelected(info);
				}
			}else{
				// Clicking the tile opens the store through GooglePlayUtil and records a
				// "send_view" action.
				GooglePlayUtil.showMobogenie("send_view");
				UMengAnalysisUtil.getInstance().onAction("send_view");
			}

		};
	};
}
