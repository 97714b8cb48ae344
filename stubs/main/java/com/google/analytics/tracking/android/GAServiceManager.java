// A plain stand-in for an analytics service (Google Analytics v3): nothing leaves the device, hits are only logged.
package com.google.analytics.tracking.android;

public class GAServiceManager {
	private static final GAServiceManager INSTANCE = new GAServiceManager();

	public static GAServiceManager getInstance() {
		return INSTANCE;
	}

	public void setLocalDispatchPeriod(int seconds) {
		// nothing is queued for dispatch here (no network), so the period has no effect
	}
}
