/*
 * Wraps native request methods: the constructor calls cr, startRequest, sendData and finishRequest
 * forward their arguments unchanged to br, sr and er and return their results, and finalize calls
 * dt. Native code reports responses through the three NativeCallback methods, which pass them to
 * the listener with this proxy as the first argument and drop them when the listener is null.
 */
package com.fenvoro.lemon_java;

import unnamed.RepProxyListener;

public class RepProxy {
    private int mNativeClass;
    private RepProxyListener callback;

    public RepProxy(RepProxyListener callback) {
        this.callback = callback;
        this.cr();
    }

    public boolean startRequest(int requestId, String url, String headers, int flags) {
        return this.br(requestId, url, headers, flags);
    }

    public boolean sendData(int requestId, byte[] data) {
        return this.sr(requestId, data);
    }

    public boolean finishRequest(int requestId, int status) {
        return this.er(requestId, status);
    }

    /**
     * dt is reached only from here, so when it runs depends on garbage collection.
     */
    @Override
    protected void finalize() {
        this.dt();
    }

    public void onBeginResponseNativeCallback(int requestId) {
        if (this.callback != null) {
            this.callback.onBeginResponse(this, requestId);
        }
    }

    public void onReceiveResponseNativeCallback(int requestId, byte[] data) {
        if (this.callback != null) {
            this.callback.onReceiveResponse(this, requestId, data);
        }
    }

    public void onEndResponseNativeCallback(int requestId, int status) {
        if (this.callback != null) {
            this.callback.onEndResponse(this, requestId, status);
        }
    }

    public native boolean br(int requestId, String url, String headers, int flags);

    public native void cr();

    public native void dt();

    public native boolean er(int requestId, int status);

    public native boolean sr(int requestId, byte[] data);
}
