/*
 * Receiver registered at run time that forwards each package-added or package-replaced broadcast
 * to a Handler.
 */
package com.ixvatia.server;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;

/**
 * Tells a handler (what = 1, obj = the package name) each time a package is installed or replaced.
 */
public class InstallReceiver extends BroadcastReceiver {
	private Handler mHandler;

	public void register(Context context, Handler handler) {
		mHandler = handler;
		IntentFilter filter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
		filter.addAction(Intent.ACTION_PACKAGE_REPLACED);
		// Package broadcasts carry a package: URI, so without this scheme the filter matches
		// nothing.
		filter.addDataScheme("package");
		context.registerReceiver(this, filter);
	}

	public void unregister(Context context) {
		context.unregisterReceiver(this);
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// For a data URI of package:a.b, getSchemeSpecificPart gives a.b.
		mHandler.obtainMessage(1, intent.getData().getSchemeSpecificPart()).sendToTarget();
	}
}
