// A plain stand-in for an analytics service (Google Analytics v3): nothing leaves the device, hits are only logged.
package com.google.analytics.tracking.android;

import android.content.Context;

public class EasyTracker extends Tracker {
	private static EasyTracker instance;

	private EasyTracker(GoogleAnalytics analytics) {
		// The tracking id stays null; the library's EasyTracker reads it from analytics.xml.
		super(null, analytics);
	}

	public static synchronized EasyTracker getInstance(Context context) {
		if (instance == null) {
			instance = new EasyTracker(GoogleAnalytics.getInstance(context));
		}
		return instance;
	}
}
