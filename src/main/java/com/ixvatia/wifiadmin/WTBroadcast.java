/*
 * Turns Wi-Fi broadcasts into calls on an optional EventHandler. Wi-Fi state changes, network
 * state changes and finished scans each map to callbacks, and each call is skipped while no
 * handler is set. The receiver keeps no other state, so registering it for these actions and
 * calling setEventHandler is all the setup it needs.
 */
package com.ixvatia.wifiadmin;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Parcelable;
import android.util.Log;

public class WTBroadcast extends BroadcastReceiver {

	private static final String TAG = "WTBroadcast";

	/**
	 * Replaces any earlier handler; passing null silences all callbacks.
	 */
	public void setEventHandler(EventHandler handler) {
		mEventHandler = handler;
	}

	public interface EventHandler {	
		void wifiStatusNotification();
		
		void scanResultsAvailable();
		
		void handleWIFIDisconnect();
		
		void handleConnectChange();
	}

	private EventHandler mEventHandler;

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if (WifiManager.WIFI_STATE_CHANGED_ACTION.equals(action)) {
			// A missing extra defaults to 0, which equals WIFI_STATE_DISABLING, so it is reported
			// as a disconnect.
			int wifiState = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, 0);
			switch (wifiState) {
			case WifiManager.WIFI_STATE_DISABLING:
			case WifiManager.WIFI_STATE_DISABLED:
				if(mEventHandler != null)
				    mEventHandler.handleWIFIDisconnect();
				Log.d(TAG, "WifiManager.WIFI_STATE:" + wifiState);
				break;
			case WifiManager.WIFI_STATE_ENABLING:
			case WifiManager.WIFI_STATE_ENABLED:
				Log.d(TAG, "WifiManager.WIFI_STATE:" + wifiState);
				break;
			case WifiManager.WIFI_STATE_UNKNOWN:
				Log.w(TAG, "WifiManager: wifi state Unknown!");
			}
		} else if (WifiManager.NETWORK_STATE_CHANGED_ACTION.equals(action)) {
			Object object = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
            // Also covers a missing extra, since null fails instanceof.
            if (!(object instanceof NetworkInfo)) {
                return;
            }
            NetworkInfo networkInfo = (NetworkInfo) object;
            switch (networkInfo.getState()) {
                case CONNECTED:
                	if(mEventHandler != null)
                	    mEventHandler.handleConnectChange();
                    break;
                // Any non-connected transitional state counts as a disconnect, while a plain
                // DISCONNECTED state fires nothing.
                case UNKNOWN:
                case SUSPENDED:
                case CONNECTING:
                case DISCONNECTING:
                	if(mEventHandler != null)
                	    mEventHandler.handleWIFIDisconnect();
                    break;
                case DISCONNECTED:
                    break;
            }
		} else if (WifiManager.SCAN_RESULTS_AVAILABLE_ACTION.equals(action)) {
			if( mEventHandler != null)
			    mEventHandler.scanResultsAvailable();
		}
	}
}
