package com.ixvatia.core.wifi;

import android.net.wifi.WifiConfiguration;

import com.ixvatia.wifiadmin.WifiAdmin;

/**
 * The platform's hotspot states and the Wi-Fi configurations of the sender's open hotspot.
 */
public class IxvaTiaWifiManager {
	/**
	 * Hotspot state values as carried in WIFI_AP_STATE_CHANGED broadcasts.
	 */
	public static final int WIFI_AP_STATE_ENABLED = 13;
	public static final int WIFI_AP_STATE_FAILED = 14;

	public interface OnNetworkStateChangedListener {
		void onNetworkStateChanged(boolean connected);
	}

	/**
	 * The sender's open hotspot; an access point takes its SSID unquoted.
	 */
	public static WifiConfiguration generateWifiSoftAPConfig(String ssid) {
		WifiConfiguration config = new WifiConfiguration();
		config.SSID = ssid;
		// KeyMgmt.NONE with no key makes an open network, so receivers join without a password.
		config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
		return config;
	}

	/**
	 * The receiver's network entry for joining that hotspot; a station takes its SSID quoted.
	 */
	public static WifiConfiguration generateWifiStationConfig(String ssid) {
		// For ssid abc the station entry holds "abc" with the quotes.
		return generateWifiSoftAPConfig(WifiAdmin.convertToQuotedString(ssid));
	}
}
