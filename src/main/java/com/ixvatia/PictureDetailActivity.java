/*
 * Shows a swipeable full-screen gallery of the picture records passed in through the launching
 * Intent, with a page counter, a delete action and a set-as-wallpaper action. The Intent's list
 * becomes mImageList, and the activity and DetailPagerAdapter share that one list object, so
 * removals in onResume or in the delete dialog shrink the pager after notifyDataSetChanged.
 * mPosition follows the selected page through the page-change listener and is clamped after each
 * removal, becoming -1 once the list is empty. Tapping a photo toggles the title and bottom bars,
 * and wallpaper setting runs in WallPaperSetAsyncService, which reports back through the callback
 * methods at the end.
 */
package com.ixvatia;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.ixvatia.analysis.umeng.UMengAnalysisUtil;
import com.ixvatia.db.ShareFileHistroyObj;
import com.ixvatia.service.WallPaperSetAsyncService;
import com.ixvatia.tools.FileManagerImageLoader;
import com.ixvatia.tools.Utils;
import com.ixvatia.view.CustomDialog;
import com.ixvatia.view.PhotoView;
import com.ixvatia.view.PhotoViewAttacher;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class PictureDetailActivity extends Activity implements
		View.OnClickListener,WallPaperSetAsyncService.SetWallpaperCallback {

	private ViewPager mPager;
	/**
	 * Same list object the pager adapter reads, so edits here change the pages once
	 * notifyDataSetChanged runs.
	 */
	private ArrayList<ShareFileHistroyObj> mImageList;

	/**
	 * Index of the shown page; it is -1 after the last item has been removed.
	 */
	private int mPosition;
	/**
	 * True while the title and bottom bars are hidden; hideView and showView keep it in step with
	 * the views.
	 */
	private boolean hideView = true;
	private TextView mPagerTitle;
	private View mSetWallPaperBtn;
	private ImageButton mDeleteBtn;
	/**
	 * Read from the Intent extra "type", default 1; only type 0 makes delete remove the file
	 * itself from storage.
	 */
	private int mType = 1;
	private View mPagerTitleLayout;
	private View mBottomLayout;
	private DetailPagerAdapter mPagerAdapter;
	private ProgressDialog mProgressDialog;
	private View picBackView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.layout_picture_detail);
		findView();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Binds the views, starts with the bars hidden and wires the click and page listeners. It
	 * loads the Intent data last because setTitle needs mPagerTitle to be bound.
	 */
	private void findView() {
		mPager = (ViewPager) findViewById(R.id.pager);
		mSetWallPaperBtn = findViewById(R.id.file_setwall_relativeLayout);
		mDeleteBtn = (ImageButton) findViewById(R.id.pic_detail_delete_btn);
		mPagerTitle = (TextView) findViewById(R.id.pager_title_tv);
		mPagerTitleLayout = findViewById(R.id.pager_title_layout);
		mBottomLayout = findViewById(R.id.pic_bottom_layout);
		picBackView = findViewById(R.id.pic_detail_title_back_layout);
		hideView();
		// Keeps one page on each side of the current one built, so a swipe to a neighbour finds it
		// already loading.
		mPager.setOffscreenPageLimit(1);
		mSetWallPaperBtn.setOnClickListener(this);
		mDeleteBtn.setOnClickListener(this);
		picBackView.setOnClickListener(this);
		mPager.setOnPageChangeListener(onPageChangeListener);
		initData();
	}

	private void hideView() {
		hideView = true;
		mBottomLayout.setVisibility(View.GONE);
		mPagerTitleLayout.setVisibility(View.GONE);
	}

	private void showView() {
		hideView = false;
		mBottomLayout.setVisibility(View.VISIBLE);
		mPagerTitleLayout.setVisibility(View.VISIBLE);
	}

	@Override
	protected void onResume() {
		super.onResume();
		UMengAnalysisUtil.getInstance().onResume();
		// Drops entries whose file no longer exists, for example when it was removed elsewhere
		// while this screen was paused, then keeps mPosition in the shorter list and redraws the
		// counter.
		if (mImageList != null) {
			ArrayList<ShareFileHistroyObj> saveInfos = new ArrayList<ShareFileHistroyObj>();
			int length = mImageList.size();
			for (int i = 0; i < length; i++) {
				ShareFileHistroyObj mediaFileInfo = mImageList.get(i);
				File file = new File(mediaFileInfo.getPath());
				if (file.exists()) {
					saveInfos.add(mediaFileInfo);
				}
			}
			mImageList.clear();
			mImageList.addAll(saveInfos);
			if (mPagerAdapter != null) {
				mPagerAdapter.notifyDataSetChanged();
				if (mPosition >= mImageList.size())
					mPosition = mImageList.size() - 1;
				setTitle();
			}
		}
	}
	@Override
	protected void onPause() {
		super.onPause();
		UMengAnalysisUtil.getInstance().onPause();
	}

	/**
	 * When the list extra is missing or empty, no adapter is set and mPagerAdapter stays null, so
	 * the null check in onResume skips the refresh.
	 */
	private void initData() {
		Intent intent = getIntent();
		mType = intent.getIntExtra("type", 1);
		mPosition = intent.getIntExtra("position", 0);
		mImageList = intent.getParcelableArrayListExtra("imageList");
		if (mImageList != null && mImageList.size() > 0) {
			mPagerAdapter = new DetailPagerAdapter(this, mImageList);
			mPager.setAdapter(mPagerAdapter);
			// Opens on the page given by the "position" extra, default 0.
			mPager.setCurrentItem(mPosition);
			setTitle();
		}
	}

	private ViewPager.OnPageChangeListener onPageChangeListener = new ViewPager.OnPageChangeListener() {

		@Override
		public void onPageSelected(int position) {
			// Keeps mPosition in step with swipes; the delete and wallpaper actions read it.
			mPosition = position;
			setTitle();
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

		}

		@Override
		public void onPageScrollStateChanged(int state) {
		}

	};

	/**
	 * Shows the one-based page over the count: mPosition 2 in a list of 5 shows "3/5", and an
	 * emptied list with mPosition -1 shows "0/0".
	 */
	private void setTitle() {
		mPagerTitle.setText(String.format("%d/%d",
				(mPosition + 1),
				mImageList.size()));
	}

	/**
	 * Builds and shows the progress dialog on first use, with an indeterminate spinner and the
	 * loading layout as its content. Later calls only re-show the same instance.
	 */
	protected void showWaitDialog(boolean cancelable) {
		if (mProgressDialog == null) {
			mProgressDialog = ProgressDialog.show(this, "Loading...","Please wait...", true, cancelable);
			mProgressDialog.setCanceledOnTouchOutside(false);
			mProgressDialog.setContentView(R.layout.mobogenie_loading);
			mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {

				}
			});
		} else {
			mProgressDialog.show();
		}
	}

	/**
	 * Swallows any exception from dismiss, so callers can run it whether or not the dialog is
	 * showing.
	 */
	protected void dismissDialog() {
		try {
			if (mProgressDialog != null)
				mProgressDialog.dismiss();
		} catch (Exception e) {
		}
	}

	/**
	 * Asks before deleting the current picture. On yes it drops the entry and sends the record's
	 * id in a "remove_image" local broadcast. It also asks for a media rescan of the path and
	 * finishes the screen once nothing is left.
	 */
	protected void showDeleteDialog() {
		CustomDialog.Builder builder = new CustomDialog.Builder(this);
		builder.setTitle("IxvaTia");
		builder.setMessage(R.string.file_delete_confirm);
		builder.setNegativeButton(R.string.no,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				// Bounds check on mPosition, which is -1 once the list is empty.
				if (mImageList != null && mPosition >= 0
						&& mPosition < mImageList.size()) {
					ShareFileHistroyObj image = mImageList.get(mPosition);
					// Only type 0 deletes the file from storage; for other types the entry leaves
					// this list and the broadcast goes out, but the file stays.
					if (mType == 0) {
						File tempFile = new File(image.getPath());
						if (tempFile.exists()) {
							tempFile.delete();
						}
					}
					//通知刷新历史
					Intent intent = new Intent("remove_image");
					intent.putExtra("remove_id", image.get_id());
					LocalBroadcastManager.getInstance(PictureDetailActivity.this).sendBroadcast(intent);
					//刷新媒体扫描库
					Utils.notifyFileSystemChanged(PictureDetailActivity.this, image.getPath());
					// Removal happens after the broadcast and media rescan because both still read
					// image's id and path.
					mImageList.remove(mPosition);
					// Clamps to the new last index: deleting index 2 of 3 moves mPosition to 1,
					// and deleting the only picture gives -1.
					if (mPosition >= mImageList.size())
						mPosition = mImageList.size() - 1;
					mPagerAdapter.notifyDataSetChanged();
					setTitle();
					if(mImageList.size() == 0){
						finish();
					}
				}
			}
		});

		builder.create().show();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.pic_detail_title_back_layout: {
			finish();
		}
			break;

		case R.id.pic_detail_delete_btn: {
			showDeleteDialog();
			break;
		}
		case R.id.file_setwall_relativeLayout: {
			// Ignores taps while no valid page is selected, for example after the list has
			// emptied.
			if (mPosition == -1 || mPosition >= mImageList.size()
					|| mPosition < 0) {
				return;
			}
			// The dialog stays up until onWallpaperSetComplete or one of the failure paths below
			// dismisses it.
			showWaitDialog(true);
			ShareFileHistroyObj image = mImageList.get(mPosition);
			FileInputStream fis = null;
			try {
				// Opening the stream makes a missing file throw FileNotFoundException, so the
				// dialog is dismissed and no task starts; the stream is otherwise only closed.
				fis = new FileInputStream(image.getPath());
				Bitmap bitmap = BitmapFactory.decodeFile(image.getPath());
				// Decodes the whole file on the calling thread and hands the bitmap to the async
				// task, which calls back this activity.
				new WallPaperSetAsyncService(this,PictureDetailActivity.this,bitmap).execute();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				dismissDialog();
			} catch (IOException e) {
				e.printStackTrace();
				dismissDialog();
			} finally {
				try {
					if (fis != null)
						fis.close();
				} catch (IOException e) {
					e.printStackTrace();
					dismissDialog();
				}
			}
			break;
		}
		default:
			break;
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Builds one zoomable page per record. It is static, so it reaches the activity only through
	 * the mContext reference it keeps.
	 */
	static class DetailPagerAdapter extends PagerAdapter{

		private List<ShareFileHistroyObj> mImages;
		private PictureDetailActivity mContext;
		private LayoutInflater mInflater;
		private FileManagerImageLoader imageLoader;
		
		public DetailPagerAdapter(PictureDetailActivity context, List<ShareFileHistroyObj> medias) {
			this.mContext = context;
			this.mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			this.mImages = medias;
			// Uses the shared loader singleton, first preparing it with the Application context if
			// none exists yet.
			imageLoader = FileManagerImageLoader.getInstance();
			if (imageLoader == null) {
				FileManagerImageLoader.prepare(context.getApplication());
				imageLoader = FileManagerImageLoader.getInstance();
			}
		}
		
		@Override
		public int getItemPosition(Object object) {
			// Reports every page as gone, so notifyDataSetChanged rebuilds all live pages; without
			// this a deleted picture would stay on screen at its old index.
			return POSITION_NONE;
		}
		@Override
		public int getCount() {
			return mImages != null ? mImages.size() : 0;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == (View) object;
		}
		
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			if (mImages == null || mContext == null)
				return null;
			View convertView = mInflater.inflate(R.layout.item_picture_detail, null, false);
			PhotoView photoView = (PhotoView) convertView.findViewById(R.id.picture_detail_iv);
			final View loadingView = convertView.findViewById(R.id.picture_detail_loading);
			// Taps on any page toggle the bars through the activity's listener.
			photoView.setOnViewTapListener(mContext.onPhotoTap);
			DisplayMetrics dm = new DisplayMetrics();
			Display display = mContext.getWindowManager().getDefaultDisplay();
			display.getMetrics(dm);
			// Queues an asynchronous load into photoView, passing loadingView with it and the
			// screen width in pixels.
			imageLoader.addTask(mImages.get(position), photoView, loadingView, null, dm.widthPixels,0, true);
			((ViewPager)container).addView(convertView, 0);
			return convertView;
		}
		
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			((ViewPager)container).removeView((View) object);
		}
	}
	
	/**
	 * Field the adapter attaches to every page; each tap flips between showView and hideView.
	 */
	protected PhotoViewAttacher.OnViewTapListener onPhotoTap = new PhotoViewAttacher.OnViewTapListener() {
		@Override
		public void onViewTap(View view, float x, float y) {
			if (hideView) {
				showView();
			} else {
				hideView();
			}
		}
	};

	@Override
	public void onWallpaperSetstart() {

	}

	/**
	 * Called by the wallpaper task when it ends; it closes the wait dialog whatever the result.
	 */
	@Override
	public void onWallpaperSetComplete(Boolean result) {
		dismissDialog();
		// The success toast shows only when the wallpaper was set.
		if (result) {
			Toast.makeText(PictureDetailActivity.this,
					getString(R.string.Set_success), Toast.LENGTH_SHORT).show();
		}
	}
}
