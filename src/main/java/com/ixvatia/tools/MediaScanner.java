/*
 * Enum singleton that asks the system media scanner to index a single file path, using the
 * application context read when INSTANCE is created.
 */
package com.ixvatia.tools;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;

import com.ixvatia.IxvaTiaApplication;

public enum MediaScanner {

	INSTANCE;

	private Context mContext = IxvaTiaApplication.mContext;

	public void scannFile(final String url) {
		// A null MIME type lets the scanner infer the type; the completion callback ignores the
		// result.
		MediaScannerConnection.scanFile(mContext, new String[] { url }, null,
				new MediaScannerConnection.OnScanCompletedListener() {

					@Override
					public void onScanCompleted(String path, Uri uri) {

					}
				});
	}

}
