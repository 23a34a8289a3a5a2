/*
 * Shows a feedback web form in a WebView built at runtime and loads a URL whose query string
 * carries the active tab's address plus client and device details gathered by buildFeedbackUrl.
 * The web clients and button listeners receive the activity and reach its private fields through
 * the static accessors. A file chooser opened for the page hands its ValueCallback in through
 * setFileChooserCallback. onActivityResult answers that callback for request code 0, and onDestroy
 * answers any callback still pending with null.
 */
package com.fenvoro.app;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.fenvoro.lemon_java.BrowserClient;
import com.fenvoro.lemon_java.LemonUtilities;
import com.fenvoro.lemon_java.PuffinSubActivity;
import com.fenvoro.puffin.R;
import com.fenvoro.puffin.TabManager;

import unnamed.FeedbackBackClickListener;
import unnamed.FeedbackChromeClient;
import unnamed.FeedbackCloseClickListener;
import unnamed.FeedbackWebViewClient;

public class FeedbackActivity extends PuffinSubActivity {
    private WebView webView;
    private ImageView backButton;
    private ImageView closeButton;
    private ProgressBar progressBar;

    /**
     * Pending file chooser callback. It is reset to null right after each answer, so
     * onActivityResult and onDestroy answer a given callback at most once between them.
     */
    private ValueCallback fileChooserCallback = null;

    // Accessors used by the web clients and button listeners
    public static WebView getWebView(FeedbackActivity activity) {
        return activity.webView;
    }

    public static ProgressBar getProgressBar(FeedbackActivity activity) {
        return activity.progressBar;
    }

    public static void setFileChooserCallback(FeedbackActivity activity, ValueCallback callback) {
        activity.fileChooserCallback = callback;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final View rootView = LayoutInflater.from(this).inflate(R.layout.activity_feedback, null);
        setContentView(rootView);

        // Clearing the window background means the window draws nothing under the inflated layout.
        getWindow().setBackgroundDrawable(null);

        progressBar = (ProgressBar) rootView.findViewById(R.id.feedback_progressBar);
        // The bar starts empty before the page begins loading.
        progressBar.setProgress(0);

        LinearLayout layout = (LinearLayout) rootView.findViewById(R.id.parentLayout);
        // The WebView is created in code rather than inflated and fills parentLayout; FILL_PARENT
        // is the older name for MATCH_PARENT.
        webView = new WebView(this);
        layout.addView(webView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));

        // JavaScript is on, but pages cannot open popups or extra windows. Pinch zoom works
        // without on-screen controls, the wide viewport with overview mode fits the page to the
        // screen width, and file access is off.
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(false);
        settings.setLoadsImagesAutomatically(true);
        settings.setLoadWithOverviewMode(true);
        settings.setSupportMultipleWindows(false);
        settings.setBuiltInZoomControls(true);
        if (LemonUtilities.apiLevelBeyond11()) {
            // Hide the zoom controls for HONEYCOMB+
            settings.setDisplayZoomControls(false);
        }
        settings.setUseWideViewPort(true);
        settings.setAllowFileAccess(false);

        // getExtras() must be non-null or this throws, so the starting Intent needs extras. A
        // missing "type" extra yields null, which buildFeedbackUrl accepts.
        String source = buildFeedbackUrl(getIntent().getExtras().getString("type"));
        webView.loadUrl(source);
        webView.setWebChromeClient(new FeedbackChromeClient(this));
        webView.setWebViewClient(new FeedbackWebViewClient(this));

        backButton = (ImageView) rootView.findViewById(R.id.feedback_back_button);
        backButton.setOnClickListener(new FeedbackBackClickListener(this));

        closeButton = (ImageView) rootView.findViewById(R.id.feedback_close_button);
        closeButton.setOnClickListener(new FeedbackCloseClickListener(this));
    }

    /**
     * Reads the active tab's URL from the TabManager singleton and appends every field as a query
     * parameter. Each parameter that needs a BrowserClient instance falls back to an empty string
     * when getInstance() returns null.
     */
    private String buildFeedbackUrl(String type) {
        TabManager holder = TabManager.get();
        String link = holder.getUrl(holder.getActivePosition());

        String versionName = LemonUtilities.getClientVersion();
        String deviceInfo = LemonUtilities.getManufacturer() + " " + LemonUtilities.getModel();
        // "PuffinPaid" when isPuffin() is true; otherwise "PuffinFree" if isPuffinFree(), else
        // "PuffinAcademy".
        String os = !LemonUtilities.isPuffin() ? (LemonUtilities.isPuffinFree() ? "PuffinFree" : "PuffinAcademy") : "PuffinPaid";

        // appendQueryParameter percent-encodes each value, so a tab link containing '&' or spaces
        // stays a single "link" parameter.
        Uri.Builder builder = Uri.parse("https://www.browser-feedback.example/feedback/Feedback.php").buildUpon();
        // The revision gets a "(P)" suffix only when a BrowserClient exists and its license is not
        // valid. For example, a version name of 8.0 becomes 8.0(P).
        builder
                .appendQueryParameter("Application", os)
                .appendQueryParameter("puffinClientType", BrowserClient.getClientType())
                .appendQueryParameter("link", link)
                .appendQueryParameter("puffinDeviceId", BrowserClient.getInstance() == null ? "" : BrowserClient.getInstance().buildDeviceId())
                .appendQueryParameter("puffinPuffinId", BrowserClient.getInstance() == null ? "" : BrowserClient.getInstance().getPuffinId())
                .appendQueryParameter("OS", "Android")
                .appendQueryParameter("puffinClientRevision", BrowserClient.getInstance() == null || BrowserClient.getInstance().isLicenseValid() ? versionName : (versionName + "(P)"))
                .appendQueryParameter("puffinProtocolLevel", "" + BrowserClient.getPlatformLevel())
                .appendQueryParameter("puffinDeviceInfo", deviceInfo)
                .appendQueryParameter("puffinOsVersion", LemonUtilities.getOsVersion())
                .appendQueryParameter("puffinUsingWiFi", String.valueOf(LemonUtilities.usingWiFi()))
                .appendQueryParameter("apiLevel", "" + Build.VERSION.SDK_INT)
                .appendQueryParameter("serverIP", BrowserClient.getInstance() == null ? "" : BrowserClient.getInstance().getSessionToken())
                .appendQueryParameter("fromPuffin", "1");
        // The match is a case-insensitive substring test: a type of "LicenseError" contains
        // "license" and adds PuffinProblem=14, while a null type adds nothing.
        if (type != null && type.toLowerCase().contains("license")) {
            builder.appendQueryParameter("PuffinProblem", "14");
        }
        return builder.build().toString();
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        // Only request code 0 is handled, so the chooser has to be started with that code for its
        // result to reach the page.
        if (requestCode == 0) {
            if (fileChooserCallback == null) {
                return;
            }
            // A cancelled chooser or missing data is answered with null, which tells the page that
            // no file was chosen.
            if (resultCode == RESULT_OK && data != null) {
                fileChooserCallback.onReceiveValue(data.getData());
            } else {
                fileChooserCallback.onReceiveValue(null);
            }

            fileChooserCallback = null;
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // A chooser still open when the activity is destroyed gets a null answer here, so the
        // page's callback is never left unanswered.
        if (fileChooserCallback != null) {
            fileChooserCallback.onReceiveValue(null);
            fileChooserCallback = null;
        }
    }
}
