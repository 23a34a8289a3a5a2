package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.fenvoro.lemon_java.PepperObjectView;

/**
 * Receives the in-app "flip camera" request while the plugin's camera runs and switches the plugin
 * to the next camera.
 */
public class FlipCameraReceiver extends BroadcastReceiver {
    private final PepperObjectView view;

    public FlipCameraReceiver(PepperObjectView view) {
        this.view = view;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        view.flipCamera();
    }
}
