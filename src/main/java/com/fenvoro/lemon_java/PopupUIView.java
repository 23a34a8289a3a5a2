/*
 * Shows a web page in a popup: the constructor sets up a WebView with JavaScript on, file access
 * off, zoom enabled and no new windows, starts loading the URL and attaches the popup's web and
 * chrome clients, which use the static accessors for the shown flag, listener and activity.
 * showDialog places the view in a full-screen Dialog. closePopup detaches the view, dismisses any
 * dialog, drops the activity and tells the change listener. The back key is always consumed, and
 * closes the popup only when dismissOnBack is set.
 */
package com.fenvoro.lemon_java;

import android.app.Activity;
import android.app.Dialog;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import unnamed.PopupChangeListener;
import unnamed.PopupChromeClient;
import unnamed.PopupWebViewClient;

public class PopupUIView extends RelativeLayout {
    private WebView webView;
    private Activity activity;
    private boolean shown = false;
    private boolean dismissOnBack = true;
    private PopupChangeListener changeListener = null;
    private Dialog dialog = null;

    // Accessors used by the popup's web clients.
    public static boolean isPopupShown(PopupUIView view) {
        return view.shown;
    }

    public static boolean setPopupShown(PopupUIView view, boolean shown) {
        view.shown = shown;
        return shown;
    }

    public static PopupChangeListener getChangeListener(PopupUIView view) {
        return view.changeListener;
    }

    public static Activity getActivity(PopupUIView view) {
        return view.activity;
    }

    static PopupUIView create(Activity activity, String url, boolean dismissOnBack) {
        return new PopupUIView(activity, url, dismissOnBack);
    }

    public PopupUIView(Activity activity, String url, boolean dismissOnBack) {
        super(activity);

        this.activity = activity;
        this.dismissOnBack = dismissOnBack;

        webView = new WebView(activity);
        WebSettings settings = this.webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(false);
        settings.setLoadsImagesAutomatically(true);
        settings.setLoadWithOverviewMode(true);
        settings.setSupportMultipleWindows(false);
        settings.setBuiltInZoomControls(true);

        // setDisplayZoomControls exists from API 11, so it is called only above that level; it
        // hides the on-screen zoom buttons while pinch zoom stays on.
        if (LemonUtilities.apiLevelBeyond11()) {
            settings.setDisplayZoomControls(false);
        }

        settings.setUseWideViewPort(true);
        settings.setAllowFileAccess(false);
        webView.loadUrl(url);
        webView.setWebViewClient(new PopupWebViewClient(this));

        PopupChromeClient chromeClient = new PopupChromeClient(this);
        this.webView.setWebChromeClient(chromeClient);

        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        addView(webView, layoutParams);
    }

    public void setOnChangedListener(PopupChangeListener changeListener) {
        this.changeListener = changeListener;
    }

    /**
     * The view becomes the dialog's whole content; closePopup removes it from that parent again.
     */
    public void showDialog() {
        dialog = new Dialog(this.getContext(), android.R.style.Theme_Black_NoTitleBar);
        dialog.setContentView(this);
        dialog.show();
    }

    /**
     * Safe to call whether or not the popup was shown in a dialog: each step checks for a parent
     * or dialog first. The activity is cleared before the listener runs, so getActivity returns
     * null from then on.
     */
    public void closePopup() {
        if (this.getParent() != null) {
            ((ViewGroup) this.getParent()).removeView(this);
        }

        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }

        this.activity = null;

        if (changeListener != null) {
            changeListener.onPopupClosed();
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Both the press and the release of back are consumed so nothing else handles them;
        // closing happens only on the release.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            if (event.getAction() == KeyEvent.ACTION_UP) {
                if (this.dismissOnBack) {
                    this.closePopup();
                }
            }

            return true;
        } else {
            // Other keys are passed on to the WebView through super.
            return super.dispatchKeyEvent(event);
        }
    }
}
