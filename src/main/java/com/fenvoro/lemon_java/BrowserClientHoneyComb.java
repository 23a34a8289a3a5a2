/*
 * Client variant whose native clipboard-write callback puts the given text on the system clipboard
 * through ClipboardManager and ClipData, which exist from API 11 on. The clip has a null label and
 * replaces the previous primary clip.
 */
package com.fenvoro.lemon_java;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

import unnamed.HostComponents;
import unnamed.UiCallbacks;

public class BrowserClientHoneyComb extends BrowserClient {
    public BrowserClientHoneyComb(Activity activity, String sessionId, HostComponents hostComponents, UiCallbacks uiCallbacks, boolean enablePage) {
        super(activity, sessionId, hostComponents, uiCallbacks, enablePage);
    }

    @Override
    public void onWriteLocalClipboardNativeCallback(String text) {
        ClipboardManager clipboardManager = (ClipboardManager) this.activity.getSystemService(Context.CLIPBOARD_SERVICE);
        clipboardManager.setPrimaryClip(ClipData.newPlainText(null, text));
    }
}
