/*
 * Shows connection status over other content by turning ProgressListener callbacks into a
 * StatusViewState, plus a StatusViewError for connect errors, and then redrawing the widgets to
 * match. It inflates two layouts, R.layout.connection and R.layout.error_connection, and only one
 * is attached as a child at a time; switchLayout swaps them and moves this view between centered
 * and bottom-left placement. Each callback works out a new state and usually calls updateViews
 * only when the state or error actually changed. updateViews posts or cancels a delayed timeout
 * task on the shared Handler. The listener and runnable classes reach the private state and
 * methods through the static access methods.
 */
package com.fenvoro.app;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenvoro.puffin.R;

import unnamed.BlockedButtonClickListener;
import unnamed.ConnectedRunnable;
import unnamed.ConnectingTimeoutRunnable;
import unnamed.ErrorLayoutClickListener;
import unnamed.ProgressListener;
import unnamed.ReloadIconClickListener;
import unnamed.RetryButtonClickListener;
import unnamed.SettingsButtonClickListener;
import unnamed.StatusViewError;
import unnamed.StatusViewState;
import unnamed.UpgradeButtonClickListener;
import unnamed.WifiSignInButtonClickListener;

public class ConnectionView extends RelativeLayout implements ProgressListener {

    /**
     * The Handler is created with the view, on the thread running the constructor. Both the
     * timeout task and the connected task are queued on it, so removeCallbacks here can cancel the
     * timeout.
     */
    private Handler handler = new Handler();
    private RelativeLayout connectingLayout;
    private TextView titleText;
    private TextView messageText;
    private ProgressBar progressBar;
    private TextView retryButton;
    private TextView settingsButton;
    private TextView wifiSignInButton;
    private TextView upgradeButton;
    private TextView blockedButton;
    private ImageView reloadIcon;
    private RelativeLayout errorLayout;
    private ImageView errorImage;
    private TextView errorTitle;
    private ProgressBar errorProgressBar;
    /**
     * This stays null until a callback or accessSetState assigns it, so updateViews must not run
     * before then, because it switches on this value.
     */
    private StatusViewState state;
    /**
     * Only onConnectionError assigns this, and only with values that getErrorMsg maps. updateViews
     * reads it to pick the buttons and message for the connect-error state.
     */
    private StatusViewError error;
    /**
     * This becomes true on the first code 2 and is never reset, so every later code 1 shows
     * Reconnecting instead of Connecting.
     */
    private boolean hasConnected = false;
    /**
     * A single instance is posted and removed, so removeCallbacks(timeoutRunnable) clears every
     * pending post of it.
     */
    private Runnable timeoutRunnable = new ConnectingTimeoutRunnable(this);

    // Accessors used by the listener classes
    public static StatusViewState accessSetState(ConnectionView view, StatusViewState state) {
        view.state = state;
        return state;
    }

    public static void accessSwitchLayout(ConnectionView view) {
        view.switchLayout();
    }

    public static StatusViewState accessGetState(ConnectionView view) {
        return view.state;
    }

    public static void accessUpdateViews(ConnectionView view) {
        view.updateViews();
    }

    /**
     * Only the connection layout is attached at first, sized by R.dimen.error_width. The error
     * layout is inflated now but stays detached until switchLayout. setClickable(true) makes this
     * view consume touches, so taps on the overlay do not reach the views beneath it.
     */
    public ConnectionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClickable(true);

        LayoutInflater inflater = LayoutInflater.from(context);
        // The layout is inflated with a null root, so its root carries no parent layout params and
        // the params given to addView below take effect.
        connectingLayout = (RelativeLayout) inflater.inflate(R.layout.connection, null);
        titleText = (TextView) connectingLayout.findViewById(R.id.title);
        messageText = (TextView) connectingLayout.findViewById(R.id.message);
        progressBar = (ProgressBar) connectingLayout.findViewById(R.id.progress_bar);
        retryButton = (TextView) connectingLayout.findViewById(R.id.retry);
        retryButton.setOnClickListener(new RetryButtonClickListener(this));
        settingsButton = (TextView) connectingLayout.findViewById(R.id.settings);
        settingsButton.setOnClickListener(new SettingsButtonClickListener(this));
        wifiSignInButton = (TextView) connectingLayout.findViewById(R.id.wifi_sign_in);
        wifiSignInButton.setOnClickListener(new WifiSignInButtonClickListener(this));
        upgradeButton = (TextView) connectingLayout.findViewById(R.id.upgrade);
        upgradeButton.setOnClickListener(new UpgradeButtonClickListener(this));
        reloadIcon = (ImageView) connectingLayout.findViewById(R.id.reload_icon);
        reloadIcon.setOnClickListener(new ReloadIconClickListener(this));
        blockedButton = (TextView) connectingLayout.findViewById(R.id.block_reason);
        blockedButton.setOnClickListener(new BlockedButtonClickListener(this));

        errorLayout = (RelativeLayout) inflater.inflate(R.layout.error_connection, null);
        errorImage = (ImageView) errorLayout.findViewById(R.id.error_image);
        errorTitle = (TextView) errorLayout.findViewById(R.id.title);
        errorProgressBar = (ProgressBar) errorLayout.findViewById(R.id.progress_bar);
        // The whole error bar is a single click target, unlike the connection layout, which has
        // one listener per button.
        errorLayout.setOnClickListener(new ErrorLayoutClickListener(this));

        int snackBarWidth = getContext().getResources().getDimensionPixelSize(R.dimen.error_width);
        RelativeLayout.LayoutParams params = new LayoutParams(snackBarWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
        addView(connectingLayout, params);
    }

    /**
     * The branch is chosen by whether child 0 is the connection layout, so this assumes exactly
     * one of the two layouts is attached. It also rewrites this view's own
     * RelativeLayout.LayoutParams: addRule with 0 removes a rule, so the error bar drops centering
     * and pins to the bottom-left, and the other branch reverses all four settings. The cast
     * requires the parent to be a RelativeLayout.
     */
    private void switchLayout() {
        if (getChildAt(0) == connectingLayout) {
            removeView(connectingLayout);
            LayoutParams params = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            addView(errorLayout, params);

            LayoutParams parentLayoutParams = (LayoutParams) getLayoutParams();
            parentLayoutParams.addRule(CENTER_IN_PARENT, 0);
            parentLayoutParams.addRule(ALIGN_PARENT_LEFT, TRUE);
            parentLayoutParams.addRule(ALIGN_PARENT_BOTTOM, TRUE);
            // This margin is in raw pixels, not scaled by density.
            parentLayoutParams.bottomMargin = 20;
            setLayoutParams(parentLayoutParams);
        } else {
            removeView(errorLayout);
            int snackBarWidth = getContext().getResources().getDimensionPixelSize(R.dimen.error_width);
            LayoutParams params = new LayoutParams(snackBarWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
            addView(connectingLayout, params);

            LayoutParams parentLayoutParams = (LayoutParams) getLayoutParams();
            parentLayoutParams.addRule(CENTER_IN_PARENT, TRUE);
            parentLayoutParams.addRule(ALIGN_PARENT_LEFT, 0);
            parentLayoutParams.addRule(ALIGN_PARENT_BOTTOM, 0);
            parentLayoutParams.bottomMargin = 0;
            setLayoutParams(parentLayoutParams);
        }
    }

    /**
     * This maps the current error to a string resource, returning -1 when nothing matches. Its
     * only caller is the connect-error branch of updateViews, which reaches it after
     * onConnectionError has set a mapped error.
     */
    private int getErrorMsg() {
        int resId;
        switch (error) {
            case PuffinStatusViewErrorNetworkNotReady:
                resId = R.string.error_network_not_ready;
                break;
            case PuffinStatusViewErrorInternetNotAvailable:
                resId = R.string.error_internet_not_available;
                break;
            case PuffinStatusViewErrorPortalTimeout:
                resId = R.string.error_portal_timeout;
                break;
            case PuffinStatusViewErrorPortalError:
                resId = R.string.error_portal_error;
                break;
            case PuffinStatusViewErrorServerTimeout:
                resId = R.string.error_server_timeout;
                break;
            case PuffinStatusViewErrorServerConnectError:
                resId = R.string.error_server_connect_error;
                break;
            case PuffinStatusViewErrorServerCertificateError:
                resId = R.string.error_server_certificate_error;
                break;
            case PuffinStatusViewErrorServerInternalError:
                resId = R.string.error_server_internal_error;
                break;
            case PuffinStatusViewErrorServerProxyError:
                resId = R.string.error_server_proxy_error;
                break;
            case PuffinStatusViewErrorNeedWiFiSignin:
                resId = R.string.error_need_wifi_signin;
                break;
            case PuffinStatusViewErrorNotSupportedVersion:
                resId = R.string.error_not_supported_version;
                break;
            case PuffinStatusViewErrorServerBlockedError:
                resId = R.string.error_server_blocked_error;
                break;
            default:
                resId = -1;
                break;
        }
        return resId;
    }

    /**
     * Each branch sets widgets in both layouts, so whichever one switchLayout has attached already
     * shows the current state. Idle and Connected hide the whole view. Connecting and Reconnecting
     * queue the timeout for 3000 ms and leave this view's own visibility unchanged. Every other
     * branch cancels the pending timeout.
     */
    private void updateViews() {
        switch (state) {
            case PuffinStatusViewStateIdle: {
                setVisibility(View.GONE);
                handler.removeCallbacks(timeoutRunnable);
                break;
            }
            case PuffinStatusViewStateConnecting: {
                // The change check in onConnectionStateChanged keeps repeated code 1 reports from
                // posting this again.
                handler.postDelayed(timeoutRunnable, 3000);
                progressBar.setVisibility(View.VISIBLE);
                errorProgressBar.setVisibility(View.VISIBLE);
                errorImage.setVisibility(View.GONE);
                messageText.setVisibility(View.GONE);
                retryButton.setVisibility(View.GONE);
                settingsButton.setVisibility(View.GONE);
                wifiSignInButton.setVisibility(View.GONE);
                upgradeButton.setVisibility(View.GONE);
                blockedButton.setVisibility(View.GONE);
                titleText.setVisibility(View.VISIBLE);
                titleText.setText(R.string.status_connecting);
                errorTitle.setText(R.string.status_connecting);
                break;
            }
            case PuffinStatusViewStateReconnecting: {
                handler.postDelayed(timeoutRunnable, 3000);
                progressBar.setVisibility(View.VISIBLE);
                errorProgressBar.setVisibility(View.VISIBLE);
                errorImage.setVisibility(View.GONE);
                messageText.setVisibility(View.GONE);
                retryButton.setVisibility(View.GONE);
                settingsButton.setVisibility(View.GONE);
                wifiSignInButton.setVisibility(View.GONE);
                upgradeButton.setVisibility(View.GONE);
                blockedButton.setVisibility(View.GONE);
                titleText.setVisibility(View.VISIBLE);
                titleText.setText(R.string.status_reconnecting);
                errorTitle.setText(R.string.status_reconnecting);
                break;
            }
            case PuffinStatusViewStateConnected: {
                handler.removeCallbacks(timeoutRunnable);
                setVisibility(View.GONE);
                break;
            }
            case PuffinStatusViewStateConnectError: {
                handler.removeCallbacks(timeoutRunnable);
                setVisibility(View.VISIBLE);
                // INVISIBLE, unlike GONE, keeps the bar's space, so the title and message do not
                // shift when the spinner hides. The spinner stays visible only while the network
                // is not ready.
                progressBar.setVisibility(error == StatusViewError.PuffinStatusViewErrorNetworkNotReady ? View.VISIBLE : View.INVISIBLE);
                errorProgressBar.setVisibility(View.GONE);
                errorImage.setVisibility(View.VISIBLE);
                messageText.setVisibility(View.VISIBLE);
                // Retry is offered for every error except the four listed. Three of those have
                // their own button, and NetworkNotReady keeps the spinner instead. For example,
                // ServerTimeout shows retry and hides the Wi-Fi, upgrade and blocked buttons.
                retryButton.setVisibility( error != StatusViewError.PuffinStatusViewErrorNeedWiFiSignin &&
                                           error != StatusViewError.PuffinStatusViewErrorNotSupportedVersion &&
                                           error != StatusViewError.PuffinStatusViewErrorServerBlockedError &&
                                           error != StatusViewError.PuffinStatusViewErrorNetworkNotReady ? View.VISIBLE : View.GONE);
                settingsButton.setVisibility(View.GONE);
                wifiSignInButton.setVisibility(error == StatusViewError.PuffinStatusViewErrorNeedWiFiSignin ? View.VISIBLE : View.GONE);
                upgradeButton.setVisibility(error == StatusViewError.PuffinStatusViewErrorNotSupportedVersion ? View.VISIBLE : View.GONE);
                blockedButton.setVisibility(error == StatusViewError.PuffinStatusViewErrorServerBlockedError ? View.VISIBLE : View.GONE);
                titleText.setText(R.string.status_connect_error);
                // For a Wi-Fi sign-in error the title is hidden, leaving the message and the
                // sign-in button. The compact bar shows the network-slow title for every connect
                // error.
                titleText.setVisibility(error != StatusViewError.PuffinStatusViewErrorNeedWiFiSignin ? View.VISIBLE : View.GONE);
                errorTitle.setText(R.string.status_network_slow);
                messageText.setText(getErrorMsg());
                break;
            }
            // This state is entered from onHeartbeatLost and offers settings as its only action.
            // It uses a fixed message instead of getErrorMsg.
            case PuffinStatusViewStateNetworkSlow: {
                handler.removeCallbacks(timeoutRunnable);
                setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.INVISIBLE);
                errorProgressBar.setVisibility(View.GONE);
                errorImage.setVisibility(View.VISIBLE);
                messageText.setVisibility(View.VISIBLE);
                retryButton.setVisibility(View.GONE);
                settingsButton.setVisibility(View.VISIBLE);
                wifiSignInButton.setVisibility(View.GONE);
                upgradeButton.setVisibility(View.GONE);
                blockedButton.setVisibility(View.GONE);
                titleText.setVisibility(View.VISIBLE);
                titleText.setText(R.string.status_network_slow);
                errorTitle.setText(R.string.status_network_slow);
                messageText.setText(R.string.error_network_slow);
                break;
            }
        }
    }

    @Override
    public void onConnectionStateChanged(int state) {
        // The method starts from the current state, so any code other than 0, 1 or 2 leaves the
        // state unchanged and nothing is redrawn.
        StatusViewState newState = this.state;
        switch (state) {
            case 0:
                newState = StatusViewState.PuffinStatusViewStateIdle;
                break;
            case 1:
                // For example, the codes 1, 2, 1 produce Connecting, then Connected, then
                // Reconnecting.
                newState = hasConnected ? StatusViewState.PuffinStatusViewStateReconnecting : StatusViewState.PuffinStatusViewStateConnecting;
                break;
            case 2:
                hasConnected = true;
                newState = StatusViewState.PuffinStatusViewStateConnected;
                // A ConnectedRunnable is posted on every code 2, even when the state is already
                // Connected and no redraw follows.
                handler.postDelayed(new ConnectedRunnable(this), 2000);
                break;
        }

        // Redrawing only on a change also keeps each Connecting or Reconnecting entry to a single
        // timeout post.
        if (newState != this.state) {
            this.state = newState;
            updateViews();
        }
    }

    @Override
    public void onConnectionError(int error) {
        // Every recognized code forces ConnectError. Code 6 and any value outside 0–12 fall to the
        // default, which keeps both the state and the error as they were.
        StatusViewState newState = StatusViewState.PuffinStatusViewStateConnectError;
        StatusViewError newError = this.error;
        switch (error) {
            case 0:
                newError = StatusViewError.PuffinStatusViewErrorNetworkNotReady;
                break;
            case 1:
                newError = StatusViewError.PuffinStatusViewErrorInternetNotAvailable;
                break;
            case 2:
                newError = StatusViewError.PuffinStatusViewErrorNeedWiFiSignin;
                break;
            case 3:
                newError = StatusViewError.PuffinStatusViewErrorPortalTimeout;
                break;
            case 4:
                newError = StatusViewError.PuffinStatusViewErrorPortalError;
                break;
            case 5:
                newError = StatusViewError.PuffinStatusViewErrorNotSupportedVersion;
                break;
            case 7:
                newError = StatusViewError.PuffinStatusViewErrorServerTimeout;
                break;
            case 8:
                newError = StatusViewError.PuffinStatusViewErrorServerConnectError;
                break;
            case 9:
                newError = StatusViewError.PuffinStatusViewErrorServerCertificateError;
                break;
            case 10:
                newError = StatusViewError.PuffinStatusViewErrorServerInternalError;
                break;
            case 11:
                newError = StatusViewError.PuffinStatusViewErrorServerProxyError;
                break;
            case 12:
                newError = StatusViewError.PuffinStatusViewErrorServerBlockedError;
                break;
            default:
                newState = this.state;
                break;
        }

        // Comparing the error as well means that a new code arriving while already in ConnectError
        // still refreshes the message and buttons. The same code twice in a row does nothing.
        if (newState != this.state || newError != this.error) {
            this.state = newState;
            this.error = newError;
            updateViews();
        }
    }

    @Override
    public void onProgressChanged(float progress) {

    }

    @Override
    public void onProgressStarted() {

    }

    @Override
    public void onProgressFinished() {

    }

    @Override
    public void onHeartbeatLost() {
        // This applies unconditionally: it overrides any state, including ConnectError, and
        // redraws even when already NetworkSlow.
        state = StatusViewState.PuffinStatusViewStateNetworkSlow;
        updateViews();
    }

    @Override
    public void onHeartbeatRecovered() {
        // Recovery only leaves NetworkSlow, and it goes to Idle, which hides the view, not to the
        // state before the loss. If another callback has changed the state in the meantime,
        // recovery leaves that state alone.
        if (state == StatusViewState.PuffinStatusViewStateNetworkSlow) {
            state = StatusViewState.PuffinStatusViewStateIdle;
            updateViews();
        }
    }
}
