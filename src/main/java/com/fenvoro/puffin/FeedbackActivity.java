/*
 * Shows a feedback web form in an in-app WebView, opened at a URL whose query parameters describe
 * the device, client and connection. onCreate reads the intent's type extra, builds the URL, loads
 * it, and attaches the chrome and page clients and the back and close listeners. Those helpers
 * reach the progress bar, back button and web view through the static accessors. A pending
 * file-chooser callback is answered once: with the picked URI in onActivityResult, or with null
 * when the activity is destroyed.
 */
package com.fenvoro.puffin;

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

import unnamed.BackClickListener;
import unnamed.BrowserState;
import unnamed.CloseClickListener;
import unnamed.FeedbackChromeClient;
import unnamed.FeedbackWebViewClient;

public class FeedbackActivity extends PuffinSubActivity {
   private WebView webView;
   private ImageView backButton;
   private ImageView closeButton;
   private ProgressBar progressBar;
   /**
    * Receiver for a file-chooser result, or null when nothing waits. Each path that answers it
    * also clears it, so it is not answered twice.
    */
   private ValueCallback fileCallback = null;

   @Override
   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      View feedback_view = LayoutInflater.from(this).inflate(R.layout.feedback_view, null);
      this.setContentView(feedback_view);
      this.getWindow().setBackgroundDrawable(null);
      this.progressBar = (ProgressBar)feedback_view.findViewById(R.id.feedback_progress_bar);
      this.progressBar.setProgress(0);
      LinearLayout mainLayout = (LinearLayout)feedback_view.findViewById(R.id.feedback_content);
      this.webView = new WebView(this);
      // -1 is LayoutParams.MATCH_PARENT, so the web view fills the content layout.
      LinearLayout.LayoutParams webViewParam = new LinearLayout.LayoutParams(-1, -1);
      mainLayout.addView(this.webView, webViewParam);
      WebSettings settings = this.webView.getSettings();
      settings.setJavaScriptEnabled(true);
      settings.setJavaScriptCanOpenWindowsAutomatically(false);
      settings.setLoadsImagesAutomatically(true);
      settings.setLoadWithOverviewMode(true);
      settings.setSupportMultipleWindows(false);
      // Pinch zoom stays on, while the on-screen zoom buttons are hidden when apiLevelBeyond11()
      // holds.
      settings.setBuiltInZoomControls(true);
      if(LemonUtilities.apiLevelBeyond11()) {
         settings.setDisplayZoomControls(false);
      }

      settings.setUseWideViewPort(true);
      settings.setAllowFileAccess(false);
      // Needs the launching intent to carry extras, since getExtras() returns null otherwise; the
      // type string inside may still be absent.
      String url = this.buildFeedbackUrl(this.getIntent().getExtras().getString("type"));
      this.webView.loadUrl(url);
      this.webView.setWebChromeClient(new FeedbackChromeClient(this));
      this.webView.setWebViewClient(new FeedbackWebViewClient(this));
      this.backButton = (ImageView)feedback_view.findViewById(R.id.feedback_back);
      this.backButton.setOnClickListener(new BackClickListener(this));
      this.closeButton = (ImageView)feedback_view.findViewById(R.id.feedback_close);
      this.closeButton.setOnClickListener(new CloseClickListener(this));
   }

   /**
    * Uri.Builder percent-encodes every value. With no BrowserClient instance, the device id, id
    * and server IP go out empty and the revision is the plain client version. An instance that
    * does not use the default server adds a (P) suffix to the revision.
    */
   private String buildFeedbackUrl(String type) {
      String link = BrowserState.getInstance().getCurrentUrl();
      String deviceInfo = LemonUtilities.getManufacturer() + " " + LemonUtilities.getModel();
      String application;
      // The Application value is one of three labels picked by the build checks, with the last as
      // the fallback.
      if(LemonUtilities.isPuffin()) {
         application = "PuffinPaid";
      } else if(LemonUtilities.isPuffinFree()) {
         application = "PuffinFree";
      } else {
         application = "PuffinAcademy";
      }

      Uri.Builder builder = Uri.parse("https://feedback.example/feedback/Feedback.php").buildUpon().appendQueryParameter("Application", application).appendQueryParameter("puffinClientType", BrowserClient.getClientType()).appendQueryParameter("link", link).appendQueryParameter("puffinDeviceId", BrowserClient.getInstance() == null?"":BrowserClient.getInstance().getDeviceId()).appendQueryParameter("puffinPuffinId", BrowserClient.getInstance() == null?"":BrowserClient.getInstance().getPuffinId()).appendQueryParameter("OS", "Android").appendQueryParameter("puffinClientRevision", BrowserClient.getInstance() != null && !BrowserClient.getInstance().usesDefaultServer()?LemonUtilities.getClientVersion() + "(P)":LemonUtilities.getClientVersion()).appendQueryParameter("puffinProtocolLevel", "" + BrowserClient.getProtocolLevel()).appendQueryParameter("puffinDeviceInfo", deviceInfo).appendQueryParameter("puffinOsVersion", LemonUtilities.getOsVersion()).appendQueryParameter("puffinUsingWiFi", String.valueOf(LemonUtilities.usingWiFi())).appendQueryParameter("apiLevel", "" + Build.VERSION.SDK_INT).appendQueryParameter("serverIP", BrowserClient.getInstance() == null?"":BrowserClient.getInstance().getServerIp()).appendQueryParameter("fromPuffin", "1");
      // Lowercases before matching, so a type such as LicenseError adds the extra PuffinProblem
      // parameter; a null type adds nothing.
      if(type != null && type.toLowerCase().contains("license")) {
         builder.appendQueryParameter("PuffinProblem", "14");
      }

      return builder.build().toString();
   }

   @Override
   protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
      // Only request code 0 is handled, and only while a callback waits; -1 is Activity.RESULT_OK,
      // and any other result or a null intent answers null.
      if(requestCode == 0 && this.fileCallback != null) {
         if(resultCode == -1 && intent != null) {
            this.fileCallback.onReceiveValue(intent.getData());
         } else {
            this.fileCallback.onReceiveValue(null);
         }

         this.fileCallback = null;
      }

   }

   @Override
   protected void onStop() {
      super.onStop();
   }

   @Override
   protected void onDestroy() {
      super.onDestroy();
      // A chooser still pending when the activity goes away ends with no file instead of an
      // unanswered callback.
      if(this.fileCallback != null) {
         this.fileCallback.onReceiveValue(null);
         this.fileCallback = null;
      }

   }

   // Accessors used by the web view clients and click listeners.
   public static ProgressBar getProgressBar(FeedbackActivity x0) {
      return x0.progressBar;
   }

   public static ImageView getBackButton(FeedbackActivity x0) {
      return x0.backButton;
   }

   public static WebView getWebView(FeedbackActivity x0) {
      return x0.webView;
   }
}
