/*
 * Wraps one relayed HTTP request: the constructor stores the listener and passes the URL to native
 * cr, and native code then reports the status code and hands response bytes back through the
 * callback methods.
 */
package com.fenvoro.lemonade;

import unnamed.ResponseListener;

public class RepHttpRelayRequest {

    private long mNativeClass;

    public int mStatusCode;

    private ResponseListener responseListener;

    public RepHttpRelayRequest(String url, ResponseListener responseListener) {
        this.responseListener = responseListener;
        cr(url);
    }

    public native void cr(String url);

    public void onSetResponseHeaderNativeCallback(int statusCode, String[] headers) {
        mStatusCode = statusCode;
    }

    public void onSendResponseContentNativeCallback(byte[] bytes) {
        if (responseListener != null) {
            responseListener.onResponse(this, bytes);
        }
    }

    public void onFinishNativeCallback(int code) {
    }
}
