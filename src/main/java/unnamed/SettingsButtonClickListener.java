package unnamed;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;

import com.fenvoro.app.ConnectionView;

/**
 * Settings on the slow-network card: opens the device's network settings.
 */
public class SettingsButtonClickListener implements View.OnClickListener {
    private final ConnectionView view;

    public SettingsButtonClickListener(ConnectionView view) {
        this.view = view;
    }

    @Override
    public void onClick(View v) {
        try {
            view.getContext().startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
        } catch (ActivityNotFoundException e) {
            // No settings screen on this device.
        }
    }
}
