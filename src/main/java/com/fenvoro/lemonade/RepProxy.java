/*
 * Bridges native response handling to Java: native methods are declared here, and the three
 * callbacks pass a request's begin, data and end events, each tagged with this proxy and its
 * request id, to the response listener.
 */
package com.fenvoro.lemonade;

import unnamed.ResponseListener;

public class RepProxy {
    private int mNativeClass;
    private ResponseListener responseListener;

    @Override
    protected void finalize() {
        dt();
    }

    public native boolean br(int requestId, String url, String method, int bufferSize);

    public native boolean sr(int requestId, byte[] data);

    public native boolean er(int requestId, int errorCode);

    public native void dt();

    public native void cr();

    /**
     * Each callback does nothing while responseListener is null, so events that arrive before a
     * listener exists are dropped, not queued.
     */
    public void onBeginResponseNativeCallback(int requestId) {
        if (responseListener != null) {
            responseListener.onBeginResponse(this, requestId);
        }
    }

    public void onReceiveResponseNativeCallback(int requestId, byte[] data) {
        if (responseListener != null) {
            responseListener.onReceiveResponse(this, requestId, data);
        }
    }

    public void onEndResponseNativeCallback(int requestId, int errorCode) {
        if (responseListener != null) {
            responseListener.onEndResponse(this, requestId, errorCode);
        }
    }

}
