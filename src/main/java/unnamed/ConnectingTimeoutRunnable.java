package unnamed;

import android.view.View;

import com.fenvoro.app.ConnectionView;

/**
 * Shows the connection status view once connecting has taken 3 s, if it is still connecting.
 */
public class ConnectingTimeoutRunnable implements Runnable {
    private final ConnectionView view;

    public ConnectingTimeoutRunnable(ConnectionView view) {
        this.view = view;
    }

    @Override
    public void run() {
        StatusViewState state = ConnectionView.accessGetState(view);
        if (state == StatusViewState.PuffinStatusViewStateConnecting
                || state == StatusViewState.PuffinStatusViewStateReconnecting) {
            view.setVisibility(View.VISIBLE);
        }
    }
}
