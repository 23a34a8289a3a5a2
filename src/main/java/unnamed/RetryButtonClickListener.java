package unnamed;

import android.view.View;

import com.fenvoro.app.ConnectionView;
import com.fenvoro.lemon_java.BrowserClient;

/**
 * Retry on the connection status card: connects to the server again.
 */
public class RetryButtonClickListener implements View.OnClickListener {
    private final ConnectionView view;

    public RetryButtonClickListener(ConnectionView view) {
        this.view = view;
    }

    @Override
    public void onClick(View v) {
        BrowserClient client = BrowserClient.getInstance();
        if (client != null) {
            client.restartConnection();
        }
    }
}
