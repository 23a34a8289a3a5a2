package unnamed;

import com.fenvoro.lemon_java.PepperObjectView;

/**
 * Answer to the microphone request made when the plugin wanted the mic. The plugin asks again
 * itself: once granted, that request succeeds; once refused, the next request is turned down
 * without asking the user, and the one after asks again.
 */
public class MicPermissionCallback implements PermissionHelper.Callback {
    private final PepperObjectView view;

    public MicPermissionCallback(PepperObjectView view) {
        this.view = view;
    }

    @Override
    public void onPermissionResult(boolean granted) {
        PepperObjectView.setAudioMicEnabled(view, granted);
    }
}
