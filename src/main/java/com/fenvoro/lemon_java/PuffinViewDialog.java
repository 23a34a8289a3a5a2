/*
 * A FrameLayout that hosts a ComboPuffinView inside an Android Dialog and registers itself as that
 * view's PuffinClient, so title, loading and close callbacks arrive here. The constructor inflates
 * the layout, sets the title bar, progress bar and close button from its flags, and adds the
 * puffin view. showDialog wraps the layout in a fullscreen or fixed-size dialog. closeDialog
 * dismisses it, destroys the puffin view and nulls the widget fields, which is why the title and
 * progress callbacks check for null. Many callbacks do nothing or return false, 0 or null.
 */
package com.fenvoro.lemon_java;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JsResult;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.fenvoro.puffin.R;
import unnamed.DialogCloseClickListener;
import unnamed.PuffinClient;

public class PuffinViewDialog extends FrameLayout implements PuffinClient {
  
  /**
   * The outer client passed in. getWebView is the only callback that forwards to it, and
   * closeDialog clears it.
   */
  PuffinClient client;
  
  ComboPuffinView puffinView;
  boolean showTitle;
  boolean showCloseButton;
  boolean fullscreen;
  boolean showToolbar;
  boolean showProgress;
  /**
   * Window size in pixels for the non-fullscreen dialog, truncated from the float arguments (for
   * example, 320.9f becomes 320).
   */
  int width;
  int height;
  private Dialog dialog = null;
  
  // Components
  TextView titleView;
  ProgressBar progressBar;
  FrameLayout puffinLayout;
  
  public PuffinViewDialog(Context context, ComboPuffinView puffinView,
          boolean showTitle, boolean showCloseButton,
          boolean fullscreen, float width, float height, boolean showToolbar, boolean showProgress, PuffinClient client) {
    
    super(context);
    this.puffinView = puffinView;
    this.client = client;
    // Replaces the view's client with this dialog, so its callbacks come here instead of going to
    // the outer client.
    this.puffinView.setPuffinClient(this);
    
    this.showTitle = showTitle;
    this.showCloseButton = showCloseButton;
    this.fullscreen = fullscreen;
    this.showToolbar = showToolbar;
    this.showProgress = showProgress;
    this.width = (int)width;
    this.height = (int)height;
    
    // Inflate layout
    LayoutInflater.from(context).inflate(R.layout.puffinview_dialog, this);
    
    // Show/Hide the title bar
    LinearLayout titleBar = (LinearLayout) findViewById(R.id.dialog_title_bar);
    // The bar is removed only when neither a title nor a close button is wanted. With only the
    // close button, the title below stays INVISIBLE and keeps its space.
    titleBar.setVisibility(showCloseButton || showTitle? View.VISIBLE : View.GONE);
    
    // Title
    titleView = (TextView) findViewById(R.id.dialog_title);
    titleView.setVisibility(this.showTitle? View.VISIBLE : View.INVISIBLE);
    titleView.setText(this.puffinView.getTitle());
    
    // Progress
    progressBar = (ProgressBar) findViewById(R.id.dialog_progress_bar);
    // The starting visibility matches the current loading state. onLoadingStateChanged keeps it
    // updated after that.
    progressBar.setVisibility(this.showProgress && this.puffinView.isLoading() ? View.VISIBLE : View.INVISIBLE);
    
    // Puffin Layout
    puffinLayout = (FrameLayout) findViewById(R.id.dialog_puffin_layout);
    LayoutParams params = new FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.MATCH_PARENT,
            FrameLayout.LayoutParams.MATCH_PARENT);
    // The puffin view fills the container. Android's addView throws if the view already has a
    // parent, so it must be detached first.
    puffinLayout.addView(this.puffinView, params);
    
    // Close button
    ImageView closeBtn = (ImageView) findViewById(R.id.dialog_close_button);
    closeBtn.setVisibility(this.showCloseButton ? View.VISIBLE : View.GONE);
    closeBtn.setOnClickListener(new DialogCloseClickListener(this));
  }
  
  public void showDialog() {
    
    // Builds a dialog only while this layout is unattached, so a second showDialog call while it
    // is showing does nothing.
    if (this.getParent() == null) {
      if (fullscreen) {
        // Fullscreen uses a theme with no title bar, the default window size and no cancel
        // listener.
        dialog = new Dialog(getContext(), android.R.style.Theme_NoTitleBar);
        dialog.setContentView(this);
        
      } else {
        dialog = new Dialog(getContext());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(this);
        // Cancelling the dialog still goes through closeDialog, so the puffin view is destroyed
        // and not just hidden.
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
          @Override
          public void onCancel(DialogInterface d) {
            closeDialog();
          }
        });
        final Window window = dialog.getWindow();
        WindowManager.LayoutParams wlp = window.getAttributes();
        window.setGravity(Gravity.CENTER);
        // Applies the size given to the constructor; the window is centered by the gravity above.
        wlp.width = width;
        wlp.height = height;
        window.setAttributes(wlp);
      }
      dialog.show();
    }
  }
  
  public void closeDialog() {
    
    // Detaches from the dialog's content parent before dismissing it.
    if (this.getParent() != null) {
      ((ViewGroup) this.getParent()).removeView(this);
    }
    if (dialog != null) {
      dialog.dismiss();
      dialog = null;
    }
    client = null;

    // Destroys the puffin view, and the nulled fields below make later title and progress
    // callbacks do nothing.
    puffinLayout.removeView(puffinView);
    puffinView.destroyView();
    puffinLayout = null;
    
    titleView = null;
    progressBar = null;
  }
  
  @Override
  public boolean dispatchKeyEvent(KeyEvent event) {
    // Back is consumed on both down and up so nothing else sees it, and it closes only on
    // ACTION_UP, so one press closes once.
    if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
      if (event.getAction() == KeyEvent.ACTION_UP) {
        closeDialog();
      }
      return true;
    } else {
      return super.dispatchKeyEvent(event);
    }
  }

  @Override
  public int getToolBarVisibleHeight() {
    // The dialog has no toolbar, so it reports zero heights and never shown.
    return 0;
  }

  @Override
  public int getToolBarHeight() {
    return 0;
  }

  @Override
  public boolean isToolBarShown() {
    return false;
  }

  @Override
  public void onTitleChanged(ComboPuffinView puffinView, String title) {
    if (titleView != null) {
      titleView.setText(title);
    }
  }

  @Override
  public void onFaviconChanged(ComboPuffinView puffinView, Bitmap favicon) {
  }

  @Override
  public void onUrlChanged(ComboPuffinView puffinView, String url) {
  }

  @Override
  public void onLoadingStateChanged(ComboPuffinView puffinView, boolean progress) {
    if (progressBar != null) {
      // Shown only while loading and when the constructor enabled progress.
      progressBar.setVisibility(progress && showProgress ? View.VISIBLE : View.INVISIBLE);
    }
  }

  @Override
  public void onProgressChanged(ComboPuffinView puffinView, int progress) {
  }

  @Override
  public void onStatusMessage(ComboPuffinView puffinView, String msg) {
  }

  @Override
  public void onPageLoaded(ComboPuffinView puffinView, String url) {
  }

  @Override
  public void onPuffinViewCreated(PuffinView view) {
  }

  @Override
  public void onPuffinViewReady(PuffinView view) {
  }

  @Override
  public void onPuffinViewCloseRequested(PuffinView view) {
    // Close requests from the view and closePuffinView both end in closeDialog.
    this.closeDialog();
  }

  @Override
  public void onPuffinViewShown(PuffinView view) {
  }

  @Override
  public void onPuffinViewHidden(PuffinView view) {
  }

  @Override
  public boolean onJsAlert(PuffinView view, String url, String message,
                           JsResult result, boolean fromMainFrame) {
    return false;
  }

  @Override
  public boolean onJsConfirm(PuffinView view, String url, String message,
                             JsResult result, boolean fromMainFrame) {
    return false;
  }

  @Override
  public boolean onJsPrompt(PuffinView view, String url, String message,
                            String defaultValue, JsResult result, boolean fromMainFrame) {
    return false;
  }

  @Override
  public void onFeedbackStateChanged(PuffinView view, boolean canProvideFeedback,
                String javascriptUrl, boolean jsEnabled) {
  }

  @Override
  public void onPageTitleReceived(PuffinView view, String title) {
  }

  @Override
  public boolean handleKeyDown(int keyCode) {
    return false;
  }

  @Override
  public void handleKeyUp(int keyCode) {
  }

  @Override
  public void onTextControlStateChanged(TextControl textView, int state) {
  }

  @Override
  public void showSoftKeyboard() {
  }

  @Override
  public void hideSoftKeyboard() {
  }

  @Override
  public boolean onUnhandledKeyEvent(KeyEvent msg) {
    return false;
  }

  @Override
  public ComboPuffinView openNewWindow(String url) {
    // Opens no new window here and returns null.
    return null;
  }

  @Override
  public void openUrl(String url, String extra) {
  }

  @Override
  public void openUrlInBackground(String url) {
  }

  @Override
  public void trackEvent(String monitor, String category, String action,
                String label, long value, long timeStamp) {
  }

  @Override
  public WebView getWebView() {
    // Forwards to the outer client given at construction.
    return client.getWebView();
  }

  @Override
  public void closePuffinView(ComboPuffinView puffinview) {
    this.closeDialog();
  }

  @Override
  public boolean isPopupShown() {
    return false;
  }

  @Override
  public void animateToolBar(int duration) {
  }

  @Override
  public void setToolBarOpacity(int opacityPercentage) {
  }
  
  @Override
  public void refreshToolBar() {
  }

  @Override
  public void onEnterFullScreen() {
  }

  @Override
  public void onExitFullScreen() {
  }

  @Override
  public void onToggleFullScreen() {
  }

  @Override
  public void onPopupVisibilityChanged(PuffinView view, boolean isShown) {
  }

  @Override
  public void showMenu() {
  }

  @Override
  public void hideMenu() {
  }

  @Override
  public void showFindBar() {
  }

  @Override
  public void hideFindBar() {
  }

  @Override
  public void onNavigationHistoryChanged(PuffinView view, NavigationHistoryInfo navigationHistoryInfo) {
  }

  @Override
  public void setAllViewsInvisible(PuffinView view, boolean invisibleAllViews) {
  }
}
