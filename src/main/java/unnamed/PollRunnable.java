package unnamed;

import com.fenvoro.lemon_java.BrowserClient;
import com.fenvoro.lemon_java.LemonUtilities;

/**
 * Posted by BrowserClient.startPolling while waiting for the network: once a network is
 * reachable the client reconnects, otherwise it polls again after the retry delay.
 */
public class PollRunnable implements Runnable {
    private final BrowserClient client;

    public PollRunnable(BrowserClient client) {
        this.client = client;
    }

    @Override
    public void run() {
        if (client.isServiceEnabled() && LemonUtilities.isNetworkReachable()) {
            client.restartConnection();
        } else {
            client.startPolling();
        }
    }
}
