/*
 * Callbacks from a browser view to its host, covering navigation, title, URL and icon updates,
 * loading progress, keyboard state, URL-bar scrolling, JavaScript dialogs, tabs and page
 * lifecycle. Several methods return a value instead of only notifying: boolean answers, an int
 * scroll result or a new WebView.
 */
package com.fenvoro.lemon_java;

import android.graphics.Bitmap;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebView;

public interface OnPuffinViewChangedListener {
    void onShowExtendedKeyboard();

    void onHideExtendedKeyboard();

    void onResetExtendedKeyboard();

    void onNewNavigation(View homeFragment, String prevUrl);

    void onReceivedTitle(View view, String title);

    void onReceivedUrl(View view, String url);

    void onReceivedIcon(View view, String path);

    /**
     * This overload delivers the icon as a Bitmap, while the one above passes a path string.
     */
    void onReceivedIcon(View view, Bitmap icon);

    void onLoadingStateChanged(View view, boolean isLoading);

    void onProgressChanged(View view, int progress);

    void onAddToBookmark(String title, String url);

    /**
     * Takes a ComboPuffinView, unlike the other callbacks, which take a View or PuffinView.
     */
    void onCloseWindow(ComboPuffinView view);

    boolean shouldOverrideUrlLoading(String url);

    WebView onCreateWindow();

    boolean onHardwareKeyEvent(KeyEvent keyEvent);

    /**
     * Takes a page view and an offset and returns an int; the next method takes the same pair and
     * returns a boolean.
     */
    int onScrollUrlBar(PuffinView browserPageView, int offset);
    boolean shouldScrollUrlBarBeforePage(PuffinView browserPageView, int offset);

    boolean isKeyboardShown();

    boolean onRequestFocus();

    /**
     * Each of the three JavaScript dialog callbacks receives the android.webkit.JsResult with the
     * message; onJsPrompt also gets a default value.
     */
    boolean onJsAlert(PuffinView view, String url, String message, JsResult result);

    boolean onJsConfirm(PuffinView view, String url, String message, JsResult result);

    boolean onJsPrompt(PuffinView view, String url, String message, String defaultValue, JsResult result);

    void onSetHomePage(String url);

    void onBrowserPageWillClose(PuffinView browserPage);

    void onOpenNewTab(int tabId, String url);

    void onBrowserPageWillCreate(PuffinView view);
    void onBrowserPageDidCreate(PuffinView view);
    void onBrowserPageDidActivate(PuffinView view);
    void onBrowserPageWillDeactivate(PuffinView view);

    void onExternalVideo(PuffinView view, int width, int height, int videoWidth, int videoHeight);
}
