package com.ixvatia.tools;

import android.os.Environment;

/**
 * External storage root and the app folder on it, both without a trailing separator.
 */
public class Storage {
	public static String DIRECTORY;
	public static String IXVATIA_DIRECTORY;

	static {
		// This sets both fields on first use of the class, even if init is never called.
		init();
	}

	/**
	 * Also run at each app start (ImageFetcher.prepare), as a Robolectric run gives each test its
	 * own storage root while this class stays loaded.
	 */
	public static void init() {
		DIRECTORY = Environment.getExternalStorageDirectory().getAbsolutePath();
		// For example, "/storage/emulated/0" gives "/storage/emulated/0/ixvatia".
		IXVATIA_DIRECTORY = DIRECTORY + "/ixvatia";
	}
}
