package unnamed;

import com.fenvoro.lemon_java.BrowserClient;

/**
 * Waits for the location permission a page asked for; once it is granted the client starts
 * reporting the device's location.
 */
public class LocationPermissionCallback implements PermissionHelper.Callback {
    private final BrowserClient client;

    public LocationPermissionCallback(BrowserClient client) {
        this.client = client;
    }

    @Override
    public void onPermissionResult(boolean granted) {
        if (granted) {
            BrowserClient.startLocationUpdates(client);
        }
    }
}
