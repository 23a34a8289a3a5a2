/*
 * Shows a bottom-aligned banner that, on a timer, switches between an AdMarvel ad and a web page
 * loaded from a configured URL. startRefresh starts a loop in which refreshAd picks the source
 * from the ratio of web-page turns to all requests, then reposts itself after refreshIntervalMs.
 * loadConfig fills that interval, the URL and the insert rate from BrowserClient's configuration.
 * The web view stays hidden until checkWebViewLoaded sees its content reach the banner height,
 * while onReceiveAd shows AdMarvel and hides the web view, so whichever reports last is on screen.
 * attachActivity must run before the loop, since both sources are built from the stored activity.
 */
package com.fenvoro.puffin;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.Display;
import android.view.Gravity;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.admarvel.android.ads.AdMarvelUtils;
import com.admarvel.android.ads.AdMarvelView;
import com.fenvoro.lemon_java.BrowserClient;
import com.fenvoro.lemon_java.LemonUtilities;

import java.util.HashMap;
import java.util.Map;

import unnamed.AdConfigListener;
import unnamed.AdRefreshTask;
import unnamed.AdVisibilityTask;
import unnamed.AdWebViewClient;

public class AdsView extends FrameLayout implements AdMarvelView.AdMarvelViewListener {
    /**
     * Default delay between refreshes in milliseconds (30 s), used until loadConfig reads a
     * configured interval.
     */
    private static final int REFRESH_INTERVAL = 30000;
    /**
     * Only provider value the switch statements handle; any other adProvider value makes them do
     * nothing.
     */
    private static final int AD_PROVIDER_ADMARVEL = 0;

    /**
     * Pixel heights of the 50 dp and 90 dp banners, set in attachActivity; being static, they are
     * shared by every AdsView and overwritten by the latest attach.
     */
    private static int smallAdHeight;
    private static int largeAdHeight;

    private Activity activity;
    private int adHeightDp = 0;
    private int adHeightPx = 0;
    private int refreshIntervalMs = REFRESH_INTERVAL;
    private int adProvider = AD_PROVIDER_ADMARVEL;
    /**
     * Target share of refreshes served by the web page; it stays 0 until loadConfig reads
     * insert_rate, and at 0 every refresh goes to AdMarvel because 0/n < 0 is false.
     */
    private float insertRate;

    AdMarvelView adMarvelView = null;
    private Handler handler = new Handler();
    private String adUrl = null;
    private WebView webView = null;
    /**
     * shownCount counts web-page turns and requestCount counts all refreshes; neither is ever
     * reset, so the ratio in refreshAd spans the view's whole life.
     */
    private int shownCount = 0;
    private int requestCount = 0;
    private boolean running = false;

    private Runnable refreshTask = new AdRefreshTask(this);
    private Runnable visibilityCheckTask = new AdVisibilityTask(this);

    /**
     * These static methods take the view as an argument and call its private members or return its
     * fields, so code outside the class can drive refreshes, web view checks and config loading.
     */
    public static void runRefresh(AdsView view) {
        view.refreshAd();
    }

    public static void runWebViewCheck(AdsView view) {
        view.checkWebViewLoaded();
    }

    public static void runLoadConfig(AdsView view) {
        view.loadConfig();
    }
    
    public static Activity getActivity(AdsView view) {
        return view.activity;
    }

    public static Runnable getVisibilityCheckTask(AdsView view) {
        return view.visibilityCheckTask;
    }

    public static Handler getHandler(AdsView view) {
        return view.handler;
    }

    public AdsView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AdsView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void attachActivity(Activity activity) {
        this.activity = activity;

        // Converts the two banner heights to pixels; at density 2.0 they become 100 and 180 px.
        smallAdHeight = (int) (50 * LemonUtilities.getDeviceDensity());
        largeAdHeight = (int) (90 * LemonUtilities.getDeviceDensity());
        
        BrowserClient.getInstance().addListener(new AdConfigListener(this));
    }

    /**
     * Forwards the host's start call to AdMarvel; it does nothing before showAdMarvel has created
     * the AdMarvel view.
     */
    public void startAd() {
        // AdMarvel.
        switch (adProvider) {
            case AD_PROVIDER_ADMARVEL:
                if (adMarvelView != null) {
                    adMarvelView.start(activity);
                }
                break;
        }
    }

    /**
     * The running flag makes repeated calls harmless: only the first starts the loop, by
     * refreshing at once, which also posts the next refresh.
     */
    public void startRefresh() {
        if (!running) {
            running = true;
            refreshAd();
        }
    }

    /**
     * Pauses the loop but keeps both ad views attached so startRefresh can reuse them; the whole
     * banner stays hidden until a new ad is shown.
     */
    public void stopRefresh() {
        running = false;
        handler.removeCallbacks(refreshTask);
        handler.removeCallbacks(visibilityCheckTask);
        setVisibility(INVISIBLE);
        pauseWebView();

        switch (adProvider) {
            case AD_PROVIDER_ADMARVEL:
                pauseAdMarvel();
                break;
        }
    }

    public void stopAd() {
        switch (adProvider) {
            case AD_PROVIDER_ADMARVEL:
                if (adMarvelView != null) {
                    adMarvelView.stop(activity);
                }
                break;
        }
    }

    /**
     * Final teardown: cancels both tasks, then removes and destroys both ad views instead of
     * keeping them as stopRefresh does.
     */
    public void destroy() {
        running = false;
        handler.removeCallbacks(refreshTask);
        handler.removeCallbacks(visibilityCheckTask);
        destroyWebView();
        destroyAdMarvel();
        if (webView != null) {
            webView.destroy();
        }
    }

    /**
     * Clearing adHeightDp forces createLayoutParams to recompute the banner height, and both ad
     * views are thrown away so the next refresh rebuilds them at the new size; the loop restarts
     * only if it was running.
     */
    public void reset() {
        adHeightDp = 0;
        setVisibility(INVISIBLE);
        pauseWebView();
        destroyWebView();
        pauseAdMarvel();
        destroyAdMarvel();
        if (running) {
            refreshAd();
        }
    }

    /**
     * The first ad config entry must have exactly four ';'-separated fields; the third holds the
     * interval in seconds after its ':', so a third field 'x:15' gives 15000 ms, and the fourth
     * names the provider.
     */
    private void loadConfig() {
        String[] adConfig = BrowserClient.getInstance().getAdConfig();
        if (adConfig.length > 0) {
            String[] config = adConfig[0].split(";");
            if (config.length == 4) {
                String adString = config[3].split(":")[1];
                refreshIntervalMs = Integer.parseInt(config[2].split(":")[1]) * 1000;
                if (adString.equalsIgnoreCase("AdMarvel")) {
                    adProvider = AD_PROVIDER_ADMARVEL;
                }
            }
        }

        // The first puffin_ad_url value becomes the page that loadAdUrl loads.
        String[] adUrlArray = BrowserClient.getInstance().getConfigValues("puffin_ad_url");
        if (adUrlArray.length > 0) {
            adUrl = adUrlArray[0];
        }

        String[] adInsertConfig = BrowserClient.getInstance().getConfigValues("puffin_ad_config");
        if (adInsertConfig.length > 0) {
            // Scans ';'-separated key:value pairs for insert_rate, case-insensitively; a later
            // duplicate key overwrites an earlier one.
            String[] config = adInsertConfig[0].split(";");
            for (int i = 0; i < config.length; i++) {
                String[] keyVal = config[i].split(":");
                if (keyVal[0].equalsIgnoreCase("insert_rate")) {
                    insertRate = Float.parseFloat(keyVal[1]);
                }
            }
        }
    }

    private void refreshAd() {
        // Removing first keeps at most one refresh pending when this runs while one is already
        // queued, as happens from reset.
        handler.removeCallbacks(refreshTask);

        ++requestCount;

        // With insertRate 0.25: request 1 gives 0/1 = 0, a web turn (shown becomes 1); requests 2
        // to 4 give 0.5, 0.33 and 0.25, all AdMarvel; request 5 gives 0.2, the next web turn.
        if (((float) shownCount) / requestCount < insertRate) {
            loadAdUrl();
            // The web turn is counted even when adUrl is null and loadAdUrl loads nothing.
            ++shownCount;
        } else {
            switch (adProvider) {
                case AD_PROVIDER_ADMARVEL:
                    showAdMarvel();
                    break;
            }
        }

        // Posting after either branch keeps the loop going at the configured interval.
        handler.postDelayed(refreshTask, refreshIntervalMs);
    }

    /**
     * Builds full-width, bottom-aligned params. For an ad view the height is recomputed only when
     * none is cached or an AdMarvel view exists; otherwise the cached adHeightPx is reused, so the
     * web view keeps the last computed size.
     */
    private FrameLayout.LayoutParams createLayoutParams(int screenWidthDp, int screenHeightDp, boolean isForAdView) {
        // Without a fixed height, wrap the content.
        if (!isForAdView) {
            // Init layout params.
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                                                 ViewGroup.LayoutParams.MATCH_PARENT,
                                                 ViewGroup.LayoutParams.WRAP_CONTENT,
                                                 Gravity.BOTTOM);
            return lp;
        } else {
            if (adHeightDp == 0 || adMarvelView != null) {
                // Layout sizes 3 and 4 use 50 dp in landscape (width greater than height) and 90
                // dp otherwise; all other sizes use 50 dp.
                switch (LemonUtilities.getDeviceLayoutSize()) {
                    case 3:
                    case 4:
                        adHeightPx = (screenWidthDp > screenHeightDp) ? smallAdHeight : largeAdHeight;
                        adHeightDp = (screenWidthDp > screenHeightDp) ? 50 : 90;
                        break;
                    case 1:
                    case 2:
                    default:
                        adHeightPx = smallAdHeight;
                        adHeightDp = 50;
                        break;
                }

                // A taller AdMarvel view wins: at density 2.0 a 200 px view gives adHeightPx 200
                // and adHeightDp 100.
                if (adMarvelView != null && adMarvelView.getHeight() > adHeightPx) {
                    adHeightPx = adMarvelView.getHeight();
                    adHeightDp = (int) (adHeightPx / LemonUtilities.getDeviceDensity());
                }
            }

            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                                                 ViewGroup.LayoutParams.MATCH_PARENT,
                                                 adHeightPx,
                                                 Gravity.BOTTOM);
            return lp;
        }
    }

    /**
     * Polls every 500 ms until the page's content height is within 3 of adHeightDp. For 50 dp that
     * accepts 48–52. Then the web view replaces AdMarvel. Removing first keeps at most one check
     * pending; stopRefresh and destroy cancel a pending check.
     */
    private void checkWebViewLoaded() {
        handler.removeCallbacks(visibilityCheckTask);
        // Check the loaded content height of the webview.
        if (webView != null) {
            if (Math.abs(webView.getContentHeight() - adHeightDp) < 3) {
                setVisibility(VISIBLE);
                webView.setVisibility(VISIBLE);
                // Hiding AdMarvel here is the counterpart of onReceiveAd hiding the web view.
                switch (adProvider) {
                    case AD_PROVIDER_ADMARVEL:
                        if (adMarvelView != null) {
                            adMarvelView.setVisibility(INVISIBLE);
                        }
                        break;
                }
            } else {
                handler.postDelayed(visibilityCheckTask, 500);
            }
        }
    }

    private WebView createWebView() {
        WebView w = new WebView(activity);

        WebSettings webSettings = w.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
        webSettings.setLoadsImagesAutomatically(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setSupportMultipleWindows(true);
        webSettings.setBuiltInZoomControls(false);
        webSettings.setUseWideViewPort(true);
        webSettings.setAppCacheEnabled(true);
        webSettings.setDatabaseEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setGeolocationEnabled(true);
        webSettings.setAllowFileAccess(false);

        w.setWebViewClient(new AdWebViewClient(this));

        return w;
    }

    /**
     * onPause here pairs with the onResume in loadAdUrl when the same web view is reused.
     */
    private void pauseWebView() {
        if (webView != null) {
            webView.onPause();
            webView.setVisibility(INVISIBLE);
        }
    }

    /**
     * Needs attachActivity first for the display. Screen size goes out in dp: a 1080 px wide
     * display at density 3.0 sends width=360.
     */
    private void loadAdUrl() {
        if (adUrl != null) {
            // Get screen resolution.
            Display display = activity.getWindowManager().getDefaultDisplay();  
            int screenWidthDp = (int) (display.getWidth() / LemonUtilities.getDeviceDensity());
            int screenHeightDp = (int) (display.getHeight() / LemonUtilities.getDeviceDensity());

            // Construct a url with parameters.
            Uri.Builder u = Uri.parse(adUrl).buildUpon()
                            .appendQueryParameter("os", "Android")
                            .appendQueryParameter("model", LemonUtilities.getModel())
                            .appendQueryParameter("locale", LemonUtilities.getLocale())
                            .appendQueryParameter("width", "" + screenWidthDp)
                            .appendQueryParameter("height", "" + screenHeightDp)
                            .appendQueryParameter("layout", "" + LemonUtilities.getDeviceLayoutSize())
                            .appendQueryParameter("scale", "" + LemonUtilities.getDeviceDensity());

            // Passing true gives the web view the fixed banner height rather than wrapping its
            // content.
            FrameLayout.LayoutParams lp = createLayoutParams(screenWidthDp, screenHeightDp, true);

            // Create or re-use web view.
            if (webView == null) {
                webView = createWebView();
                // Added hidden; checkWebViewLoaded shows it once its content height matches the
                // banner.
                webView.setVisibility(INVISIBLE);
                addView(webView, lp);
            } else {
                webView.onResume();
                webView.setLayoutParams(lp);
            }

            webView.loadUrl(u.toString());
        }
    }

    /**
     * Nulling the field makes the next web-page turn create a fresh web view.
     */
    private void destroyWebView() {
        if (webView != null) {
            removeView(webView);
            webView.destroy();
            webView = null;
        }
    }

    private void showAdMarvel() {
        // Get screen resolution.
        Display display = activity.getWindowManager().getDefaultDisplay();  
        int screenWidthDp = (int) (display.getWidth() / LemonUtilities.getDeviceDensity());
        int screenHeightDp = (int) (display.getHeight() / LemonUtilities.getDeviceDensity());

        // On first creation adMarvelView is still null here, so the new view gets wrap-content
        // params; later calls resize it to the computed banner height.
        FrameLayout.LayoutParams lp = createLayoutParams(screenWidthDp, screenHeightDp, adMarvelView != null);

        if (adMarvelView == null) {
            adMarvelView = new AdMarvelView(activity);
            adMarvelView.setTextBackgroundColor(0xff726d6d);
            adMarvelView.setTextFontColor(0x00ff00);
            adMarvelView.setTextBorderColor(0);
            adMarvelView.updateCurrentActivity(activity);
            adMarvelView.setListener(this);
            adMarvelView.setEnableClickRedirect(true);
            adMarvelView.setDisableAnimation(true);
            adMarvelView.setEnableAutoScaling(true);
            AdMarvelUtils.enableLogging(true);
            addView(adMarvelView, lp);
        } else {
            adMarvelView.setLayoutParams(lp);
        }

        // Resuming on every refresh undoes a pause from stopRefresh before the next ad is
        // requested.
        adMarvelView.resume(activity);

        requestAdMarvelAd();
    }

    private void pauseAdMarvel() {
        if (adMarvelView != null) {
            adMarvelView.pause(activity);
            adMarvelView.setVisibility(INVISIBLE);
        }
    }

    private void requestAdMarvelAd() {
        Map extraParams = new HashMap<String, String>();
        extraParams.put("KEYWORDS", UrlBarView.getSearchKeywordsForAd());
        extraParams.put("APP_VERSION", LemonUtilities.getClientVersion());
        extraParams.put("TYPE", "banner");

        String placementId = "YOUR_ADMARVEL_PHONE_SITE_ID";
        // Layout size 3 or more selects the tablet placement, the same sizes that get the taller
        // banner in createLayoutParams.
        if (LemonUtilities.getDeviceLayoutSize() >= 3) {
            placementId = "YOUR_ADMARVEL_TABLET_SITE_ID";
        }

        // Publisher ID, Placement ID.
        adMarvelView.requestNewAd(extraParams, "YOUR_ADMARVEL_PARTNER_ID", placementId);
    }

    /**
     * Removes the view and nulls the field so showAdMarvel builds a new one with fresh layout
     * params.
     */
    private void destroyAdMarvel() {
        if (adMarvelView != null) {
            removeView(adMarvelView);
            adMarvelView.destroy();
            adMarvelView = null;
        }
    }

    // AdMarvelViewListener functions.
    public void onClickAd(AdMarvelView adMarvelView, String url) {
        LemonUtilities.writeServerLog("ad", "click AdMarvel");
    }

    public void onClose() {
        LemonUtilities.writeServerLog("ad", "return to app");
    }

    public void onExpand() {
        LemonUtilities.writeServerLog("ad", "expand AdMarvel");
    }

    /**
     * Failures are only logged; what is shown stays as it is until the timer's next turn.
     */
    public void onFailedToReceiveAd(AdMarvelView adMarvelView, int error, AdMarvelUtils.ErrorReason errorMsg) {
        LemonUtilities.writeServerLog("ad", "fail show AdMarvel");
    }

    public void onRequestAd(AdMarvelView adMarvelView) {
        LemonUtilities.writeServerLog("ad", "request AdMarvel");
    }

    /**
     * Shows AdMarvel over any loading web page and makes the container visible again after
     * stopRefresh or reset hid it.
     */
    public void onReceiveAd(AdMarvelView adMarvelView) {
        // Set visibility.
        switch (adProvider) {
            case AD_PROVIDER_ADMARVEL:
                if (this.adMarvelView != null) {
                    this.adMarvelView.setVisibility(VISIBLE);
                }
                break;
        }

        setVisibility(VISIBLE);

        if (webView != null) {
            webView.setVisibility(INVISIBLE);
        }

        LemonUtilities.writeServerLog("ad", "receive AdMarvel");
    }
}
