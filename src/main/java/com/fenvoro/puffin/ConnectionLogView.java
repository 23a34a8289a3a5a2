/*
 * Full-screen view that shows a connection log text with send and done buttons. show places it
 * directly in the window manager, and dismiss or the back key takes it out.
 */
package com.fenvoro.puffin;

import android.content.Context;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import unnamed.SendLogClickListener;
import unnamed.LogDoneClickListener;

public class ConnectionLogView extends LinearLayout {

  private TextView logText;
  private TextView sendButton;
  private TextView doneButton;

  public ConnectionLogView(Context context, String logtext) {
    super(context);

    setClickable(true);

    LayoutInflater.from(context).inflate(R.layout.connection_log_view, this);

    logText = (TextView) findViewById(R.id.log_text);
    sendButton = (TextView) findViewById(R.id.send_button);
    doneButton = (TextView) findViewById(R.id.done_button);

    logText.setText(logtext);

    sendButton.setOnClickListener(new SendLogClickListener(this));
    doneButton.setOnClickListener(new LogDoneClickListener(this));
  }

  public void show() {
    // The view is added as its own window filling the screen. dismiss works only after this,
    // because WindowManager.removeView rejects a view it does not hold.
    WindowManager.LayoutParams params = new WindowManager.LayoutParams();
    params.width = WindowManager.LayoutParams.MATCH_PARENT;
    params.height = WindowManager.LayoutParams.MATCH_PARENT;
    WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
    wm.addView(this, params);
  }

  public void dismiss() {
    WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
    wm.removeView(this);
  }

  @Override
  public boolean dispatchKeyEvent(KeyEvent event) {
    // Every back event is consumed but only the key-up dismisses, so one press removes the window
    // once. All other keys return false and are not passed on to the child views.
    boolean result = true;
    if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
      if (event.getAction() == KeyEvent.ACTION_UP) {
        dismiss();
      }
    } else {
      result = false;
    }
    return result;
  }
}
