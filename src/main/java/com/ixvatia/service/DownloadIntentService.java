/*
 * Runs each download on the IntentService worker thread, one request at a time, and writes the
 * file into Constant.APPFOLDER. After the copy completes, the file is opened through
 * IntentBuilder.viewFile. Any IOException is printed and nothing is opened.
 */
package com.ixvatia.service;

import android.app.IntentService;
import android.content.Intent;
import android.net.Uri;

import com.ixvatia.tools.Constant;
import com.ixvatia.tools.IntentBuilder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads the update at the "url" extra into the app folder, then opens the installer on it.
 */
public class DownloadIntentService extends IntentService {

	public DownloadIntentService() {
		super("DownloadIntentService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		String url = intent.getStringExtra("url");
		File dir = new File(Constant.APPFOLDER);
		dir.mkdirs();
		// The name is the URL's last path segment, so a URL ending in /a/b.apk saves as b.apk. A
		// later download with the same name overwrites it.
		File file = new File(dir, Uri.parse(url).getLastPathSegment());
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(Constant.REQUEST_DATA_TIMEOUT);
			conn.setReadTimeout(Constant.REQUEST_DATA_TIMEOUT);
			// try-with-resources closes both streams before disconnect runs in the finally block.
			try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(file)) {
				byte[] buf = new byte[8192];
				int n;
				while ((n = in.read(buf)) != -1) {
					out.write(buf, 0, n);
				}
			} finally {
				conn.disconnect();
			}
			IntentBuilder.viewFile(this, file.getAbsolutePath());
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
