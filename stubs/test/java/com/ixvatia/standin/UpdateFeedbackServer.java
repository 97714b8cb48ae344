package com.ixvatia.standin;

import com.alibaba.fastjson.JSON;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.ByteArrayOutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Small working replacement for the app's update and feedback servers, which can't be had here. It
 * serves both on port 80 of this machine; stubs/hosts maps updates.example and
 * server.feedback.example to 127.0.0.1. It holds one release, given when it starts: clientUpdate.htm
 * offers it (code 100) to a posted versionCode that is older, and /download/ serves its file.
 * userFeedback.htm keeps each feedback as a JSON line in the store file (code 100), or answers code 0
 * when the content is empty. The last update form is kept in updateForm.
 */
public class UpdateFeedbackServer {
	public static final int NO_UPDATE = 101;

	private final int mVersionCode;
	private final String mVersionName;
	private final String mNotes;
	private final boolean mForced;
	private final File mApk;
	private final File mStore;
	private HttpServer mServer;
	public volatile Map<String, String> updateForm;

	public UpdateFeedbackServer(int versionCode, String versionName, String notes, boolean forced,
			File apk, File store) {
		mVersionCode = versionCode;
		mVersionName = versionName;
		mNotes = notes;
		mForced = forced;
		mApk = apk;
		mStore = store;
	}

	public UpdateFeedbackServer start() throws IOException {
		mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 80), 0);
		mServer.createContext("/android/clientUpdate.htm", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				Map<String, String> form = updateForm = readForm(exchange);
				Map<String, Object> data = new LinkedHashMap<String, Object>();
				if (parseInt(form.get("versionCode")) < mVersionCode) {
					data.put("code", 100);
					data.put("version", mVersionName);
					data.put("versioncode", mVersionCode);
					data.put("versioname", mVersionName);
					data.put("updatelogs", mNotes);
					data.put("downloadUrl", "http://updates.example/download/" + mApk.getName());
					data.put("size", String.valueOf(mApk.length()));
					data.put("foreupdate", mForced ? 1 : 0);
				} else {
					data.put("code", NO_UPDATE);
				}
				answer(exchange, data);
			}
		});
		mServer.createContext("/download/", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				exchange.getResponseHeaders().set("Content-Type", "application/vnd.android.package-archive");
				send(exchange, Files.readAllBytes(mApk.toPath()));
			}
		});
		mServer.createContext("/android/userFeedback.htm", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				Map<String, String> form = readForm(exchange);
				Map<String, Object> data = new LinkedHashMap<String, Object>();
				String content = form.get("Feedback_content");
				if (content == null || content.trim().length() == 0) {
					data.put("code", 0);
				} else {
					synchronized (UpdateFeedbackServer.this) {
						FileOutputStream out = new FileOutputStream(mStore, true);
						out.write((JSON.toJSONString(form) + "\n").getBytes("UTF-8"));
						out.close();
					}
					data.put("code", 100);
				}
				answer(exchange, data);
			}
		});
		mServer.start();
		return this;
	}

	public void stop() {
		if (mServer != null) {
			mServer.stop(0);
		}
	}

	private static int parseInt(String value) {
		try {
			return Integer.parseInt(value);
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	private static Map<String, String> readForm(HttpExchange exchange) throws IOException {
		InputStream in = exchange.getRequestBody();
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		for (int n; (n = in.read(buffer)) > 0;) {
			body.write(buffer, 0, n);
		}
		Map<String, String> form = new HashMap<String, String>();
		for (String pair : body.toString("UTF-8").split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"),
						URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		}
		return form;
	}

	private static void answer(HttpExchange exchange, Map<String, Object> data) throws IOException {
		Map<String, Object> json = new HashMap<String, Object>();
		json.put("data", data);
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		send(exchange, JSON.toJSONString(json).getBytes("UTF-8"));
	}

	private static void send(HttpExchange exchange, byte[] body) throws IOException {
		exchange.sendResponseHeaders(200, body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}
}
