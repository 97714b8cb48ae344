package com.ixvatia.tools;

public class SysProp {

	/** Reads an Android system property through the hidden android.os.SystemProperties. */
	public static String get(String key, String def) {
		try {
			return (String) Class.forName("android.os.SystemProperties")
					.getMethod("get", String.class, String.class).invoke(null, key, def);
		} catch (Exception e) {
			// Any reflection failure returns def, for example off Android or when the hidden class
			// is blocked.
			return def;
		}
	}
}
