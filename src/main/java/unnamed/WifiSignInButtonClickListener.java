package unnamed;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;

import com.fenvoro.app.ConnectionView;

/**
 * Wi-Fi sign-in on the status card (the Wi-Fi network wants a login first): opens the device's
 * Wi-Fi settings, where the system offers the network's sign-in page.
 */
public class WifiSignInButtonClickListener implements View.OnClickListener {
    private final ConnectionView view;

    public WifiSignInButtonClickListener(ConnectionView view) {
        this.view = view;
    }

    @Override
    public void onClick(View v) {
        try {
            view.getContext().startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
        } catch (ActivityNotFoundException e) {
            // No settings screen on this device.
        }
    }
}
