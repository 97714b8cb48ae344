package com.ixvatia.bitmapfun.util;

import android.content.Context;
import android.os.Environment;

import com.ixvatia.tools.Storage;

import java.io.File;

public class ImageFetcher {

	/**
	 * Run at app start: re-reads the storage root and makes the image cache folder on it (in the
	 * app's cache folder when no storage is mounted).
	 */
	public static void prepare(Context context, String cacheDirName) {
		// DIRECTORY is read after init, so the folder follows the storage root as it is now.
		Storage.init();
		boolean mounted = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
		// mkdirs also makes missing parents; its false result for a folder that already exists is
		// ignored.
		new File(mounted ? Storage.DIRECTORY : context.getCacheDir().getPath(), cacheDirName).mkdirs();
	}
}
