/*
 * Wraps WallpaperManager.setBitmap in an AsyncTask. The callback hears of the start on the UI
 * thread, the bitmap is applied on a worker thread, and the true or false outcome comes back on
 * the UI thread. Each instance runs once, as AsyncTask allows only one execute.
 */
package com.ixvatia.service;

import android.app.WallpaperManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;

import java.io.IOException;

/**
 * Sets a bitmap as the wallpaper off the UI thread and reports the start and the result.
 */
public class WallPaperSetAsyncService extends AsyncTask<Void, Void, Boolean> {
	public interface SetWallpaperCallback {
		void onWallpaperSetstart();

		void onWallpaperSetComplete(Boolean result);
	}

	private Context mContext;
	private SetWallpaperCallback mCallback;
	private Bitmap mBitmap;

	public WallPaperSetAsyncService(Context context, SetWallpaperCallback callback, Bitmap bitmap) {
		mContext = context;
		mCallback = callback;
		mBitmap = bitmap;
	}

	@Override
	protected void onPreExecute() {
		mCallback.onWallpaperSetstart();
	}

	@Override
	protected Boolean doInBackground(Void... params) {
		try {
			// An IOException from the wallpaper service turns into false rather than escaping the
			// worker thread.
			WallpaperManager.getInstance(mContext).setBitmap(mBitmap);
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}

	@Override
	protected void onPostExecute(Boolean result) {
		mCallback.onWallpaperSetComplete(result);
	}
}
