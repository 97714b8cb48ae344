package com.ixvatia.tools;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.io.File;

public class IntentBuilder {

	/** Opens the file in the app for its mime type (the installer for an apk). */
	public static void viewFile(Context context, String path) {
		String mime = MimeUtils.guessMimeTypeFromExtension(Utils.getExtension(path));
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(new File(path)), mime != null ? mime : "*/*");
		// Needed when context is not an Activity, for example the application.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	public static void openApp(Context context, String packageName) {
		Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
		// This is null when the package is not installed or has no launcher activity; then nothing
		// starts.
		if (intent != null) {
			context.startActivity(intent);
		}
	}
}
