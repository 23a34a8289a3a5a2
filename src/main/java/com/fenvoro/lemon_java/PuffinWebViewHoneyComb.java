package com.fenvoro.lemon_java;

import android.app.Activity;

/**
 * A puffin web view for honeycomb and above.
 */
public class PuffinWebViewHoneyComb extends PuffinWebView {

  /**
   * Adds nothing to PuffinWebView; create() picks it when apiLevelBeyond11() is true.
   */
  public PuffinWebViewHoneyComb(Activity activity,
      ComboPuffinView comboPuffinView, String userAgent, boolean multiWindow) {
    super(activity, comboPuffinView, userAgent, multiWindow);
  }

}
