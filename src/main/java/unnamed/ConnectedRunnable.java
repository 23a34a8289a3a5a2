package unnamed;

import com.fenvoro.app.ConnectionView;

/**
 * Runs 2 s after a connect: if the connection still holds, the status view settles to idle.
 */
public class ConnectedRunnable implements Runnable {
    private final ConnectionView view;

    public ConnectedRunnable(ConnectionView view) {
        this.view = view;
    }

    @Override
    public void run() {
        if (ConnectionView.accessGetState(view) == StatusViewState.PuffinStatusViewStateConnected) {
            ConnectionView.accessSetState(view, StatusViewState.PuffinStatusViewStateIdle);
            ConnectionView.accessUpdateViews(view);
        }
    }
}
