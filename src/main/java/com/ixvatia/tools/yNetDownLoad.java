/*
 * Loads file icons and thumbnails into ImageViews off the UI thread, through a single enum
 * instance. addTask first looks up the file path in the shared drawable cache. On a miss it
 * cancels any older load bound to the same view, then sets a placeholder AsyncDrawable that points
 * back to a new BitmapWorkerTask, and runs that task on a fixed thread pool. The worker waits
 * while work is paused, then picks a drawable by file category or MIME type and caches it. Back on
 * the UI thread the result is applied only if the view still points to that same worker.
 * setPauseWork and setExitTasksEarly share one lock to hold back or release waiting workers.
 */
package com.ixvatia.tools;

import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.BaseColumns;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.SparseArray;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout.LayoutParams;

import com.ixvatia.IxvaTiaApplication;
import com.ixvatia.R;
import com.ixvatia.fragment.adapter.FileCategory;
import com.ixvatia.obj.FileInfo;

import java.lang.ref.SoftReference;
import java.lang.ref.WeakReference;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * 媒体库加载任务
 */
public enum yNetDownLoad {
	/**
	 * The constructor reads IxvaTiaApplication.mContext, so that context must be set before
	 * INSTANCE is first touched.
	 */
	INSTANCE;

	private static final String LOG = "NetDownload";

	private final static int MICRO_KIND = 3;
	private Context mContext;
	/**
	 * Guarded by mPauseWorkLock. Workers block in doInBackground while it is true.
	 */
	protected boolean mPauseWork = false;

	// 同步锁对象
	private final Object mPauseWorkLock = new Object();

	public boolean isExitApp = true;

	/**
	 * Placeholder bitmaps keyed by resource id. They are held softly, so memory pressure can
	 * reclaim them, and addTask decodes them again when that happens.
	 */
	private SparseArray<SoftReference<Bitmap>> defaultBitmap = new SparseArray<SoftReference<Bitmap>>();

	/** This Executor can be used to execute tasks concurrently in parallel. */
	public static final Executor DUAL_THREAD_EXECUTOR = Executors
			.newFixedThreadPool(Runtime.getRuntime().availableProcessors());

	protected Resources mResources;

	/**
	 * When true, workers skip loading and their results are not applied to views.
	 */
	private boolean mExitTasksEarly = false;

	private yNetDownLoad() {
		mResources = IxvaTiaApplication.mContext.getResources();
		mContext = IxvaTiaApplication.mContext;
	}

	/**
	 * 开启程序时执行
	 */
	public void startDownLoadThread() {
		// The flag goes from true to false only once, and only here.
		if (!isExitApp)
			return;

		isExitApp = false;
	}

	/**
	 * 结束程序时执行
	 */
	public void endDownLoadThread() {
	}

	public void setExitTasksEarly(boolean exitTasksEarly) {
		mExitTasksEarly = exitTasksEarly;
		// Clearing the pause also wakes any waiting workers, so they move on and see the exit
		// flag.
		setPauseWork(false);
	}

	public void setPauseWork(boolean pauseWork) {
		synchronized (mPauseWorkLock) {
			mPauseWork = pauseWork;
			if (!mPauseWork) {
				// Only resuming notifies, since waiters loop on the flag and need waking only when
				// it turns false. notifyAll wakes every worker blocked on the lock.
				mPauseWorkLock.notifyAll();
			}
		}
	}

	/**
	 * Carries a result to setImageDrawable. The task field is filled only for worker results, not
	 * for cache hits or placeholders.
	 */
	public static class FileInfo2Drawable {
		public Drawable drawable;
		public FileInfo info;
		public yTask task;
	}

	private Drawable getApkDrawable(FileInfo info) {

		Drawable drawable = null;
		// Uses an installed app's icon through PackageManager when appInfo is set. Otherwise Utils
		// reads the icon out of the APK at filePath. Either way the result may be null.
		if (info.appInfo != null) {
			drawable = info.appInfo.loadIcon(mContext.getPackageManager());
			if(drawable == null)
				drawable = null;
		} else {
			drawable = Utils.getApkIcon(mContext, info.filePath);
			if(drawable == null)
				drawable = null;
		}

		return drawable;
	}

	private Drawable getPictureDrawable(FileInfo info) {

		// A dbId of 0 means no lookup yet, and the id found is stored back into info. getDbId also
		// returns 0 when there is no match, so a file missing from the media store is queried
		// again on every load.
		if(info.dbId == 0)
			info.dbId = getDbId(info.filePath,false);
		
		Bitmap bitmap = getImageThumbnail(info.dbId);
		// Without a media-store thumbnail, the file itself is decoded through Utils.
		if (bitmap == null) {
			bitmap = Utils.decodeSampledBitmapFromResource(info.filePath, 200,
					150);
		}
		if(bitmap == null)
			return null;
		
		return new BitmapDrawable(bitmap);
	}

	private Drawable getVideoDrawable(FileInfo info) {

        if(info.dbId == 0)
            info.dbId = getDbId(info.filePath,true);
		Bitmap bitmap = getVideoThumbnail(info.dbId);

		if (bitmap == null) {
			// Falls back to extracting a frame from the video file itself.
			bitmap = ThumbnailUtils.createVideoThumbnail(info.filePath,
					MICRO_KIND);
		}
		
		if(bitmap == null)
			return null;
		
		return new BitmapDrawable(bitmap);
	}

	private Drawable getIconDrawable(FileInfo info) {

		Drawable drawable = null;
		// FileDir and Music get bundled icons, Albums and Picture get image thumbnails, and Other
		// is dispatched by MIME type. Any other category yields null, which setImageDrawable1
		// shows as the unknown-file icon.
		switch (info.fileType) {
		case FileDir:
			drawable = mResources.getDrawable(R.drawable.ixvatia_file_ic_file);
			break;
		case Albums:
			drawable = getPictureDrawable(info);
			break;
		case Apk:
			drawable = getApkDrawable(info);
			break;
		case Music:
			drawable = mResources.getDrawable(R.drawable.ixvatia_music_icon);
			break;
		case Picture:
			drawable = getPictureDrawable(info);
			break;
		case Video:
			drawable = getVideoDrawable(info);
			break;
		case Other:
			String mime = info.mime;
			if (!TextUtils.isEmpty(mime)) {
				// The exact APK type is tested first and the substring tests run in order. So
				// "video/mp4" gets a video thumbnail, "application/pdf" gets the document icon,
				// and "application/zip" falls through to unknown.
				if (mime.equals("application/vnd.android.package-archive")) {
					drawable = getApkDrawable(info);
				} else if (mime.contains("audio")) {
					drawable = mResources.getDrawable(R.drawable.ixvatia_music_icon);
				} else if (mime.contains("image")) {
					drawable = getPictureDrawable(info);
				} else if (mime.contains("video")) {
					drawable = getVideoDrawable(info);
				} else if (mime.contains("text")
						|| mime.contains("pdf")
						|| mime.contains("application/msword")
						|| mime.contains("application/vnd.openxmlformats-officedocument.wordprocessingml")) {
					drawable = mResources.getDrawable(R.drawable.ixvatia_file_ic_doc);
				} else {
					drawable = mResources.getDrawable(R.drawable.ixvatia_file_ic_unknown);
				}
			} else {
				//如果mime为空，文件unknown
				drawable = mResources.getDrawable(R.drawable.ixvatia_file_ic_unknown);
			}
			break;
		default:
			drawable = null;
			break;
		}

		return drawable;
	}

	/**
	 * 根据本地文件路径得到在本地Media库的id
	 * 
	 * @param filePath
	 * @param isVideo
	 * @return
	 */
	public long getDbId(String filePath, boolean isVideo) {
		// Returns 0 when the resolver gives no cursor or no row matches. Only the first matching
		// row's _ID is read.
		long id = 0;
		Uri contentUri = null;
		if (isVideo) {
			contentUri = MediaStore.Video.Media.getContentUri("external");
		} else {
			contentUri = MediaStore.Images.Media.getContentUri("external");
		}

		// Image and video tables share the DATA column from MediaColumns, so the video constant
		// serves for either table.
		String where = MediaStore.Video.Media.DATA + "=?";
		String[] selectionArgs = { filePath };
		String[] projection = new String[] { BaseColumns._ID,
				MediaStore.Video.Media.DATA };

		Cursor ret = mContext.getContentResolver().query(contentUri, projection,
				where, selectionArgs, null);

		if (ret == null) {
			id = 0;
		} else {
			if (ret.moveToNext())
				id = ret.getLong(0);

			ret.close();
		}

		return id;
	}

	/**
	 * 得到图片的内部缩略图
	 * 
	 * @param dbid
	 * @return
	 */
	private Bitmap getImageThumbnail(long dbid) {
		// MICRO_KIND is passed as the thumbnail kind. A null result sends the caller to its own
		// fallback.
		return MediaStore.Images.Thumbnails.getThumbnail(
				mContext.getContentResolver(), dbid, MICRO_KIND, null);
	}

	/**
	 * 得到视频的内部缩略图
	 * 
	 * @param dbid
	 * @return
	 */
	private Bitmap getVideoThumbnail(long dbid) {
		return MediaStore.Video.Thumbnails.getThumbnail(
				mContext.getContentResolver(), dbid, MICRO_KIND, null);
	}

	/**
	 * A view is linked to a worker only while its current drawable is an AsyncDrawable. Any other
	 * drawable, or a worker that has been collected, gives null.
	 */
	private BitmapWorkerTask getBitmapWorkerTask(ImageView imageView) {
		if (imageView != null) {
			final Drawable drawable = imageView.getDrawable();
			if (drawable instanceof AsyncDrawable) {
				final AsyncDrawable asyncDrawable = (AsyncDrawable) drawable;
				return asyncDrawable.getBitmapWorkerTask();
			}
		}

		return null;
	}

	private void setImageDrawable(yTask task, FileInfo2Drawable f2d) {
		ImageView imageView = task.imgIcon;
		// Only Music files get their layout reset, and only when the task sets needLayout.
		if (task.needLayout) {
			if (f2d.info.fileType == FileCategory.Music) {
				resetLayout(imageView);
			}
		}
		setImageDrawable1(imageView, f2d);
	}

	private void setApkLayout(ImageView imageView) {
		// Each layout helper casts the params to LinearLayout.LayoutParams, so the ImageView must
		// sit inside a LinearLayout.
		LayoutParams params = (LayoutParams) imageView.getLayoutParams();
		params.width = LayoutParams.WRAP_CONTENT;
		params.height = LayoutParams.WRAP_CONTENT;
		imageView.setPadding(0, 0, 0, 0);
		int imgSize = (int) (mResources
				.getDimension(R.dimen.ixvatia_files_pic_width));
		imageView.setMaxWidth(imgSize);
		imageView.setMaxHeight(imgSize);
		imageView.setScaleType(ScaleType.FIT_CENTER);
		imageView.setBackgroundResource(0);
		imageView.setLayoutParams(params);
	}

	/**
	 * Gives a fixed square size and padding, so the video frame background shows around the
	 * thumbnail.
	 */
	private void setVideoLayout(ImageView imageView) {
		LayoutParams params = (LayoutParams) imageView.getLayoutParams();
		int imgSize = (int) (mResources
				.getDimension(R.dimen.ixvatia_files_video_width));
		params.width = imgSize;
		params.height = imgSize;
		int padding_left = (int) (mResources
				.getDimension(R.dimen.ixvatia_files_video_padding_left));
		int padding_top = (int) (mResources
				.getDimension(R.dimen.ixvatia_files_video_padding_top));
		imageView.setPadding(padding_left, padding_top, padding_left,
				padding_top);
		imageView.setScaleType(ScaleType.FIT_CENTER);
		imageView.setBackgroundResource(R.drawable.ixvatia_file_ic_video);
		imageView.setLayoutParams(params);
	}

	private void setImageLayout(ImageView imageView) {
		LayoutParams params = (LayoutParams) imageView.getLayoutParams();
		int imgSize = (int) (mResources
				.getDimension(R.dimen.ixvatia_files_pic_width));
		int imgpadding = (int) (mResources
				.getDimension(R.dimen.ixvatia_files_pic_padding));

		params.width = imgSize;
		params.height = imgSize;
		imageView.setPadding(imgpadding, imgpadding, imgpadding, imgpadding);
		// CENTER_CROP fills the square, and the picture frame background shows through the
		// padding.
		imageView.setScaleType(ScaleType.CENTER_CROP);
		imageView.setBackgroundResource(R.drawable.ixvatia_pic_frame);
		imageView.setLayoutParams(params);
	}

	/**
	 * Undoes the fixed size, padding and background that the other layout helpers set.
	 */
	private void resetLayout(ImageView imageView) {
		LayoutParams params = (LayoutParams) imageView.getLayoutParams();
		params.width = LayoutParams.WRAP_CONTENT;
		params.height = LayoutParams.WRAP_CONTENT;
		imageView.setPadding(0, 0, 0, 0);
		imageView.setBackgroundResource(0);
		imageView.setLayoutParams(params);
	}

	private void setImageDrawable1(ImageView imageView, FileInfo2Drawable f2d) {
		// A null drawable means loading failed or the category had no icon, so the unknown-file
		// icon is shown instead.
		if (f2d.drawable == null) {
			imageView.setImageResource(R.drawable.ixvatia_file_ic_unknown);
		} else {
			imageView.setImageDrawable(f2d.drawable);
		}
	}

	/**
	 * 在开启新线程加载之前，判断是否现在的线程可取消
	 * 
	 * @param data
	 * @param imageView
	 * @return
	 */
	public boolean cancelPotentialWork(Object data, ImageView imageView) {
		final BitmapWorkerTask bitmapWorkerTask = getBitmapWorkerTask(imageView);
		if (bitmapWorkerTask != null) {
			final Object bitmapData = bitmapWorkerTask.data;
			// For example, a recycled row still loading "/a.jpg" that is now asked for "/b.jpg"
			// cancels the old worker. Asked for "/a.jpg" again, it keeps the running worker and
			// starts none.
			if (bitmapData == null || !bitmapData.equals(data)) {
				bitmapWorkerTask.cancel(true);
			} else {
				// 同一个线程，之前没有完成，重复等待，不是新开线程
				return false;
			}
		}

		// No task associated with the ImageView, or an existing task was
		// cancelled
		return true;
	}

	public void addTask(yTask task, int defaultImageResId) {
		// A null request or path, or a placeholder id of -1, does nothing.
		if (task == null || task.info == null || task.info.filePath == null
				|| defaultImageResId == -1)
			return;

		Drawable drawable = yImageCache.sTempHardBitmapCache.get(task.info.filePath);
		FileInfo2Drawable f2d = new FileInfo2Drawable();
		// A cache hit is applied right away without a worker. It also replaces any AsyncDrawable
		// on the view, so an older worker's result is then discarded in onPostExecute.
		if (drawable != null) {
			f2d.info = task.info;
			f2d.drawable = drawable;
			setImageDrawable(task,f2d);
		} else if (cancelPotentialWork(task.info.filePath, task.imgIcon)) {
				final BitmapWorkerTask workerTask = new BitmapWorkerTask(task.imgIcon);
				workerTask.data = task.info.filePath;

				// The placeholder is decoded when it was never loaded or its soft reference was
				// cleared.
				SoftReference<Bitmap> sr = defaultBitmap.get(defaultImageResId);
				if (null == sr) {
					Bitmap db = BitmapFactory.decodeResource(mResources, defaultImageResId);
					sr = new SoftReference<Bitmap>(db);
					defaultBitmap.put(defaultImageResId, sr);
				} else if (sr.get() == null) {
					Bitmap db = BitmapFactory.decodeResource(mResources, defaultImageResId);
					sr = new SoftReference<Bitmap>(db);
					defaultBitmap.put(defaultImageResId, sr);
				}
				Bitmap db = defaultBitmap.get(defaultImageResId).get();

				// The placeholder goes onto the view before the worker starts, so the worker's
				// getAttachedImageView finds itself there.
				final AsyncDrawable asyncDrawable = new AsyncDrawable(mResources, db, workerTask);
				f2d.info = task.info;
				f2d.drawable = asyncDrawable;
				setImageDrawable(task, f2d);

				// The shared pool is sized to the processor count, so loads run in parallel
				// instead of on AsyncTask's serial executor.
				workerTask.executeOnExecutor(DUAL_THREAD_EXECUTOR, task);
		}
	}

	private class BitmapWorkerTask extends AsyncTask<Object, Void, FileInfo2Drawable> {
		/**
		 * The file path being loaded, which cancelPotentialWork compares against new requests.
		 */
		private Object data;
		/**
		 * Held weakly, so a pending load does not keep a discarded view alive.
		 */
		private final WeakReference<ImageView> imageViewReference;

		public BitmapWorkerTask(ImageView imageView) {
			imageViewReference = new WeakReference<ImageView>(imageView);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected FileInfo2Drawable doInBackground(Object... params) {

			Drawable drawable = null;
			synchronized (mPauseWorkLock) {
				// cancel(true) interrupts the thread, which ends wait with an
				// InterruptedException. The loop then sees isCancelled and exits.
				while (mPauseWork && !isCancelled()) {
					try {
						mPauseWorkLock.wait();
					} catch (InterruptedException e) {
					}
				}
			}

			yTask task = (yTask) params[0];

			// Loading is skipped when the worker was cancelled, its view now belongs to another
			// worker, or the loader is exiting early.
			if (task != null && !isCancelled() && getAttachedImageView() != null
					&& !mExitTasksEarly) {
				try {
					// Any Throwable thrown while loading, such as an OutOfMemoryError during
					// decoding, leaves drawable null.
					drawable = getIconDrawable(task.info);
				} catch (Throwable e) {
				}
			}

			// Only successful loads are cached, so a failed file is tried again on its next
			// addTask.
			if (drawable != null) {
				yImageCache.addBitmapToCache(task.info.filePath, drawable);
			}

			FileInfo2Drawable ret = new FileInfo2Drawable();
			ret.info = task.info;
			ret.drawable = drawable;
			// The task rides along so setImageDrawable can apply its layout flag on the UI thread.
			ret.task = task;

			return ret;
		}

		/**
		 * 回到UI界面执行post操作
		 */
		@Override
		protected void onPostExecute(FileInfo2Drawable value) {
			// Results are dropped when the worker was cancelled or exit is requested.
			// getAttachedImageView also keeps a recycled view from getting another file's icon.
			if (isCancelled() || mExitTasksEarly) {
				value = null;
			}

			final ImageView imageView = getAttachedImageView();
			if (value != null && imageView != null) {
				setImageDrawable(value.task, value);
			}
		}

		@Override
		protected void onCancelled(FileInfo2Drawable value) {
			super.onCancelled(value);
			synchronized (mPauseWorkLock) {
				// Wakes every worker blocked on the pause lock, and each one checks its own state
				// again.
				mPauseWorkLock.notifyAll();
			}
		}

		/**
		 * Returns the ImageView associated with this task as long as the
		 * ImageView's task still points to this task as well. Returns null
		 * otherwise.
		 */
		private ImageView getAttachedImageView() {
			// Returns null when the view was collected or its drawable now points to a different
			// worker.
			final ImageView imageView = imageViewReference.get();
			final BitmapWorkerTask bitmapWorkerTask = getBitmapWorkerTask(imageView);

			if (this == bitmapWorkerTask) {
				return imageView;
			}

			return null;
		}
	}

	/**
	 * Draws the placeholder bitmap while its worker loads. It holds the worker only weakly, so it
	 * does not keep the worker alive.
	 */
	private static class AsyncDrawable extends BitmapDrawable {
		private final WeakReference<BitmapWorkerTask> bitmapWorkerTaskReference;

		public AsyncDrawable(Resources res, Bitmap bitmap,
				BitmapWorkerTask bitmapWorkerTask) {
			super(res, bitmap);
			bitmapWorkerTaskReference = new WeakReference<BitmapWorkerTask>(
					bitmapWorkerTask);
		}

		public BitmapWorkerTask getBitmapWorkerTask() {
			return bitmapWorkerTaskReference.get();
		}
	}
	
}
