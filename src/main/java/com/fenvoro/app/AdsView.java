package com.fenvoro.app;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.fenvoro.lemon_java.BrowserClient;
import com.fenvoro.lemon_java.LemonUtilities;

import unnamed.AdIdProvider;
import unnamed.AdsConfigListener;
import unnamed.AdsHeightCheckTask;
import unnamed.AdsLayoutListener;
import unnamed.AdsRefreshTask;
import unnamed.AdsWebChromeClient;
import unnamed.AdsWebViewClient;

/**
 * Hosts one ad WebView pinned to the bottom of this frame. While started, it reloads on a timer
 * posted to handler, choosing on each tick between a Puffin ad and the configured provider.
 */
public class AdsView extends FrameLayout {

    private Handler handler = new Handler();

    // The refresh interval of the ad view
    private int refreshInterval = 30 * 1000;
    // 0 means AdMarvel
    private int adProvider = 0;
    private int adHeight = 0;
    private int adHeightDp = 0;

    // The insert rate of Puffin ads
    private float insertRate = 0;

    // The URL to visit Puffin ads
    private String puffinAdUrl = null;

    private int tickCount = 0;
    private int shownCount = 0;
    private boolean started = false;
    private Activity activity;
    private WebView adWebView = null;
    private AdsConfigListener configListener;
    private static int smallAdHeight;
    private static int largeAdHeight;



    /**
     * Both runnables hold this view. Remove them from handler so they don't fire after the view is
     * gone.
     */
    private Runnable refreshRunnable = new AdsRefreshTask(this);
    
    private Runnable checkHeightRunnable = new AdsHeightCheckTask(this);
    
    public AdsView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public AdsView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Computes the ad heights, registers for config updates and
     * restores the cached Puffin ads URL.
     * @param activity the host activity
     */
    public void init(Activity activity) {

        this.activity = activity;

        // Static, so every AdsView shares the pixel heights from the latest init. For example, a
        // 50 dp banner at density 2.0 is 100 px.
        smallAdHeight = (int) (50.0F * LemonUtilities.getDeviceDensity());

        largeAdHeight = (int) (90.0F * LemonUtilities.getDeviceDensity());

        configListener = new AdsConfigListener(this);
        BrowserClient.getInstance().addConnectionListener(configListener);
        // Restores the URL that loadConfig stored, so Puffin ads can load before fresh config
        // arrives. Stays null if none was ever stored.
        puffinAdUrl = PreferenceManager.getDefaultSharedPreferences(getContext()).getString("puffin_ads_url", null);
        Log.e("AdsView", " cached mPuffinAdUrl=" + puffinAdUrl);
    }

    public void onHostResume() {
    }

    /**
     * Should be called when user want to show the ads view.
     * <p>
     * This method sets {@link started} to true and calls
     * {@link refreshAd()} to start loop.
     */
    public void start() {
        // Guards against a second refresh loop. Only stop() and destroy() clear started.
        if (!started) {
            started = true;
        } else {
            // If this AdsView is already started before, just return.
            return;
        }
        refreshAd();
    }

    /**
     * Should be called when user want to collapse the ads view.
     * <p>
     * This method removes {@link refreshRunnable} and {@link checkHeightRunnable} from {@link handler},
     * and calls {@link pauseWebView()} to pause the {@link WebView}.
     */
    public void stop() {
        started = false;
        // Removes the pending refresh and height check. A load already underway is paused below,
        // not cancelled.
        handler.removeCallbacks(refreshRunnable);
        handler.removeCallbacks(checkHeightRunnable);
        setVisibility(View.INVISIBLE);
        pauseWebView();
    }

    public void onHostPause() {
    }

    /**
     * Should be called when host activity or user want to
     * destroy this view.
     * <p>
     * This method first stops the refresh and height check, then calls {@link removeWebView()} to remove
     * {@link WebView} from hierarchy and release resource,
     * then set it to null.
     */
    public void destroy() {
        started = false;
        handler.removeCallbacks(refreshRunnable);
        handler.removeCallbacks(checkHeightRunnable);
        removeWebView();
        if (adWebView != null) {
            adWebView.destroy();
        }
        BrowserClient.getInstance().removeConnectionListener(configListener);
    }

    /**
     * Removes the current WebView and resets the content height.
     * If started, the ads view is refreshed after the next layout.
     */
    public void resetAndShow() {
        // Zero makes createLayoutParams pick the banner size again from the current width on the
        // next load.
        adHeightDp = 0;
        setVisibility(View.INVISIBLE);
        pauseWebView();
        removeWebView();
        if (started) {
            // Only registers the AdsLayoutListener while started, so a stopped view stays empty
            // after a reset.
            getViewTreeObserver().addOnGlobalLayoutListener(new AdsLayoutListener(this));
        }
    }

    /**
     * Load configuration data from the browser client.
     */
    private void loadConfig() {
        // Load ad_rotation data firstly
        String[] rotation = BrowserClient.getInstance().getAcademyConfig();
        // Expects the first segment to have exactly four ';'-separated fields, with the interval
        // in field 2 and the provider in field 3 as key:value. For example,
        // "...;...;x:45;y:AdMarvel" gives 45000 ms. A field without ':' or a non-numeric interval
        // throws. Provider names other than AdMarvel leave adProvider unchanged.
        if (rotation.length > 0) {
            String segment = rotation[0];
            String[] params = segment.split(";");
            if (params.length != 4) {
                //error; do not parse the info
            } else {
                String adProviderStr = params[3].split(":")[1];
                refreshInterval = Integer.parseInt(params[2].split(":")[1]) * 1000;
                if (adProviderStr.equalsIgnoreCase("AdMarvel")) {
                    adProvider = 0;
                }
            }
        }
        // Persisted so the next init can restore the URL before any config is received.
        String[] puffinAdResponse = BrowserClient.getInstance().getPuffinDetails("puffin_ad_url");
        if (puffinAdResponse.length>0) {
            puffinAdUrl = puffinAdResponse[0];
            SharedPreferences mySharedPreferences=PreferenceManager.getDefaultSharedPreferences(getContext());
            SharedPreferences.Editor myEditor = mySharedPreferences.edit();
            myEditor.putString("puffin_ads_url", puffinAdUrl);
            myEditor.apply();
        }

        // Load ad config data subsequently
        String[] puffinAdConfig = BrowserClient.getInstance().getPuffinDetails("puffin_ad_config");
        // Only insert_rate is read, case-insensitively. If it repeats, the last value wins. A pair
        // without ':' throws ArrayIndexOutOfBoundsException.
        if (puffinAdConfig.length > 0) {
            String StrPuffinAdConfig = puffinAdConfig[0];
            String[] params = StrPuffinAdConfig.split(";");
            for (int i = 0; i < params.length; i++) {
                String[] paramInfo = params[i].split(":");
                if (paramInfo[0].equalsIgnoreCase("insert_rate")) {
                    insertRate = Float.parseFloat(paramInfo[1]);
                }
            }
        }
    }

    private void refreshAd() {
        // Removing first keeps at most one refresh pending, even when refreshAd is called from
        // outside the timer.
        handler.removeCallbacks(refreshRunnable);
        // tickCount: Indicate how many timer ticks this view got
        // shownCount: Indicate how many times this view show a Puffin Ad
        // On every tick, load a Puffin ad while shownCount / tickCount < insertRate,
        // otherwise a 3rd party ad
        tickCount++;
        // With insertRate 0.25, tick 1 (0/1) shows a Puffin ad. Ticks 2 to 4 (1/2, 1/3, 1/4) do
        // not, and tick 5 (1/5) does, so it shows about one in four. An insertRate of 0 never
        // shows one.
        if ((float) shownCount / (float) tickCount < insertRate) {
            loadAd();
            shownCount++;
        } else {

            switch (adProvider) {
            case 0:
                loadAdNow();
                break;
            }
        }
        // refreshInterval is in milliseconds and defaults to 30 s.
        handler.postDelayed(refreshRunnable, refreshInterval);
    }

    // Use "adMode" to indicate if new params will be a Puffin Ads param
    private FrameLayout.LayoutParams createLayoutParams(int width, int height, boolean adMode) {
        FrameLayout.LayoutParams params = null;
        if (!adMode) {
            params = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT,
                    Gravity.BOTTOM);
        } else {
            // The size is chosen once per reset. width is in dp, as computed in loadAd, so 768 dp
            // or wider gets the 90 dp banner. adHeightDp stays in dp for comparison with the
            // WebView content height.
            if (adHeightDp == 0) {
                if (width >= 768) {
                    // If screen width large than or equal 768, use large ad.
                    adHeight = largeAdHeight;
                    adHeightDp = 90;
                } else {
                    // Otherwise use small ad.
                    adHeight = smallAdHeight;
                    adHeightDp = 50;
                }
            }

            params = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT,
                    adHeight,
                    Gravity.BOTTOM);
        }

        return params;
    }

    private void checkContentHeight() {
        handler.removeCallbacks(checkHeightRunnable);
        if (adWebView != null) {
            int contentHeight = adWebView.getContentHeight();
            // Shows the view once the content height is within 2 of the expected banner height.
            // Otherwise it re-checks every 500 ms until the heights match, the WebView is removed,
            // or stop() or destroy() cancels the check.
            if (Math.abs(contentHeight - adHeightDp) < 3) {
                setVisibility(View.VISIBLE);
                adWebView.setVisibility(View.VISIBLE);
            } else {
                handler.postDelayed(checkHeightRunnable, 500);
            }
        }
    }

    private WebView createWebView() {
        WebView webView = new WebView(activity);
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
        settings.setLoadsImagesAutomatically(true);
        settings.setLoadWithOverviewMode(true);
        settings.setSupportMultipleWindows(true);
        settings.setBuiltInZoomControls(false);
        settings.setUseWideViewPort(true);
        settings.setAppCacheEnabled(true);
        settings.setDatabaseEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setGeolocationEnabled(true);
        settings.setAllowFileAccess(false);

        webView.setWebViewClient(new AdsWebViewClient(this));
        webView.setWebChromeClient(new AdsWebChromeClient(this));
        return webView;
    }

    private void pauseWebView() {
        if (adWebView != null) {
            adWebView.onPause();
            adWebView.setVisibility(View.INVISIBLE);
        }
    }

    private void loadAd() {
        // Make sure that url is setup before loading it
        if (puffinAdUrl!=null) {
            Display display = activity.getWindowManager().getDefaultDisplay();
            // Sizes are sent in dp. For example, 1080 px at density 3.0 is 360.
            int width = (int) (display.getWidth() / LemonUtilities.getDeviceDensity());
            int height = (int) (display.getHeight() / LemonUtilities.getDeviceDensity());
            Uri.Builder builder = Uri.parse(puffinAdUrl).buildUpon()
                    .appendQueryParameter("os", "Android")
                    .appendQueryParameter("model", LemonUtilities.getModel())
                    .appendQueryParameter("locale", LemonUtilities.getLocale())
                    .appendQueryParameter("width", "" + width)
                    .appendQueryParameter("height", "" + height)
                    .appendQueryParameter("layout", "" + LemonUtilities.getDeviceLayoutSize())
                    .appendQueryParameter("scale", "" + LemonUtilities.getDeviceDensity())
                    .appendQueryParameter("deviceId", BrowserClient.getInstance().buildDeviceId())
                    .appendQueryParameter("version", LemonUtilities.getClientVersion());

            // The advertising id is appended only when limit-ad-tracking is off.
            if (!AdIdProvider.isLimitAdTrackingEnabled()) {
                builder = builder.appendQueryParameter("adId", AdIdProvider.getAdvertisingId());
            }

            FrameLayout.LayoutParams params = createLayoutParams(width, height, true);

            // The first load creates a hidden WebView. Later loads resume the one paused by stop
            // or pauseWebView and resize it in place.
            if (adWebView==null) {
                adWebView = createWebView();
                // Hide ad until getting content height
                adWebView.setVisibility(View.INVISIBLE);
                addView(adWebView, params);
            } else {
                adWebView.onResume();
                adWebView.setLayoutParams(params);
            }
            Log.e("AdsView", " params.height=" + params.height + " getWidth()=" + getWidth() + " getHeight()=" + getHeight());
            adWebView.loadUrl(builder.toString());
        }
    }

    /**
     * Nulling the field makes the next loadAd build a new WebView.
     */
    private void removeWebView() {
        if (adWebView != null) {
            removeView(adWebView);
            adWebView.destroy();
            adWebView = null;
        }
    }

    private void loadAdNow() {
        loadAd();
    }


    /**
     * Static accessors let the listener and task classes reach private state.
     */
    public static Handler getHandler(AdsView adsView) {
        return adsView.handler;
    }


    public static void callRefreshAd(AdsView adsView) {
        adsView.refreshAd();
    }

    public static Activity getActivity(AdsView adsView) {
        return adsView.activity;
    }

    public static Runnable getCheckHeightRunnable(AdsView adsView) {
        return adsView.checkHeightRunnable;
    }

    public static void callCheckContentHeight(AdsView adsView) {
        adsView.checkContentHeight();
    }

    public static void callLoadConfig(AdsView adsView) {
        adsView.loadConfig();
    }

}
