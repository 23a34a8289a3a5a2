package com.fenvoro.lemon_java;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

import unnamed.RaptorClient;
import unnamed.WebViewHost;

/**
 * Clipboard handling through android.content.ClipboardManager and ClipData, which exist from API
 * 11.
 */
public class BrowserClientHoneyComb extends BrowserClient {
    public BrowserClientHoneyComb(Activity activity, String data, WebViewHost webView, RaptorClient raptor, boolean flag) {
        super(activity, data, webView, raptor, flag);
    }

    @Override
    protected void onWriteLocalClipboardNativeCallback(String str) {
        ClipboardManager clipboardManager = (ClipboardManager) this.activity.getSystemService(Context.CLIPBOARD_SERVICE);
        // The label is null. The text replaces whatever the primary clip held.
        clipboardManager.setPrimaryClip(ClipData.newPlainText(null, str));
    }
}
