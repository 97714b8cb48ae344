// A plain stand-in for an analytics service (Google Analytics v3): nothing leaves the device, hits are only logged.
package com.google.analytics.tracking.android;

import android.util.Log;

public class Logger {
	public enum LogLevel { VERBOSE, INFO, WARNING, ERROR }

	private LogLevel level = LogLevel.WARNING;

	public void setLogLevel(LogLevel level) {
		this.level = level;
	}

	void info(String msg) {
		if (level.compareTo(LogLevel.INFO) <= 0) {
			Log.i("GAV3", msg);
		}
	}
}
