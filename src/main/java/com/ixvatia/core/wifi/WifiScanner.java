/*
 * Drives repeated Wi-Fi scans for the receiving side and turns system broadcasts into listener
 * calls. A Runnable reposts itself on a main-thread Handler, so start, pause and resume only
 * remove or post it. registerReceiver must also be called, or no results arrive. Scan results are
 * reduced to a set of SSIDs, and the scan listener fires only when that set differs from the last
 * one. The remaining methods pass straight through to WifiManager, apart from saving and restoring
 * the user's Wi-Fi switch.
 */
package com.ixvatia.core.wifi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;

import com.ixvatia.tools.Constant;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The receiver's Wi-Fi: once started and while not paused it scans every SCAN_DELAY_MILLIS on the
 * main thread; a change in the networks in range and network state broadcasts go to the listeners.
 */
public class WifiScanner {
	public interface OnScanResultListener {
		void onScanErrorOccurs();

		void onScanResultUpdateChanged(List<AccessPoint> accessPoints);
	}

	private final Context mContext;
	private final WifiManager mWifiManager;
	/**
	 * Bound to the main looper, so the scan loop and its error callback run on the UI thread
	 * whichever thread calls start.
	 */
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private OnScanResultListener mScanListener;
	private IxvaTiaWifiManager.OnNetworkStateChangedListener mNetworkListener;
	private boolean mRegistered;
	private Boolean mUserWifiEnabled;
	/**
	 * SSIDs from the last reported scan. The set starts empty, so a first scan that finds nothing
	 * is not reported.
	 */
	private Set<String> mInRange = new HashSet<String>();

	private final Runnable mScan = new Runnable() {
		@Override
		public void run() {
			// A refused scan still reposts, so the error repeats every period until pause.
			if (!mWifiManager.startScan() && mScanListener != null) {
				mScanListener.onScanErrorOccurs();
			}
			mHandler.postDelayed(this, Constant.SCAN_DELAY_MILLIS);
		}
	};

	private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (WifiManager.SCAN_RESULTS_AVAILABLE_ACTION.equals(intent.getAction())) {
				Set<String> inRange = new HashSet<String>();
				for (ScanResult result : mWifiManager.getScanResults()) {
					inRange.add(result.SSID);
				}
				// Only SSIDs are compared, so changes in signal strength alone trigger nothing.
				// The set is stored only while a listener exists, so a change seen before any
				// listener is set is reported later.
				if (mScanListener != null && !inRange.equals(mInRange)) {
					mInRange = inRange;
					// The list passed is always empty; listeners read getScanResults() for the
					// actual networks.
					mScanListener.onScanResultUpdateChanged(new ArrayList<AccessPoint>());
				}
			} else {
				// Any other action reaching here is NETWORK_STATE_CHANGED_ACTION, the only other
				// one registered. A missing NetworkInfo extra is ignored.
				NetworkInfo info = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
				if (info != null && mNetworkListener != null) {
					mNetworkListener.onNetworkStateChanged(info.isConnected());
				}
			}
		}
	};

	public WifiScanner(Context context) {
		mContext = context;
		mWifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
	}

	public void setOnScanResultListener(OnScanResultListener listener) {
		mScanListener = listener;
	}

	public void setOnNetworkStateChangedListener(IxvaTiaWifiManager.OnNetworkStateChangedListener listener) {
		mNetworkListener = listener;
	}

	public void registerReceiver() {
		if (!mRegistered) {
			IntentFilter filter = new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
			filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
			mContext.registerReceiver(mReceiver, filter);
			mRegistered = true;
		}
	}

	public void unregisterReceiver() {
		if (mRegistered) {
			mContext.unregisterReceiver(mReceiver);
			mRegistered = false;
		}
	}

	/**
	 * Scans now, then every SCAN_DELAY_MILLIS; a scan the system refuses is reported as an error.
	 */
	public void start() {
		// Removing first stops a second start from running two loops at once.
		mHandler.removeCallbacks(mScan);
		mHandler.post(mScan);
	}

	public void pause() {
		mHandler.removeCallbacks(mScan);
	}

	public void resume() {
		start();
	}

	/**
	 * Keeps the user's Wi-Fi on/off, which restoreDataPreference puts back once.
	 */
	public void saveDataPreference() {
		// A later save overwrites an earlier one. The boxed Boolean lets null mean that nothing is
		// saved.
		mUserWifiEnabled = mWifiManager.isWifiEnabled();
	}

	public void restoreDataPreference() {
		if (mUserWifiEnabled != null) {
			mWifiManager.setWifiEnabled(mUserWifiEnabled);
			// Cleared after use, so a second restore without a new save does nothing.
			mUserWifiEnabled = null;
		}
	}

	public boolean isWifiEnabled() {
		return mWifiManager.isWifiEnabled();
	}

	public boolean setWifiEnabled(boolean enabled) {
		return mWifiManager.setWifiEnabled(enabled);
	}

	public int addNetwork(WifiConfiguration config) {
		return mWifiManager.addNetwork(config);
	}

	public boolean disconnect() {
		return mWifiManager.disconnect();
	}

	public boolean enableNetwork(int netId, boolean disableOthers) {
		return mWifiManager.enableNetwork(netId, disableOthers);
	}

	public boolean reconnect() {
		return mWifiManager.reconnect();
	}

	public WifiInfo getConnectionInfo() {
		return mWifiManager.getConnectionInfo();
	}

	public List<ScanResult> getScanResults() {
		return mWifiManager.getScanResults();
	}

	public DhcpInfo getDhcpInfo() {
		return mWifiManager.getDhcpInfo();
	}
}
