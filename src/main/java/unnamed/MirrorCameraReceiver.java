package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.fenvoro.lemon_java.PepperObjectView;

/**
 * Receives the in-app "mirror camera" request while the plugin's camera runs and turns the
 * mirroring of its picture on or off.
 */
public class MirrorCameraReceiver extends BroadcastReceiver {
    private final PepperObjectView view;

    public MirrorCameraReceiver(PepperObjectView view) {
        this.view = view;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        view.mirrorCamera();
    }
}
