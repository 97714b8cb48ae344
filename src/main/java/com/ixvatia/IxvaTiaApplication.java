/*
 * Sets up process-wide state when the app starts: version info, a static context, the FinalDb
 * database, the stored user info, the WebView user agent, the folder stored in Constant.APPFOLDER,
 * Google Analytics and the image cache. Other classes read these through the public static fields,
 * so onCreate must have run before them. It also installs a handler that logs a crash of the main
 * thread, relaunches the main screen in a new task and ends the process.
 */
package com.ixvatia;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.webkit.WebView;

import com.ixvatia.bitmapfun.util.ImageFetcher;
import com.ixvatia.obj.MsgUserInfo;
import com.ixvatia.tools.Constant;
import com.ixvatia.tools.CrashHandler;
import com.ixvatia.tools.Utils;
import com.google.analytics.tracking.android.GAServiceManager;
import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.Logger;
import com.google.analytics.tracking.android.Tracker;

import net.tsz.afinal.FinalDb;

public class IxvaTiaApplication extends Application {

	public static Context mContext;

	public static MsgUserInfo info;

	public static int sVersionCode;
	public static String sVersionName;
	public static String sBuildVersion;

	private String UserAgent;

	private Tracker mTracker;

	private GoogleAnalytics mGa;

	/** Held here: the preferences keep their listeners only weakly. */
	private SharedPreferences.OnSharedPreferenceChangeListener mTrackingListener;

	private static final String GA_PROPERTY_ID = "UA-00000000-0";

	/**
	 * Dispatch period in seconds.
	 */
	private static final int GA_DISPATCH_PERIOD = 30;

	/**
	 * Prevent hits from being sent to reports, i.e. during testing.
	 */
	private static final boolean GA_IS_DRY_RUN = false;

	/**
	 * Log Level.
	 */
	private static final Logger.LogLevel GA_LOG_VERBOSITY = Logger.LogLevel.INFO;

	/**
	 * Key for shared preferences.
	 */
	private static final String TRACKING_PREF_KEY = "trackingPreference";

	private static IxvaTiaApplication sContext = null;

	public static FinalDb db;

	public IxvaTiaApplication() {
		// Set in the constructor, before onCreate, so getInstance works as soon as the process
		// creates the application object.
		sContext = this;
	}

	/**
	 * @return the application instance
	 */
	public static IxvaTiaApplication getInstance() {
		return sContext;
	}

	@Override
	public void onCreate() {
		super.onCreate();

		getAppVersionInfo();

		mContext = this;

		db = FinalDb.create(this);

		info = Utils.getUserInfo(this);

		// Creating a throwaway WebView is how the default browser user agent string is obtained;
		// this needs the UI thread, which onCreate runs on.
		this.UserAgent = new WebView(this).getSettings().getUserAgentString();

		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			// External storage is used only when mounted; otherwise the app's private files
			// directory is used. Both values end in a slash, since callers append file names
			// directly.
			Constant.APPFOLDER = Environment.getExternalStorageDirectory()
					+ "/ixvatia/";
		} else {

			Constant.APPFOLDER = getFilesDir().getAbsolutePath() + "/";

		}

		initializeGa();

		ImageFetcher.prepare(this, "ixvatia/imagecache");

		Thread.currentThread().setUncaughtExceptionHandler(
				new Thread.UncaughtExceptionHandler() {
					@Override
					public void uncaughtException(Thread thread, Throwable ex) {
						CrashHandler.getInstance().outputCrashLog(
								IxvaTiaApplication.this, ex);
						ex.printStackTrace();
						// 跳转到程序的被打开页面
						Intent i = new Intent(IxvaTiaApplication.this,
								WIFIMainActivity.class);
						i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						// The new-task flag is needed because the start comes from the application
						// context, not an activity; System.exit then ends the broken process.
						startActivity(i);
						System.exit(0);
					}
				});

	}

	/**
	 * Build out the {@link com.google.analytics.tracking.android.GoogleAnalytics} and
	 * {@link com.google.analytics.tracking.android.Tracker} objects.
	 */
	private void initializeGa() {

				mGa = GoogleAnalytics.getInstance(this);

				mTracker = mGa.getTracker(GA_PROPERTY_ID);

				GAServiceManager.getInstance().setLocalDispatchPeriod(
						GA_DISPATCH_PERIOD);

				mGa.setDryRun(GA_IS_DRY_RUN);

				mGa.getLogger().setLogLevel(GA_LOG_VERBOSITY);

				SharedPreferences userPrefs = PreferenceManager
						.getDefaultSharedPreferences(this);

				userPrefs
						.registerOnSharedPreferenceChangeListener(mTrackingListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
							@Override
							public void onSharedPreferenceChanged(
									SharedPreferences sharedPreferences,
									String key) {

								// Only the tracking preference matters: its boolean sets the
								// Analytics opt-out, with false, meaning tracking stays on, when
								// unset.
								if (key.equals(TRACKING_PREF_KEY)) {
									GoogleAnalytics.getInstance(
											getApplicationContext())
											.setAppOptOut(sharedPreferences
													.getBoolean(key, false));

								}
							}
						});

	}

	/**
	 * On a lookup failure the version fields keep their defaults, 0 and null, and sBuildVersion is
	 * not read either.
	 */
	public void getAppVersionInfo() {
		try {
			PackageInfo info = getPackageManager().getPackageInfo(
					getPackageName(), 0);
			sVersionName = info.versionName;
			sVersionCode = info.versionCode;
			sBuildVersion = getString(R.string.ixvatia_buildnummer);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}

}
