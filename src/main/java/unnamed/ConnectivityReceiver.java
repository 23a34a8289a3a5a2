package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.fenvoro.lemon_java.BrowserClient;
import com.fenvoro.puffin.LemonActivity;

/**
 * Follows the device's connectivity while the browser is shown: when the network changes and the
 * client is not connected, the client polls for a network and reconnects once there is one.
 */
public class ConnectivityReceiver extends BroadcastReceiver {
    private final LemonActivity activity;

    public ConnectivityReceiver(LemonActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        BrowserClient client = LemonActivity.getBrowserClient(activity);
        if (client != null && !client.isReady()) {
            client.stopPolling();
            client.startPolling();
        }
    }
}
