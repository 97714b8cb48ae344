package com.ixvatia.core.wifi;

/**
 * An access point in a scan report; the listeners read the results from WifiScanner.getScanResults().
 */
public class AccessPoint {
}
