/*
 * Holds app update details parsed from a JSON response, reading every field from the response's
 * nested "data" object.
 */
package com.ixvatia.obj;

import org.json.JSONObject;

public class AppVersionEntity {
	public String mVersion;
	public String mUpdatelogs;
	public String mDownloadUrl;
	public String mPublishdate;
	public String mSize;
	public String mMd5code;
	public int mCode;
	public int versionCode;
	public String versioName;
	public int foreUpdate;

	public AppVersionEntity() {
		super();
	}
	
	public AppVersionEntity(JSONObject json) {
		super();
		optJsonData(json);
	}

	private void optJsonData(JSONObject json) {
		JSONObject dataObj = json.optJSONObject("data");
		mCode = dataObj.optInt("code");
		// The fields other than mCode are filled only when code equals 100. For any other code
		// they stay null or 0. For keys that are present in "data" but missing a value, optString
		// gives an empty string and optInt gives 0.
		if (mCode == 100) {
			mVersion = dataObj.optString("version");
			mUpdatelogs = dataObj.optString("updatelogs");
			mDownloadUrl = dataObj.optString("downloadUrl");
			mPublishdate = dataObj.optString("publishdate");
			mSize = dataObj.optString("size");
			mMd5code = dataObj.optString("md5code");
			versionCode = dataObj.optInt("versioncode");
			versioName = dataObj.optString("versioname");
			foreUpdate = dataObj.optInt("foreupdate");
		}
	}
	
}
