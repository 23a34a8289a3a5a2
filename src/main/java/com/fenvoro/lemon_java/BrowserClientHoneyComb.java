package com.fenvoro.lemon_java;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

import unnamed.HostComponents;
import unnamed.UiCallbacks;

/**
 * Clipboard handling through android.content.ClipboardManager and ClipData, which exist from API
 * 11.
 */
public class BrowserClientHoneyComb extends BrowserClient {
    public BrowserClientHoneyComb(Activity activity, String data, HostComponents webView, UiCallbacks raptor, boolean flag) {
        super(activity, data, webView, raptor, flag);
    }

    @Override
    public void onWriteLocalClipboardNativeCallback(String str) {
        ClipboardManager clipboardManager = (ClipboardManager) this.activity.getSystemService(Context.CLIPBOARD_SERVICE);
        // The label is null. The text replaces whatever the primary clip held.
        clipboardManager.setPrimaryClip(ClipData.newPlainText(null, str));
    }
}
