/*
 * Plain holder for proxy settings: a type code from the constants below, address, port and
 * credentials.
 */
package com.fenvoro.lemon_java;

public class ProxySetting {
    public static final int ProxyTypeNone = 0;
    public static final int ProxyTypeHTTP = 2;
    public static final int ProxyTypeUnknown = 3;

    public int mType = ProxyTypeNone;
    public String mAddress = "";
    public int mPort = 0;
    public String mUsername = "";
    public String mPassword = "";
}
