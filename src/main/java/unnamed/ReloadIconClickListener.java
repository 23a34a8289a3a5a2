package unnamed;

import android.view.View;

import com.fenvoro.app.ConnectionView;
import com.fenvoro.lemon_java.BrowserClient;

/**
 * The reload icon on the connection status card: loads the current page again.
 */
public class ReloadIconClickListener implements View.OnClickListener {
    private final ConnectionView view;

    public ReloadIconClickListener(ConnectionView view) {
        this.view = view;
    }

    @Override
    public void onClick(View v) {
        BrowserClient client = BrowserClient.getInstance();
        if (client != null) {
            client.reloadPage();
        }
    }
}
