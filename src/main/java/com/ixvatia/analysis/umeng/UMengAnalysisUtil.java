package com.ixvatia.analysis.umeng;

import android.util.Log;

/**
 * The analytics SDK behind this is a service that can't be had here, so each call only logs.
 */
public class UMengAnalysisUtil {
	private static final String TAG = "UMengAnalysis";
	/**
	 * Created eagerly; the Activities call onResume and onPause on it in pairs.
	 */
	private static final UMengAnalysisUtil INSTANCE = new UMengAnalysisUtil();

	public static UMengAnalysisUtil getInstance() {
		return INSTANCE;
	}

	public void onResume() {
		Log.d(TAG, "onResume");
	}

	public void onPause() {
		Log.d(TAG, "onPause");
	}

	public void onAction(String action) {
		Log.d(TAG, "onAction " + action);
	}
}
