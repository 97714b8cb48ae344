/*
 * Process-wide holder of the sender's soft AP switch and of the single listener that hears its
 * state. The instance keeps only the application context, so an activity passed to getInstance is
 * not retained. registerReceiver must be called before state broadcasts reach the listener. A
 * refused start reaches the listener directly, without a broadcast.
 */
package com.ixvatia.core.wifi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;

import com.ixvatia.tools.Utils;

/**
 * The sender's hotspot, turned on and off with WifiManager.startSoftAp / stopSoftAp (SDK 35 has no
 * setWifiApEnabled); its states come back in WIFI_AP_STATE_CHANGED broadcasts.
 */
public class WifiHotspotManager {
	public interface OnHotspotStateChangedListener {
		void onWifiApStateChanged(int state);
	}

	private static WifiHotspotManager sInstance;
	private final Context mContext;
	private final WifiManager mWifiManager;
	private OnHotspotStateChangedListener mListener;
	private boolean mRegistered;

	private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (mListener != null) {
				// A broadcast that lacks the state extra is read as WIFI_AP_STATE_FAILED, so the
				// listener treats it as a failure.
				mListener.onWifiApStateChanged(intent.getIntExtra(WifiManager.EXTRA_WIFI_AP_STATE,
						IxvaTiaWifiManager.WIFI_AP_STATE_FAILED));
			}
		}
	};

	private WifiHotspotManager(Context context) {
		mContext = context.getApplicationContext();
		mWifiManager = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
	}

	public static synchronized WifiHotspotManager getInstance(Context context) {
		if (sInstance == null) {
			sInstance = new WifiHotspotManager(context);
		}
		return sInstance;
	}

	public void setHotspotStateChangedListener(OnHotspotStateChangedListener listener) {
		mListener = listener;
	}

	/**
	 * Enabling with a null config names the hotspot IxvaTia_<user>_<head>, the form receivers look
	 * for. A start the system refuses is reported as WIFI_AP_STATE_FAILED.
	 */
	public void setSoftapEnabled(boolean enabled, WifiConfiguration config) {
		boolean done;
		try {
			done = enabled ? mWifiManager.startSoftAp(config != null ? config
					: IxvaTiaWifiManager.generateWifiSoftAPConfig(Utils.getSoftAPName())) : mWifiManager.stopSoftAp();
		} catch (SecurityException e) {
			// A SecurityException from the platform is handled the same as a request the system
			// refused.
			done = false;
		}
		// Only a failed enable is reported; a failed stop calls no listener.
		if (enabled && !done && mListener != null) {
			mListener.onWifiApStateChanged(IxvaTiaWifiManager.WIFI_AP_STATE_FAILED);
		}
	}

	public void registerReceiver() {
		// The flag stops repeat calls from registering twice, and stops an unregister before any
		// register from reaching the platform, which throws on an unknown receiver.
		if (!mRegistered) {
			mContext.registerReceiver(mReceiver, new IntentFilter(WifiManager.WIFI_AP_STATE_CHANGED_ACTION));
			mRegistered = true;
		}
	}

	public void unregisterReceiver() {
		if (mRegistered) {
			mContext.unregisterReceiver(mReceiver);
			mRegistered = false;
		}
	}
}
