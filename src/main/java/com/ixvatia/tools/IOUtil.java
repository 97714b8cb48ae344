/*
 * Answers connectivity questions and reports whether external storage is mounted. The type checks
 * read details from a lazily cached ConnectivityManager, while isOnline fetches its own manager.
 * Each query gives false or -1 unless an active network is connected or connecting.
 */
package com.ixvatia.tools;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;

public final class IOUtil {

	private static ConnectivityManager connectivityManager;

	public static boolean isOnline(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = cm.getActiveNetworkInfo();
		return netInfo != null && netInfo.isConnectedOrConnecting();
	}

	/**
	 * Keeps the manager from the first context passed in; later calls reuse it and only re-read
	 * the active network.
	 */
	private static NetworkInfo getNetworInfoInstance(Context context) {
		if (connectivityManager == null) {
			connectivityManager = ((ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE));
		}
		return connectivityManager.getActiveNetworkInfo();
	}

	/**
	 * 是否使用无线WIFI网络
	 */
	public static boolean isWiFiNetworkUsed(Context context) {
		NetworkInfo info = getNetworInfoInstance(context);
		if (isOnline(context)) {
			if (ConnectivityManager.TYPE_WIFI != info.getType())
				return false;
		} else {
			return false;
		}
		return true;
	}

	public static boolean is2GMobileNet(Context context) {
		NetworkInfo info = getNetworInfoInstance(context);
		// Only EDGE on a "MOBILE" network counts here; other 2G subtypes return false.
		if (isOnline(context)
				&& "MOBILE".equals(info.getTypeName())
				&& "EDGE".equals(info.getSubtypeName())) {
			return true;
		}
		return false;
	}

	/**
	 * 使用网络的类型
	 */
	public static int getNetworkType(Context context) {
		NetworkInfo info = getNetworInfoInstance(context);
		if (isOnline(context)) {
			return info.getType();
		} else {
			// -1 marks offline; otherwise the result is a ConnectivityManager TYPE_ constant such
			// as TYPE_WIFI.
			return -1;
		}
	}

	/**
	 * True only for MEDIA_MOUNTED, so a read-only mount gives false.
	 */
	public static boolean IsCanUseSdCard() {
		return Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED);
	}
}
