/*
 * Holds a device name plus title and URL arrays, stored by reference in public fields.
 */
package com.fenvoro.lemon_java;

public class SyncChromeDeviceInfo {

    public String mDeviceName;
    public String[] mTitles;
    public String[] mUrls;

    public SyncChromeDeviceInfo(String deviceName, String[] titles, String[] urls) {
        mDeviceName = deviceName;
        mTitles = titles;
        mUrls = urls;
    }
}
