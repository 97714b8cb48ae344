package com.ixvatia.tools;

import android.app.Application;
import android.graphics.Bitmap;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;

import com.ixvatia.db.ShareFileHistroyObj;
import com.ixvatia.interfaces.LoadImageCallback;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Decodes pictures of history items on a worker thread and shows them on the main thread.
 */
public class FileManagerImageLoader {
	private static FileManagerImageLoader sInstance;
	private final Handler mHandler;
	/**
	 * A single worker decodes one picture at a time, in the order the tasks were added.
	 */
	private final ExecutorService mExecutor = Executors.newSingleThreadExecutor();

	private FileManagerImageLoader(Application app) {
		// Results are posted to the main looper, so target and loadingView are touched only on the
		// main thread.
		mHandler = new Handler(app.getMainLooper());
	}

	/** Null until prepare. */
	public static FileManagerImageLoader getInstance() {
		return sInstance;
	}

	/**
	 * Synchronized so that two first calls make one instance; later calls keep the first app.
	 */
	public static synchronized void prepare(Application app) {
		if (sInstance == null) {
			sInstance = new FileManagerImageLoader(app);
		}
	}

	/**
	 * Decodes item's picture sampled down to reqWidth x reqHeight (0: any height), sets it on target
	 * and hides loadingView.
	 */
	public void addTask(final ShareFileHistroyObj item, final ImageView target, final View loadingView,
			final LoadImageCallback callback, final int reqWidth, final int reqHeight, boolean fromLocal) {
		if (callback != null) {
			// onStart runs on the caller's thread, before the decode is queued.
			callback.onStart(item, fromLocal);
		}
		mExecutor.execute(new Runnable() {
			@Override
			public void run() {
				final Bitmap bitmap = Utils.decodeSampledBitmapFromResource(item.getPath(), reqWidth, reqHeight);
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						// A failed decode leaves target's old picture in place, but it still hides
						// loadingView and passes null to onFinish.
						if (bitmap != null) {
							target.setImageBitmap(bitmap);
						}
						loadingView.setVisibility(View.GONE);
						if (callback != null) {
							callback.onFinish(item, bitmap);
						}
					}
				});
			}
		});
	}
}
