/*
 * Sends form posts over HttpURLConnection through one shared instance and returns the whole reply
 * as a UTF-8 string.
 */
package com.ixvatia.tools;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

public class MoboHttpClient {
	private static final MoboHttpClient INSTANCE = new MoboHttpClient();

	public static MoboHttpClient getInstance() {
		return INSTANCE;
	}

	/** Posts the fields (null values left out) form-encoded in UTF-8; returns the reply body. */
	public String executePostHttp(String url, HashMap<String, String> params) throws IOException {
		StringBuilder form = new StringBuilder();
		// HashMap iteration decides the field order, which may differ from insertion order; for
		// example {q="a b", x=null} sends q=a+b.
		for (Map.Entry<String, String> e : params.entrySet()) {
			if (e.getValue() != null) {
				form.append(form.length() > 0 ? "&" : "").append(URLEncoder.encode(e.getKey(), "UTF-8"))
						.append('=').append(URLEncoder.encode(e.getValue(), "UTF-8"));
			}
		}
		byte[] body = form.toString().getBytes("UTF-8");
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			conn.setConnectTimeout(Constant.REQUEST_DATA_TIMEOUT);
			conn.setReadTimeout(Constant.REQUEST_DATA_TIMEOUT);
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			// The exact byte count goes out as Content-Length, and the body is streamed rather
			// than buffered.
			conn.setFixedLengthStreamingMode(body.length);
			OutputStream out = conn.getOutputStream();
			out.write(body);
			out.close();
			// An error status such as 404 makes getInputStream throw IOException, so the caller
			// gets no reply body in that case.
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream reply = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			for (int n; (n = in.read(buf)) != -1;) {
				reply.write(buf, 0, n);
			}
			in.close();
			return reply.toString("UTF-8");
		} finally {
			// Runs both on success and on any IOException, releasing the connection either way.
			conn.disconnect();
		}
	}
}
