// A plain stand-in for an analytics service (Google Analytics v3): nothing leaves the device, hits are only logged.
package com.google.analytics.tracking.android;

import java.util.Map;

public class Tracker {
	private final String trackingId;
	private final GoogleAnalytics analytics;

	Tracker(String trackingId, GoogleAnalytics analytics) {
		this.trackingId = trackingId;
		this.analytics = analytics;
	}

	/** Logs the hit unless the app opted out. */
	public void send(Map<String, String> params) {
		if (!analytics.appOptOut) {
			analytics.getLogger().info((analytics.dryRun ? "dry run hit " : "hit ") + trackingId + " " + params);
		}
	}
}
