/*
 * Wraps the system WifiManager in a process-wide singleton that turns the radio on and off, scans,
 * joins and forgets client networks, and drives the hotspot. Hotspot calls go through reflection
 * to methods outside the public WifiManager interface. setAPClose fetches the current hotspot
 * configuration before disabling it, and restoreWifiConfiguration chains that with enabling the
 * client radio. Static helpers quote SSIDs and read the current network id without the singleton.
 */
package com.ixvatia.wifiadmin;

import android.content.Context;
import android.net.DhcpInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.text.TextUtils;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;

public class WifiAdmin {
	private WifiManager mWifiManager;
	private List<WifiConfiguration> mWifiConfiguration;
	private static final String TAG = "WifiAdmin";

	private static WifiAdmin sInstance = null;

	private WifiAdmin(Context context) {
		mWifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
	}

	/**
	 * The first caller's context creates the instance; later calls ignore their argument and
	 * return the same object.
	 */
	public static WifiAdmin getInstance(Context context) {
		if (sInstance == null)
			sInstance = new WifiAdmin(context);
		return sInstance;
	}
	
	public void reconnect() {
		mWifiManager.reconnect();
	}

	public DhcpInfo getDhcpInfo() {
		return mWifiManager.getDhcpInfo();
	}
	
	public List<ScanResult> getScanResults(){
		return mWifiManager.getScanResults();
	}
	
	public void OpenWifi() {
		mWifiManager.setWifiEnabled(true);
	}

	public boolean addNetwork(WifiConfiguration wcg) {
		int wcgID = mWifiManager.addNetwork(wcg);      // 负责连接的
		if (wcgID == -1)     // 表示不可添加
			return false;
		// Dropping the current link before enabling the new id with disableOthers true makes the
		// reconnect favour it; the method reports the reconnect result, not the enable result.
		mWifiManager.disconnect();
		mWifiManager.enableNetwork(wcgID, true);
		return mWifiManager.reconnect();
	}

	public void closeWifi() {
		mWifiManager.setWifiEnabled(false);
	}

	public void connectConfiguration(int netId) {
		mWifiManager.enableNetwork(netId, true);      //连接到某个热点
	}

	public void connectConfiguration(WifiConfiguration config) {
		mWifiManager.enableNetwork(config.networkId, true);
	}
	
	public void setWiFiAP(WifiConfiguration netConfig, boolean isOpen) {
        try {
            // On models whose name contains the checked substring, the SSID, BSSID, DHCP flag and
            // open security are also copied into a private profile object inside the configuration
            // before the hotspot call.
            if (Build.MODEL.toLowerCase().contains("htc")) {
                Field wcAdField = WifiConfiguration.class.getDeclaredField("mWifiApProfile");
                wcAdField.setAccessible(true);
                Object wcAd = wcAdField.get(netConfig);
                wcAdField.setAccessible(false);

                if (wcAd != null){
                    Field sSIDField = wcAd.getClass().getDeclaredField("SSID");
                    sSIDField.setAccessible(true);
                    sSIDField.set(wcAd, netConfig.SSID);
                    sSIDField.setAccessible(false);

                    Field bSSIDField = wcAd.getClass().getDeclaredField("BSSID");
                    bSSIDField.setAccessible(true);
                    bSSIDField.set(wcAd, netConfig.BSSID);
                    bSSIDField.setAccessible(false);

                    Field dhcpEnableField = wcAd.getClass().getDeclaredField("dhcpEnable");
                    dhcpEnableField.setAccessible(true);
                    dhcpEnableField.setInt(wcAd, 1);
                    dhcpEnableField.setAccessible(false);

                    Field secureTypeField = wcAd.getClass().getDeclaredField("secureType");
                    secureTypeField.setAccessible(true);
                    secureTypeField.set(wcAd, "open");
                    secureTypeField.setAccessible(false);
                }
            }
            // Looked up at run time because setWifiApEnabled is not in the public API; isOpen true
            // starts the hotspot with netConfig, false stops it.
            Method method = mWifiManager.getClass().getMethod("setWifiApEnabled", WifiConfiguration.class,
                    boolean.class);
            method.invoke(mWifiManager, netConfig, isOpen);
        } catch (SecurityException e) {
        } catch (NoSuchMethodException e) {
        } catch (IllegalArgumentException e) {
        } catch (IllegalAccessException e) {
        } catch (InvocationTargetException e) {
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        }
    }

	public WifiConfiguration getWifiSoftAPConfiguration(String SSID) {
		WifiConfiguration softAPConfig = new WifiConfiguration();
		// The SSID is wrapped in double quotes as the configuration expects, e.g. MyAP becomes
		// "MyAP"; KeyMgmt.NONE with cleared cipher and protocol sets makes it an open network.
		softAPConfig.SSID = "\"" + SSID + "\"";
		softAPConfig.allowedGroupCiphers.clear();
		softAPConfig.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
		softAPConfig.allowedPairwiseCiphers.clear();
		softAPConfig.allowedProtocols.clear();
		return softAPConfig;
	}

	public void disconnectWifi(int netID) {
		mWifiManager.disableNetwork(netID);
	}

	public List<WifiConfiguration> getConfiguration() {
		return mWifiConfiguration;
	}
		
    public int getWifiApState() {
        try {
            Method method = mWifiManager.getClass().getMethod("getWifiApState");
            // The reflected result is unboxed from Integer; any failure, including a missing
            // method, returns 4 instead.
            return (Integer) method.invoke(mWifiManager);
        } catch (Exception e) {
            return 4;
        }
    }

	public WifiInfo getWifiInfo() { // 获取wifi连接信息
		return mWifiManager.getConnectionInfo();
	}
	
	public void startScan(){
		mWifiManager.startScan();    // 开始扫描
	}

	public WifiConfiguration getAPConfiguration() {
		try {
			Method method = mWifiManager.getClass().getMethod("getWifiApConfiguration");
			// Returns null when the lookup or call fails, which setAPClose checks before acting.
			return (WifiConfiguration) method.invoke(mWifiManager, null);
			}
        catch (SecurityException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		}
		return null;
	}

	public void restoreWifiConfiguration() {
		// The hotspot is turned off before the client radio is enabled.
		setAPClose();
		OpenWifi();
	}
	
	public void setAPClose() {
		WifiConfiguration config = getAPConfiguration();
		if (config != null)
			setWiFiAP(config, false);
	}

    public static String convertToQuotedString(String string) {
        if (TextUtils.isEmpty(string)) {
            return "";
        }
        // Adds quotes unless the text already starts and ends with one and has at least two chars:
        // abc becomes "abc", "abc" stays as is, and a lone quote (lastPos 0) becomes three quotes;
        // null or empty returns an empty string.
        final int lastPos = string.length() - 1;
        if (lastPos < 1 || string.charAt(0) != '"' || string.charAt(lastPos) != '"') {
            return '"' + string + '"';
        }
        return string;
    }
    
    /**
     * Removes every saved network whose SSID contains "IxvaTia" anywhere in it.
     */
    public void removeConfiguredNetworkds() {
    	List<WifiConfiguration> configuration = mWifiManager.getConfiguredNetworks();
    	if (configuration == null) {
    		return ;    		
    	}
    	for (WifiConfiguration config : configuration) {
    		if (config.SSID != null && config.SSID.contains("IxvaTia")) {
    			mWifiManager.removeNetwork(config.networkId);
    		}
    	}
    }
    
    public boolean isWifiEnable() {
        return mWifiManager.isWifiEnabled();
    }
    
    public void setWifiEnable(boolean state) {
        try {
            mWifiManager.setWifiEnabled(state);
        } catch (SecurityException e) {
        }
    }
    
    public static int getCurrentConfiguration(Context ctx) {
        // Reads the manager straight from the given context, so it works without the singleton;
        // returns -1 when no connection info is available, otherwise the id WifiInfo reports.
        WifiManager mWifiMng = (WifiManager) ctx.getSystemService(Context.WIFI_SERVICE);
        WifiInfo mInfo = mWifiMng.getConnectionInfo();
        if (mInfo == null) {
            return -1;
        }
        return mInfo.getNetworkId();
    }
}
