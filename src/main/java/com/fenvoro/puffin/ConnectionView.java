/*
 * Status panel that follows a connection's state and error as reported through
 * ConnectionStateListener callbacks. onStateChanged and onErrorChanged turn integer codes into
 * ConnectionState and ConnectionError values, store them only when they differ and call
 * updateView. updateView then sets visibility and text on both a full layout and a small layout.
 * toggleLayout swaps which of the two layouts is the child and moves the view between centred and
 * bottom-left. While connecting or reconnecting, a retry runnable is scheduled for three seconds
 * later, and the other states cancel it.
 */
package com.fenvoro.puffin;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import unnamed.ConnectionStateListener;
import unnamed.ConnectionRetryRunnable;
import unnamed.DiagnosticsClickListener;
import unnamed.ReconnectClickListener;
import unnamed.ConnectionCloseClickListener;
import unnamed.SmallViewClickListener;
import unnamed.ConnectedHideRunnable;
import unnamed.ConnectionError;
import unnamed.ConnectionState;

public class ConnectionView extends RelativeLayout implements ConnectionStateListener {

  private Handler handler = new Handler();

  /**
   * Set on the first connected report and never cleared, so later attempts show the reconnecting
   * text instead of connecting.
   */
  private boolean connectedOnce = false;
  /**
   * Starts null, so the first recognised state code always differs from it and triggers
   * updateView.
   */
  private ConnectionState state;
  /**
   * Set only in onErrorChanged, together with the connect-error state, so getErrorMsg has a value
   * whenever that state is shown.
   */
  private ConnectionError error;

  private RelativeLayout fullView;
  private TextView title;
  private TextView msg;
  private ProgressBar progressBar;
  private TextView diagnostics;
  private TextView reconnect;
  private ImageView close;

  private RelativeLayout smallView;
  private ImageView smallIcon;
  private TextView smallTitle;
  private ProgressBar smallProgressBar;

  /**
   * One shared instance, so a single removeCallbacks cancels every pending post of it, however
   * many connecting updates posted it.
   */
  private Runnable timeoutRunnable = new ConnectionRetryRunnable(this);

  public ConnectionView(Context context, AttributeSet attributeSet) {
    super(context, attributeSet);

    setClickable(true);

    LayoutInflater inflater = LayoutInflater.from(context);

    // Both layouts are inflated without a parent. Only the full one is attached here, sized to the
    // connection_view_width dimension.
    fullView = (RelativeLayout) inflater.inflate(R.layout.connection_view, null);
    title = (TextView) fullView.findViewById(R.id.title);
    msg = (TextView) fullView.findViewById(R.id.msg);
    progressBar = (ProgressBar) fullView.findViewById(R.id.progress_bar);
    diagnostics = (TextView) fullView.findViewById(R.id.diagnostics);
    diagnostics.setOnClickListener(new DiagnosticsClickListener(this));
    reconnect = (TextView) fullView.findViewById(R.id.reconnect);
    reconnect.setOnClickListener(new ReconnectClickListener(this));
    close = (ImageView) fullView.findViewById(R.id.close);
    close.setOnClickListener(new ConnectionCloseClickListener(this));

    smallView = (RelativeLayout) inflater.inflate(R.layout.small_connection_view, null);
    smallIcon = (ImageView) smallView.findViewById(R.id.icon);
    smallTitle = (TextView) smallView.findViewById(R.id.title);
    smallProgressBar = (ProgressBar) smallView.findViewById(R.id.progress_bar);
    smallView.setOnClickListener(new SmallViewClickListener(this));

    int width = getContext().getResources().getDimensionPixelSize(R.dimen.connection_view_width);
    addView(fullView, new RelativeLayout.LayoutParams(width, RelativeLayout.LayoutParams.WRAP_CONTENT));
  }
  
  /**
   * Swaps child 0 between the two layouts and rewrites this view's own layout params, so the
   * parent must use RelativeLayout params. A rule set to 0 is removed: the small layout drops
   * centring and pins to the left and bottom with a 20-pixel margin, and the full layout reverses
   * all three.
   */
  private void toggleLayout() {
    if (getChildAt(0) == fullView) {
      removeView(fullView);
      RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
          LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
      addView(smallView, params);
      
      LayoutParams layoutParams = (LayoutParams) getLayoutParams();
      layoutParams.addRule(CENTER_IN_PARENT, 0);
      layoutParams.addRule(ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
      layoutParams.addRule(ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
      layoutParams.bottomMargin = 20;
      setLayoutParams(layoutParams);
    } else {
      removeView(smallView);
      
      int width = getContext().getResources().getDimensionPixelSize(R.dimen.connection_view_width);
      RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
          width, RelativeLayout.LayoutParams.WRAP_CONTENT);
      addView(fullView, params);
      
      LayoutParams layoutParams = (LayoutParams) getLayoutParams();
      layoutParams.addRule(CENTER_IN_PARENT, RelativeLayout.TRUE);
      layoutParams.addRule(ALIGN_PARENT_LEFT, 0);
      layoutParams.addRule(ALIGN_PARENT_BOTTOM, 0);
      layoutParams.bottomMargin = 0;
      setLayoutParams(layoutParams);
    }
  }

  private int getErrorMsg() {
    // Stays -1 when the current error matches no case.
    int msgId = -1;
    switch (error) {
    case PuffinStatusViewErrorNetworkNotReady    : msgId = R.string.connection_not_ready; break;
    case PuffinStatusViewErrorInternetNotAvailable     : msgId = R.string.connection_unreachable; break;
    case PuffinStatusViewErrorPortalTimeout      : msgId = R.string.connect_portal_timeout; break;
    case PuffinStatusViewErrorPortalError        : msgId = R.string.connect_portal_failed; break;
    case PuffinStatusViewErrorServerTimeout      : msgId = R.string.connect_server_timeout; break;
    case PuffinStatusViewErrorServerConnectError : msgId = R.string.connect_server_connect_error; break;
    case PuffinStatusViewErrorServerCertificateError : msgId = R.string.connect_server_cert_error; break;
    case PuffinStatusViewErrorServerInternalError: msgId = R.string.connect_server_internal_error; break;
    case PuffinStatusViewErrorServerProxyError   : msgId = R.string.connect_server_proxy_error; break;
    }
    return msgId;
  }

  private void updateView() {
    // Idle and Connected hide the whole view and cancel the retry. Connect error and slow network
    // show it, with the small icon in place of the small spinner.
    switch (state) {
    case PuffinStatusViewStateIdle:
      setVisibility(GONE);
      handler.removeCallbacks(timeoutRunnable);
      break;
    case PuffinStatusViewStateConnectError:
      handler.removeCallbacks(timeoutRunnable);
      setVisibility(VISIBLE);
      // Only for NetworkNotReady does the spinner keep turning with diagnostics hidden. Every
      // other error stops the spinner and offers diagnostics. INVISIBLE keeps the spinner's space
      // in the full layout.
      progressBar.setVisibility(error == ConnectionError.PuffinStatusViewErrorNetworkNotReady ? VISIBLE : INVISIBLE);
      smallProgressBar.setVisibility(GONE);
      smallIcon.setVisibility(VISIBLE);
      msg.setVisibility(VISIBLE);
      diagnostics.setVisibility(error == ConnectionError.PuffinStatusViewErrorNetworkNotReady ? GONE : VISIBLE);
      reconnect.setVisibility(GONE);
      title.setText(R.string.connect_server_failed);
      smallTitle.setText(R.string.connect_error);
      msg.setText(getErrorMsg());
      break;
    case PuffinStatusViewStateConnecting:
      // Each entry into this state posts the retry runnable again. Any state that cancels it
      // removes all these posts at once.
      handler.postDelayed(timeoutRunnable, 3000);
      progressBar.setVisibility(VISIBLE);
      smallProgressBar.setVisibility(VISIBLE);
      smallIcon.setVisibility(GONE);
      msg.setVisibility(GONE);
      diagnostics.setVisibility(GONE);
      reconnect.setVisibility(GONE);
      title.setText(R.string.connection_connecting);
      smallTitle.setText(R.string.connection_connecting);
      break;
    case PuffinStatusViewStateReconnecting:
      handler.postDelayed(timeoutRunnable, 3000);
      progressBar.setVisibility(VISIBLE);
      smallProgressBar.setVisibility(VISIBLE);
      smallIcon.setVisibility(GONE);
      msg.setVisibility(GONE);
      diagnostics.setVisibility(GONE);
      reconnect.setVisibility(GONE);
      title.setText(R.string.connection_reconnecting);
      smallTitle.setText(R.string.connection_reconnecting);
      break;
    case PuffinStatusViewStateConnected:
      handler.removeCallbacks(timeoutRunnable);
      setVisibility(GONE);
      break;
    case PuffinStatusViewStateNetworkSlow:
      handler.removeCallbacks(timeoutRunnable);
      setVisibility(VISIBLE);
      progressBar.setVisibility(INVISIBLE);
      smallProgressBar.setVisibility(GONE);
      smallIcon.setVisibility(VISIBLE);
      msg.setVisibility(VISIBLE);
      diagnostics.setVisibility(GONE);
      // Reconnect is offered only in this state.
      reconnect.setVisibility(VISIBLE);
      title.setText(R.string.server_no_response);
      smallTitle.setText(R.string.server_no_response);
      msg.setText(R.string.wait_network_recovery);
      break;
    }
  }

  @Override
  public void onStateChanged(int pointer) {
    ConnectionState newState;
    switch (pointer) {
    case 0: newState = ConnectionState.PuffinStatusViewStateIdle; break;
    case 1: newState = connectedOnce ? ConnectionState.PuffinStatusViewStateReconnecting : ConnectionState.PuffinStatusViewStateConnecting; break;
    case 2:
      connectedOnce = true;
      newState = ConnectionState.PuffinStatusViewStateConnected;
      // Posted on each code 2, even when the state was already connected. No removeCallbacks
      // reaches it, because each post is a new instance.
      handler.postDelayed(new ConnectedHideRunnable(this), 2000);
      break;
    default: newState = state;
    }

    // Example: two code 1 reports in a row cause only one updateView, so only one retry post.
    if (newState != state) {
      state = newState;
      updateView();
    }
  }

  @Override
  public void onProgress(float f) {
  }

  @Override
  public void onStart() {
  }

  @Override
  public void onStop() {
  }

  @Override
  public void onErrorChanged(int pointer) {
    // Codes 0 to 8 move to the connect-error state with the matching error. Other codes restore
    // both current values, so the check below sees no change.
    ConnectionState newState = ConnectionState.PuffinStatusViewStateConnectError;
    ConnectionError newError;
    switch (pointer) {
    case 0: newError = ConnectionError.PuffinStatusViewErrorNetworkNotReady; break;
    case 1: newError = ConnectionError.PuffinStatusViewErrorInternetNotAvailable; break;
    case 2: newError = ConnectionError.PuffinStatusViewErrorPortalTimeout; break;
    case 3: newError = ConnectionError.PuffinStatusViewErrorPortalError; break;
    case 4: newError = ConnectionError.PuffinStatusViewErrorServerTimeout; break;
    case 5: newError = ConnectionError.PuffinStatusViewErrorServerConnectError; break;
    case 6: newError = ConnectionError.PuffinStatusViewErrorServerCertificateError; break;
    case 7: newError = ConnectionError.PuffinStatusViewErrorServerInternalError; break;
    case 8: newError = ConnectionError.PuffinStatusViewErrorServerProxyError; break;
    default: newState = state; newError = error; break;
    }

    // Updates when either value differs. Example: code 4 while a server timeout is already shown
    // does nothing, but a following code 5 switches the message to the connect-error text.
    if (newState != state || newError != error) {
      state = newState;
      error = newError;
      updateView();
    }
  }
  @Override
  public void onNetworkSlow() {
    // Unlike the other callbacks, this always redraws, even when the state is already slow.
    state = ConnectionState.PuffinStatusViewStateNetworkSlow;
    updateView();
  }

  @Override
  public void onNetworkRecovered() {
    // Recovery hides the view only when slow network is the state shown. A recovery during a
    // connect error leaves that error on screen.
    if (state == ConnectionState.PuffinStatusViewStateNetworkSlow) {
      state = ConnectionState.PuffinStatusViewStateIdle;
      updateView();
    }
  }
}
