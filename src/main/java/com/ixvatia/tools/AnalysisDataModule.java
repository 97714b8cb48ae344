/*
 * Gathers device, display and install facts into two string maps, paramsAll and paramsPart, when
 * the single instance is first built from an Activity. The constructor runs initParams: it reads
 * display metrics first, then fills paramsAll, which also settles the install UUID and the MAC
 * address, and finally fills paramsPart from a subset of those values. The install UUID is kept in
 * two places, a file under Constant.APPFOLDER and a value stored through Utils, and whichever one
 * is missing is restored from the other.
 */
package com.ixvatia.tools;

import android.app.Activity;
import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.ixvatia.IxvaTiaApplication;
import com.ixvatia.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.nio.CharBuffer;
import java.util.HashMap;
import java.util.UUID;

/**
 * Collects device and install identifiers into two parameter maps, filled when the module is built.
 */
public class AnalysisDataModule {

	private Activity context;
	private static AnalysisDataModule module;

	private int width;
	private int height;
	private float density;
	private static String deviceId;
	private String androidId;
	private String uuid;
	private String macAddress;
	private String userAgent;
	public HashMap<String, String> paramsAll = new HashMap<String, String>();
	public HashMap<String, String> paramsPart = new HashMap<String, String>();
	String ANDROID = Build.VERSION.RELEASE;
	String BRAND = Build.BRAND;
	String MODEL = Build.MODEL;
	private static String mWebViews;

	private AnalysisDataModule(Activity context) {
		this.context = context;
		initParams();
	}

	/**
	 * Only the first Activity passed is kept. Later calls return the existing instance and ignore
	 * their argument.
	 */
	public static AnalysisDataModule getInstance(Activity context) {
		if (module == null)
			module = new AnalysisDataModule(context);
		return module;
	}

	/**
	 * Returns null until one of the Activity overloads has built the instance.
	 */
	public static AnalysisDataModule getInstance() {
		return module;
	}

	public static AnalysisDataModule getInstance(Activity context, String webview) {
		if (module == null)
			module = new AnalysisDataModule(context);
		// An empty or null webview string leaves any earlier value in place.
		if (!TextUtils.isEmpty(webview))
			mWebViews = webview;
		return module;

	}

	/**
	 * Order matters here: paramsAll reads the density, width and height set by initDisplayInfo,
	 * and paramsPart reads the uuid and macAddress that paramsAll sets.
	 */
	public void initParams() {
		this.initDisplayInfo();
		paramsAll();
		paramsPart();
	}

	// 部分字段
	private void paramsPart() {
		paramsPart.put("phone_app_id", String.valueOf(11));
		paramsPart.put("uuid", uuid);
		paramsPart.put("channel_id", context.getResources().getString(
				R.string.channel_id));
		paramsPart.put("os_version", ANDROID);
		paramsPart.put("mac_addr", macAddress);
		paramsPart.put("versionName", IxvaTiaApplication.sVersionName);
	}

	// 全部字段
	private void paramsAll() {
		TelephonyManager tm = (TelephonyManager) context.getBaseContext()
				.getSystemService(Context.TELEPHONY_SERVICE);
		deviceId = tm.getDeviceId();

		String content = readUUID2File();
		String spuuid = Utils.getUUID(context);
		// Utils.getUUID reports a missing value as the text "null". There are four cases. If both
		// stores are empty, a fresh random UUID is saved to both. If only the file is empty, the
		// stored value is copied to the file. If only the stored value is missing, the file
		// content is copied back. If both are present, the file wins.
		if (TextUtils.isEmpty(content) && spuuid.equals("null")) {
			uuid = getUUID();
			// 是否第一次启动
			boolean isFirstStart = Utils.getAppIsFirstStart(context);
			// communicate_type is put only when the first-start flag is set and the device is
			// online, and this is the only path that clears the flag.
			if (isFirstStart && IOUtil.isOnline(context)) {
				paramsAll.put("communicate_type", "1");
				Utils.setAppIsFirstStart(context, false);
			}
			writeUUID2File();
			Utils.setUUID(context, uuid);
		} else if (TextUtils.isEmpty(content)) {
			uuid = spuuid;
			writeUUID2File();
		} else if (spuuid.equals("null")) {
			uuid = content;
			Utils.setUUID(context, uuid);
		} else {
			uuid = content;
		}

		userAgent = mWebViews;
		androidId = Settings.Secure.getString(context.getContentResolver(),
				Settings.Secure.ANDROID_ID);
		macAddress = getMacAddress();

		paramsAll.put("phone_app_id", String.valueOf(11));
		paramsAll.put("channel_id", context.getResources()
				.getString(R.string.channel_id));
		paramsAll.put("udid", androidId);
		paramsAll.put("uuid", uuid);
		paramsAll.put("mac_addr", macAddress);

		paramsAll.put("pixel_scale", String.valueOf(density));
		// A 1080 by 1920 display gives "1080*1920".
		paramsAll.put("scree_size", String.valueOf(width) + "*"
				+ String.valueOf(height));
		paramsAll.put("detail_type", BRAND + ":" + MODEL);
		paramsAll.put("os_version", ANDROID);
		paramsAll.put("name", "IxvaTia");
		paramsAll.put("versionCode", String.valueOf(IxvaTiaApplication.sVersionCode));
		paramsAll.put("versionName", IxvaTiaApplication.sVersionName);
		paramsAll.put("plat", "1");
		// is_root is always present, as "1" or "0".
		if (Utils.isPhoneRooted()) {
			paramsAll.put("is_root", "1");
		} else {
			paramsAll.put("is_root", "0");
		}
	}

	/**
	 * Returns null when the file is absent or reading throws. The buffer is sized from the file's
	 * byte length, which matches the character count for the ASCII UUID text that writeUUID2File
	 * stores.
	 */
	private String readUUID2File() {
		String content = null;
		FileReader fReader = null;
		File file = new File(Constant.APPFOLDER, "ixvatia.uuid");
		if (file.exists() && file.isFile()) {
			try {
				fReader = new FileReader(file);
				CharBuffer cbuf = CharBuffer.allocate((int) file.length());
				fReader.read(cbuf);
				content = new String(cbuf.array());
				fReader.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return content;
	}

	/**
	 * Creates the folder if needed and writes only when the file does not exist yet, so an
	 * existing UUID file is never replaced.
	 */
	private void writeUUID2File() {
		File file = new File(Constant.APPFOLDER);
		if (!file.exists()) {
			file.mkdirs();
		}
		File uuidFile = new File(file, "ixvatia.uuid");
		if (!uuidFile.exists()) {
			try {
				uuidFile.createNewFile();
				byte[] buff = uuid.getBytes();
				FileOutputStream fileOutputStream = new FileOutputStream(uuidFile);
				fileOutputStream.write(buff, 0, buff.length);
				fileOutputStream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	// 屏幕信息
	public void initDisplayInfo() {
		DisplayMetrics displayMetrics = new DisplayMetrics();
		context.getWindowManager().getDefaultDisplay()
				.getMetrics(displayMetrics);

		density = displayMetrics.density;
		height = displayMetrics.heightPixels;
		width = displayMetrics.widthPixels;

	}

	/**
	 * A null address from the Wi-Fi connection info becomes the text "it is null", so both maps
	 * always get a non-null mac_addr.
	 */
	public String getMacAddress() {
		WifiManager wimanager = (WifiManager) context
				.getSystemService(Context.WIFI_SERVICE);
		String macAddress = wimanager.getConnectionInfo().getMacAddress();
		if (macAddress == null) {
			macAddress = "it is null";
		}
		return macAddress;
	}

	public float getDensity() {
		return density;
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}

	public String getUUID() {
		return UUID.randomUUID().toString();
	}

}
