/*
 * Sends the user to an app's store listing, or opens the lite app when it is already installed.
 * showMobogenie is the channel-aware entry point: it launches the installed package through its
 * explicit main activity and falls back to the package manager's launch intent. When the package
 * is absent it opens the store details page, adding a utm_source referrer if the Play Store
 * package is present and using a plain market URI if not. Each start sets FLAG_ACTIVITY_NEW_TASK,
 * because the context may be the application context rather than an activity.
 */
package com.ixvatia.tools;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.ixvatia.IxvaTiaApplication;

public class GooglePlayUtil {

	public static final String MOBOGENIE_NEW_LITE_PKGNAME = "play.mobogenie.news.market.lite";
	public final static String GOOGLEPLAYAPP = "com.android.vending";
	private static final String MOBOGENIE_MAINACTIVITY = "com.mobogenie.activity.MainActivity";

	/**
	 * Values meant for the channel argument; each one becomes the utm_source inside the store
	 * referrer.
	 */
	public static final String CHANNEL_FROM_HOME_POP_MORE = "home_pop_more";
	public static final String CHANNEL_FROM_HOME_BTN = "home_btn";
	public static final String CHANNEL_FROM_HISTORY_MENU = "history_menu";
	public static final String CHANNEL_FROM_HISTORY_BOTTOM = "history_bottom";
	public static final String CHANNEL_FROM_RECEIVE_BANNER = "receice_banner";
	public static final String CHANNEL_FROM_RECEIVE_SEARCH_DIVICE = "search_divice";
	public static final String CHANNEL_FROM_SEDN_VIEW = "send_view";

	/**
	 * 查找手机上GooglePlay应用
	 */
	public static boolean googlePlayIsInstalled(Context context) {
		PackageInfo packageInfo = null;
		PackageManager pm = context.getPackageManager();
		try {
			// getPackageInfo throws NameNotFoundException when the store package is absent, so a
			// missing store is reported as false instead of escaping as an exception.
			packageInfo = pm.getPackageInfo(GOOGLEPLAYAPP, 0);
		} catch (PackageManager.NameNotFoundException e) {
			packageInfo = null;
			e.printStackTrace();
		}

		if (packageInfo == null) {
			return false;
		} else {
			return true;
		}
	}

	/**
	 * 跳转到GooglePlay
	 */
	public static void startGooglePlay(Context context, String pkgName) {
		String referrer = "market://details?id=" + pkgName;
		try {
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(referrer));
			// The explicit store activity is tried first. If it cannot be started, the catch
			// resends the same market URI with no component so any handler can take it. An
			// exception from that second start is not caught and reaches the caller.
			intent.setClassName("com.android.vending",
					"com.android.vending.AssetBrowserActivity");
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(referrer));
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		}
	}

	/**
	 * 带统计的跳转GooglePlay
	 */
	public static void startGooglePlay(Context context, String pkgName,
			String channel) {
		String referrer = "market://details?id=" + pkgName
				+ "&referrer=utm_source%3D" + channel;
		try {
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(referrer));
			intent.setClassName("com.android.vending",
					"com.android.vending.AssetBrowserActivity");
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		} catch (Exception e) {
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(referrer));
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		}
	}

	/**
	 * No component is set, so the system picks any app that handles market URIs. If none can, the
	 * exception is swallowed and the call does nothing.
	 */
	public static void startMarkets(Context context, final String pname) {
		try {
			String url = "market://details?id=" + pname;
			Intent i = new Intent(Intent.ACTION_VIEW);
			i.setData(Uri.parse(url));
			i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(i);
		} catch (Exception e) {

		}
	}

	/**
	 * 展示Mobogenie
	 */
	public static void showMobogenie(String channel) {
		final Context context = IxvaTiaApplication.getInstance();
		// The installed check comes first, so an existing app is opened rather than its store
		// page.
		if (AppInfoUtil.isAppInstall(MOBOGENIE_NEW_LITE_PKGNAME)) {
			openMobogenie(context);
			return;
		}

		if (googlePlayIsInstalled(context)) {
			startGooglePlay(IxvaTiaApplication.getInstance(),
					MOBOGENIE_NEW_LITE_PKGNAME, channel);
		} else {
			startMarkets(context, MOBOGENIE_NEW_LITE_PKGNAME);
		}
	}

	/**
	 * Targets the named main activity directly. If that start throws, reOpenMobogenie tries the
	 * package's launcher intent instead.
	 */
	private static void openMobogenie(Context context) {
		try {
			Intent intent = new Intent();
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			ComponentName cn = new ComponentName(MOBOGENIE_NEW_LITE_PKGNAME,
					MOBOGENIE_MAINACTIVITY);
			intent.setComponent(cn);
			context.startActivity(intent);
		} catch (Exception exception) {
			reOpenMobogenie(context);
		}
	}

	private static void reOpenMobogenie(Context context) {
		PackageManager packageManager = context.getPackageManager();
		Intent launchIntent = packageManager
				.getLaunchIntentForPackage(MOBOGENIE_NEW_LITE_PKGNAME);
		// getLaunchIntentForPackage returns null when the package has no launcher activity, and in
		// that case nothing is started.
		if (launchIntent != null) {
			try {
				launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				launchIntent.addCategory(Intent.CATEGORY_LAUNCHER);
				context.startActivity(launchIntent);
			} catch (Exception exception) {

			}
		}
	}
}
