/*
 * A WebView set up for JavaScript, zoom, HTML5 storage and cookies, whose loadUrl turns text that
 * does not look like an address into a search-engine URL. create picks the HoneyComb subclass on
 * newer API levels. applyPreferences reads shared preferences for plugin mode and mobile mode, and
 * setMobileView chooses between the stored user agent and the WebView default. Static accessors
 * give other classes, such as the chrome and view clients, access to the private fields.
 */
package com.fenvoro.lemon_java;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.preference.PreferenceManager;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintManager;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.fenvoro.puffin.R;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import unnamed.PuffinWebChromeClient;
import unnamed.PuffinWebViewClient;

/**
 * A WebView that only replace the load url.
 */
@SuppressLint("NewApi")
public class PuffinWebView extends WebView {
  private Activity activity;
  private ComboPuffinView comboView;

  private String userAgent;
  /**
   * Reported by isDesktopMode.
   */
  private boolean multiWindow;

  private AlertDialog dialog = null;

  /**
   * Set when a touch triggers a focus request. While it is set, touch events are swallowed until
   * an ACTION_UP clears it.
   */
  private boolean focusPending;
  /**
   * Value of the mobile_browser_mode preference, kept so updateMobileView can combine it with a
   * page-specific flag.
   */
  private boolean mobileView;

  /**
   * Returns the dialog it stores, so callers can assign and use it in one expression.
   */
  public static AlertDialog setDialog(PuffinWebView puffinWebView, AlertDialog dialog) {
    puffinWebView.dialog = dialog;
    return dialog;
  }

  public static ComboPuffinView getComboView(PuffinWebView puffinWebView) {
    return puffinWebView.comboView;
  }

  public static Activity getActivity(PuffinWebView puffinWebView) {
    return puffinWebView.activity;
  }

  public static AlertDialog getDialog(PuffinWebView puffinWebView) {
    return puffinWebView.dialog;
  }

  public PuffinWebView(Activity activity, ComboPuffinView comboPuffinView,
      String userAgent, boolean multiWindow) {
    super(activity);

    this.focusPending = false;
    this.mobileView = false;

    this.activity = activity;
    this.comboView = comboPuffinView;
    this.multiWindow = multiWindow;

    setScrollbarFadingEnabled(true);
    setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
    setMapTrackballToArrowKeys(false); // use trackball directly

    WebSettings settings = getSettings();
    settings.setJavaScriptEnabled(true);
    settings.setJavaScriptCanOpenWindowsAutomatically(true);
    settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
    settings.setLoadsImagesAutomatically(true);
    settings.setLoadWithOverviewMode(true);
    settings.setSupportMultipleWindows(true);
    settings.setBuiltInZoomControls(true);
    settings.setUseWideViewPort(true);
    if (LemonUtilities.apiLevelBeyond11())
      settings.setDisplayZoomControls(false);
    settings.setAllowFileAccess(false);

    // Needs activity, which is assigned above, to read preferences and resources. It also sets the
    // user agent.
    applyPreferences(userAgent);

    // html5
    settings.setAppCacheEnabled(true);
    settings.setDatabaseEnabled(true);
    settings.setDomStorageEnabled(true);
    settings.setGeolocationEnabled(true);
    settings.setAppCachePath(this.activity.getDir("appCache", Context.MODE_PRIVATE)
        .getPath());
    settings.setDatabasePath(this.activity.getDir("databases", Context.MODE_PRIVATE)
        .getPath());
    settings.setGeolocationDatabasePath(this.activity.getDir(
        "geolocation", Context.MODE_PRIVATE).getPath());

    // enable cookies
    CookieManager.getInstance().setAcceptCookie(true);

    setWebChromeClient(new PuffinWebChromeClient(this, null));

    setWebViewClient(new PuffinWebViewClient(this, null));

    // 100 percent, so pages start unscaled.
    setInitialScale(100); // percent
    requestFocus();
  }

  public static PuffinWebView create(Activity activity,
      ComboPuffinView comboView, String userAgent, boolean multiWindow) {
    if (LemonUtilities.apiLevelBeyond11())
      return new PuffinWebViewHoneyComb(activity, comboView, userAgent, multiWindow);
    else
      return new PuffinWebView(activity, comboView, userAgent, multiWindow);
  }

  public boolean isDesktopMode() {
    return multiWindow;
  }

  public void release() {
    comboView = null;
    destroy();
  }

  @Override
  public void loadUrl(String url) {
    if (url != null) {
      // Text with no scheme is treated as a search when it has no dot or contains a space.
      // "weather today" becomes a search. "example.com" loads as is, and so does
      // "localhost:8080/x.html".
      if (Uri.parse(url).getScheme() == null && (!url.contains(".") || url.contains(" "))) {
        String callback = BrowserClient.getInstance().getSearchEngineNativeCallback();
        String encodedUrl;
        try {
          // Falls back to the raw text if encoding throws.
          encodedUrl = URLEncoder.encode(url, "UTF-8");
        } catch (UnsupportedEncodingException e) {
          encodedUrl = url;
        }
        // The engine template marks the query with {keywords}. For example, "weather today"
        // encodes to "weather+today" and is placed there.
        String newUrl = callback.replace("{keywords}", encodedUrl);
        // Logs the search URL and the original text, separated by a tab.
        BrowserClient.getInstance().writeSessionLog("search_bar", newUrl + "\t" + url);
        url = newUrl;
      }

      // A null url is ignored without loading anything.
      super.loadUrl(url);
    }
  }

  @Override
  public boolean onTouchEvent(MotionEvent event) {
    // The first touch while the combo view wants focus only requests focus. The following events
    // are consumed until ACTION_UP, and after that touches reach the WebView normally.
    if (comboView.shouldRequestFocus() && !focusPending) {
      // Request webview focus and resend this input event
      focusPending = true;
      requestFocus();
    } else if (focusPending) {
      if (event.getAction() == MotionEvent.ACTION_UP) {
        focusPending = false;
      }
    } else
      return super.onTouchEvent(event);

    return true;
  }

  @SuppressWarnings("deprecation")
  public void applyPreferences(String userAgent) {

    WebSettings settings = getSettings();
    SharedPreferences settingMap = PreferenceManager
        .getDefaultSharedPreferences(activity);

    // plugin
    String flashMode = settingMap.getString("flash_mode", "AUTO");

    CharSequence[] flashModeArray = activity.getResources()
        .getTextArray(R.array.pref_flash_mode_values);
    // Values not in the list fall back to on-demand
    int caseIndex = 1;
    // Array order maps to on, auto and off. A match at index 3 or higher hits the default case and
    // leaves the plugin state unchanged.
    for (int index = 0; index < flashModeArray.length; index++) {
      if (flashModeArray[index].equals(flashMode)) {
        caseIndex = index;
        break;
      }
    }

    switch (caseIndex) {
    case 0: // on
      settings.setPluginState(WebSettings.PluginState.ON);
      break;
    case 1: // auto
      settings.setPluginState(WebSettings.PluginState.ON_DEMAND);
      break;
    case 2: // off
      settings.setPluginState(WebSettings.PluginState.OFF);
      break;
    default:
      break;
    }

    // Stored before setMobileView, which reads it.
    this.userAgent = userAgent;
    mobileView = settingMap.getBoolean("mobile_browser_mode", false);
    setMobileView(mobileView);
  }

  public void print() {
    // Printing does nothing below KitKat.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {

      // Get a PrintManager instance
      PrintManager printManager =
          (PrintManager) getContext().getSystemService(Context.PRINT_SERVICE);

      // Get a print adapter instance
      PrintDocumentAdapter printAdapter = createPrintDocumentAdapter();

      // Create a print job with name and adapter instance
      String jobName = getTitle();
      if (jobName == null || jobName.isEmpty()) {
        jobName = getUrl();
        jobName = jobName.substring(jobName.lastIndexOf("/") + 1);
      }
      printManager.print(jobName, printAdapter, new PrintAttributes.Builder().build());
    }
  }

  public void clearCookies() {
    CookieManager.getInstance().removeAllCookie();
  }

  public void updateMobileView(boolean isOnDevMobilePage) {
    // Mobile mode applies if either the page asks for it or the preference is on.
    setMobileView(isOnDevMobilePage || mobileView);
  }

  private void setMobileView(boolean mobile) {
    WebSettings settings = getSettings();
    String url = getUrl();

    // A null user agent makes the WebView use its default string. maps.google.com always gets the
    // default, whatever the preference says.
    if (mobile || (url != null && url.contains("maps.google.com"))) {
      settings.setUserAgentString(null);
    } else {
      settings.setUserAgentString(userAgent);
    }
  }
}
