package com.ixvatia.standin;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.shadows.ShadowWifiManager;

/**
 * Plain stand-in for the phone's Wi-Fi device (a shadow of WifiManager, registered in
 * robolectric.properties). The access point started with startSoftAp is in range of this same radio:
 * its SSID shows in scan results, and joining it (enableNetwork with disableOthers, or reconnect)
 * connects with DHCP gateway 127.0.0.1, where the sender's servers run. Broadcasts as a radio sends
 * them: WIFI_AP_STATE_CHANGED and NETWORK_STATE_CHANGED sticky, SCAN_RESULTS on each scan. Its state
 * lives in this shadow of the application's WifiManager, which each test makes anew, so none carries
 * over between tests.
 */
@Implements(WifiManager.class)
public class WifiRadio extends ShadowWifiManager {
	/** 127.0.0.1 in DhcpInfo's byte order. */
	private static final int LOOPBACK = 0x0100007f;
	private WifiConfiguration mAp;
	private String mJoined;

	@Implementation
	protected boolean startSoftAp(WifiConfiguration config) {
		mAp = config;
		send(new Intent(WifiManager.WIFI_AP_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_WIFI_AP_STATE,
				WifiManager.WIFI_AP_STATE_ENABLED), true);
		return true;
	}

	/** Stations on the access point lose their network. */
	@Implementation
	protected boolean stopSoftAp() {
		if (mAp != null && mAp.SSID.equals(mJoined)) {
			disconnect();
		}
		mAp = null;
		send(new Intent(WifiManager.WIFI_AP_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_WIFI_AP_STATE,
				WifiManager.WIFI_AP_STATE_DISABLED), true);
		return true;
	}

	@Implementation
	protected boolean isWifiApEnabled() {
		return mAp != null;
	}

	/** Networks given with setScanResults, and the access point while it is on. */
	@Implementation
	protected List<ScanResult> getScanResults() {
		List<ScanResult> results = new ArrayList<ScanResult>();
		if (super.getScanResults() != null) {
			results.addAll(super.getScanResults());
		}
		if (mAp != null) {
			ScanResult ap = new ScanResult();
			ap.SSID = mAp.SSID;
			ap.BSSID = "02:00:00:00:00:01";
			results.add(ap);
		}
		return results;
	}

	@Implementation
	protected boolean startScan() {
		// The broadcast is sent at once and without EXTRA_RESULTS_UPDATED, unlike Android, which
		// sends it after the scan finishes, with that extra.
		send(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION), false);
		return true;
	}

	@Implementation
	protected boolean enableNetwork(int netId, boolean disableOthers) {
		super.enableNetwork(netId, disableOthers);
		if (disableOthers) {
			reconnect();
		}
		// Always true, even for a netId with no saved configuration, where Android returns false.
		return true;
	}

	/** Joins the last enabled network if it is in range; false otherwise. */
	@Implementation
	protected boolean reconnect() {
		WifiConfiguration config = getLastEnabledNetwork() == null ? null
				: getWifiConfiguration(getLastEnabledNetwork().first);
		String ssid = config == null ? null : config.SSID.replaceAll("^\"|\"$", "");
		if (ssid == null || ssid.equals(mJoined)) {
			return ssid != null;
		}
		for (ScanResult result : getScanResults()) {
			if (ssid.equals(result.SSID)) {
				connect(config, null);
				DhcpInfo dhcp = new DhcpInfo();
				dhcp.gateway = LOOPBACK;
				dhcp.ipAddress = LOOPBACK;
				setDhcpInfo(dhcp);
				mJoined = ssid;
				networkState(NetworkInfo.DetailedState.CONNECTED);
				return true;
			}
		}
		return false;
	}

	@Implementation
	protected boolean disconnect() {
		if (mJoined != null) {
			mJoined = null;
			setConnectionInfo(ShadowWifiInfo.newInstance());
			setDhcpInfo(new DhcpInfo());
			networkState(NetworkInfo.DetailedState.DISCONNECTED);
		}
		return true;
	}

	private void networkState(NetworkInfo.DetailedState state) {
		send(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_NETWORK_INFO,
				ShadowNetworkInfo.newInstance(state, ConnectivityManager.TYPE_WIFI, 0, true,
						state == NetworkInfo.DetailedState.CONNECTED)), true);
	}

	private static void send(Intent intent, boolean sticky) {
		if (sticky) {
			RuntimeEnvironment.getApplication().sendStickyBroadcast(intent);
		} else {
			RuntimeEnvironment.getApplication().sendBroadcast(intent);
		}
	}
}
