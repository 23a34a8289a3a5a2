/*
 * Shows a one-time welcome page in a full-window WebView over the given activity. show() builds an
 * instance only when the welcome_shown preference is unset and isPuffin() or isPuffinFree() is
 * true, and keeps it in the static current field. showInWindow() attaches it through the
 * WindowManager, and hide() detaches it. dismiss(), which the back key triggers, detaches it,
 * releases the orientation lock, records welcome_shown so later show() calls skip it, clears
 * current and may open the sign-in activity.
 */
package com.fenvoro.puffin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import com.fenvoro.lemon_java.BrowserClient;
import com.fenvoro.lemon_java.LemonUtilities;

import unnamed.WelcomeWebViewClient;

public class WelcomeView extends RelativeLayout {
    private Activity activity;
    private WebView webView;
    /**
     * Only the static helpers below read or write this; nothing else in the class sets it.
     */
    private boolean dismissed = false;
    /**
     * Static so hide() can reach the instance without a reference; dismiss() clears it.
     */
    private static WelcomeView current;
    
    public static boolean isDismissed(WelcomeView view) {
        return view.dismissed;
    }
    
    /**
     * Returns the value just stored, so a caller can assign and test it in one expression.
     */
    public static boolean setDismissed(WelcomeView view, boolean state) {
        view.dismissed = state;
        return state;
    }
    
    public WelcomeView(Activity view) {
        super(view);
        
        activity = view;
        
        webView = new WebView(view);
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(false);
        webSettings.setLoadsImagesAutomatically(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setSupportMultipleWindows(false);
        webSettings.setBuiltInZoomControls(true);
        // Built-in zoom stays on while the on-screen buttons are hidden, but only when
        // apiLevelBeyond11() is true.
        if (LemonUtilities.apiLevelBeyond11()) {
            webSettings.setDisplayZoomControls(false);
        }
        webSettings.setUseWideViewPort(true);
        
        // The ct query value is chosen by isPuffinFree() and appended to whichever page is loaded.
        String ct = LemonUtilities.isPuffinFree() ? "lemon_pf" : "lemon";
        // Large and extra-large screens get the tablet page: an extra-large layout (4) passes this
        // check against large (3), while normal (2) falls to the phone page.
        if (LemonUtilities.getDeviceLayoutSize() >= Configuration.SCREENLAYOUT_SIZE_LARGE) {
            webView.loadUrl("http://www.tutorials.example/tutorial/lemon/welcome/tablet/?ct=" + ct);
        } else {
            webView.loadUrl("http://www.tutorials.example/tutorial/lemon/welcome/phone/?ct=" + ct);
            // Only the phone branch locks portrait; dismiss() sets the orientation back to
            // unspecified.
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        
        webView.setWebViewClient(new WelcomeWebViewClient(this));
        
        addView(webView, new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT));
    }
    
    public static void show(Activity activity) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        boolean shown = prefs.getBoolean("welcome_shown", false);

        if (!shown && (LemonUtilities.isPuffin() || LemonUtilities.isPuffinFree())) {
            current = new WelcomeView(activity);
        }
    }

    public static void hide() {
        // Only detaches: current stays set and welcome_shown is not written, so a later show()
        // offers the page again.
        if (current != null) current.removeFromWindow();
    }
    
    public void showInWindow() {
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.MATCH_PARENT;
        
        ((WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE))
            .addView(this, params);
    }
    
    public void dismiss() {
        // The parent check avoids asking the WindowManager to remove a view it never added, which
        // would throw.
        if (this.getParent() != null) {
            ((WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE))
                .removeView(this);
        }
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(getContext()).edit();
        editor.putBoolean("welcome_shown", true);
        // apply() writes the flag asynchronously and does not report failure.
        editor.apply();
        current = null;
        
        // The sign-in activity opens if sign-in is offered, required or suggested.
        if (BrowserClient.getInstance().isAccountSignInOffered() || BrowserClient.getInstance().isAccountSignInRequired() || BrowserClient.getInstance().isAccountSignInSuggested()) {
            Intent intent = new Intent(
                    this.getContext(), PuffinAccountSignInActivity.class);
            this.getContext().startActivity(intent);
        }
    }
    
    public void removeFromWindow() {
        if (this.getParent() != null) {
            ((WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE))
                .removeView(this);
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // The back key is consumed on both its down and up events, and dismiss() runs only on up,
        // so one press dismisses once; any other key is reported as unhandled.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            if (event.getAction() == KeyEvent.ACTION_UP) {
                dismiss();
            }
            return true;
        } else {
            return false;
        }
    }
}
