/*
 * Holds a native instance: the constructor creates it and sets the fallback host and port,
 * buildProxyRequest returns the native string for a URL, and shutdown calls nativeShutdown.
 */
package com.fenvoro.lemon_java;

public class DownloadProxy {

	private int mNativeClass = 0;

	public DownloadProxy(String gdServerAddr, int port) {
		nativeNewInstance();
		nativeSetFallbackServerHost(gdServerAddr, port);
	}

	public String buildProxyRequest(String url) {
		return nativeBuildRequestToProxyWithUrl(url);
	}

	public void shutdown() {
		nativeShutdown();
	}

	public native void nativeNewInstance();

	public native void nativeSetFallbackServerHost(String gdServerAddr, int port);

	public native String nativeBuildRequestToProxyWithUrl(String url);

	public native void nativeShutdown();
}
