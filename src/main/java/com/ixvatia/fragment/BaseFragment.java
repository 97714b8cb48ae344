/*
 * Shared base for the file-category grid screens. onCreate runs first and sets the context,
 * FileViewHub, default EventBus and FileCategoryHelper that subclasses use. onCreateView then
 * inflates the grid layout, finds the loading, blank and no-resource views, starts the loading
 * animation and calls the subclass's startLoad. Selection changes go into the static ShareList and
 * are announced by posting a Message on the EventBus.
 */
package com.ixvatia.fragment;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvatia.R;
import com.ixvatia.fragment.adapter.FileCategory;
import com.ixvatia.fragment.adapter.FileViewHub;
import com.ixvatia.obj.FileInfo;
import com.ixvatia.server.ShareList;
import com.ixvatia.tools.FileCategoryHelper;
import com.ixvatia.tools.yNetDownLoad;

import de.greenrobot.event.EventBus;

public abstract class BaseFragment extends Fragment implements
		IFileOperationListener, IBackListener {

	protected FileViewHub viewHub;
	protected GridView gridView;
	protected View blankView;
	protected Context context;
	protected EventBus eventBus;
	protected BaseAdapter gridViewAdapter;
	protected FileCategoryHelper fileCategoryHelper;
	protected ImageView loadingProgress;
	protected TextView mLoadingMessage;
	AnimationDrawable frameAnimation;
	protected TextView mNoResourceTextView;

	/**
	 * These views exist only after onCreateView, so the null checks let this be called before the
	 * view is made.
	 */
	protected void showLoadingProgress() {
		if (loadingProgress != null) loadingProgress.setVisibility(View.VISIBLE);
		if (mLoadingMessage != null) mLoadingMessage.setVisibility(View.VISIBLE);
	}

	protected void hideLoadingProgress() {
		if (loadingProgress != null) loadingProgress.setVisibility(View.GONE);
		if (mLoadingMessage != null) mLoadingMessage.setVisibility(View.GONE);
	}

	public void notifyAdapterChange() {
		if (gridViewAdapter != null)
			gridViewAdapter.notifyDataSetChanged();
	}

	protected void setColumnCount(int count) {
		gridView.setNumColumns(count);
	}

	@Override
	public boolean onBackPressed() {
		return false;
	}

	public void setNoResourceTextView(int resid) {
		if (mNoResourceTextView != null) {
			mNoResourceTextView.setText(resid);
		}
	}

	/**
	 * From API 11, plain execute() queues tasks on one serial executor, so the thread pool is used
	 * to let loads run at the same time.
	 */
	@TargetApi(11)
	void startMyTask(AsyncTask asyncTask) {
		if (Build.VERSION.SDK_INT >= 11) {
			asyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		} else {
			asyncTask.execute();
		}
	}

	@Override
	public void selecteItem(FileInfo info) {
		if (info != null) {
			ShareList.addShareInfo(info);
			Message message = new Message();
			message.what = 0;
			eventBus.post(message);
		}
	}

	@Override
	public void unSelecteItem(FileInfo info) {
		if (info != null) {
			ShareList.removeShareInfo(info);
			Message message = new Message();
			message.what = 0;
			eventBus.post(message);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View fragmentView = inflater.inflate(R.layout.ixvatia_fragment_gridview,
				null);
		gridView = (GridView) fragmentView.findViewById(R.id.gridView);
		gridView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Downloads by the shared yNetDownLoad instance pause only while the grid flings.
				// Any other scroll state resumes them.
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING) {
					// 当滚动时停止下载
					yNetDownLoad.INSTANCE.setPauseWork(true);
				} else {
					yNetDownLoad.INSTANCE.setPauseWork(false);
				}

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {

			}
		});
		blankView = fragmentView.findViewById(R.id.blankView);
		loadingProgress = (ImageView) fragmentView
				.findViewById(R.id.loadingProgress);
		mLoadingMessage = (TextView) fragmentView
				.findViewById(R.id.LoadingMessage);
		mNoResourceTextView = (TextView) fragmentView
				.findViewById(R.id.textView1);
		// The loading drawable must be set as the background before getBackground can be cast to
		// AnimationDrawable.
		loadingProgress.setBackgroundResource(R.drawable.ixvatia_loading_ani);

		// 通过背景图片获取帧动画

		frameAnimation = (AnimationDrawable) loadingProgress.getBackground();
		// On API 10 and below the start is posted to the view's queue so that it runs after the
		// current setup. Later versions start the animation at once.
		if (Build.VERSION.SDK_INT <= 10) {
			loadingProgress.post(new Runnable() {
				@Override
				public void run() {
					// 开始动画
					frameAnimation.start();
				}
			});
		} else {
			frameAnimation.start();
		}
		// Called last so that the subclass's load finds gridView and the loading views already
		// set.
		startLoad();
		return fragmentView;
	}
	protected abstract void initData();

	protected abstract void startLoad();

	protected abstract int getResourceItemId();

	protected abstract FileCategory getCategory();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Held as the Context for FileCategoryHelper and for subclass queries. getActivity is
		// non-null here because onCreate runs while the fragment is attached.
		this.context = getActivity();
		viewHub = new FileViewHub(this);
		eventBus = EventBus.getDefault();
		fileCategoryHelper = new FileCategoryHelper(context);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

}
