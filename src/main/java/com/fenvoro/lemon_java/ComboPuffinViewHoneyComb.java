/*
 * Variant chosen by ComboPuffinView.create when LemonUtilities.apiLevelBeyond11 is true; it
 * changes only how WebView content is paused, resumed and activated. Pausing and resuming call the
 * WebView's own onPause and onResume without touching the shared WebView timers. Activation runs
 * the base behaviour first and then also pauses or resumes the WebView.
 */
package com.fenvoro.lemon_java;

import android.app.Activity;
import android.webkit.WebView;

import unnamed.PuffinClient;

public class ComboPuffinViewHoneyComb extends ComboPuffinView {

    public ComboPuffinViewHoneyComb(Activity context, BrowserClient client,
            PuffinClient puffinClient, int sessionId) {
        super(context, client, puffinClient, sessionId);
    }

    public ComboPuffinViewHoneyComb(Activity context, BrowserClient client,
            PuffinClient puffinClient, int width, int height, String url, boolean useWebView, int sessionId) {
        super(context, client, puffinClient, width, height, url, useWebView, sessionId);
    }

    @Override
    public void pauseView() {
        if (currentView instanceof PuffinView) {
            ((PuffinView) currentView).hideZoomControls();
        } else if (currentView instanceof WebView) {
            ((PuffinWebView) currentView).onPause();
            // Here the custom view is hidden after the WebView is paused, the reverse of the base
            // order.
            hideCustomView();
        }
    }

    @Override
    public void resumeView() {
        if (currentView instanceof PuffinView) {
            ((PuffinView) currentView).activate();
        } else if (currentView instanceof WebView) {
            ((WebView) currentView).onResume();
        }
    }

    @Override
    public void setActivation(boolean b) {
        // The base call stores the flag and requests focus or hides the custom view before the
        // WebView is resumed or paused.
        super.setActivation(b);
        if (currentView instanceof WebView) {
            WebView w = (WebView) currentView;
            if (b) {
                w.onResume();
            } else {
                w.onPause();
            }

        }
    }
}
