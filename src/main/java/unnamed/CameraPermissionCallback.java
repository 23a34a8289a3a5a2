package unnamed;

import com.fenvoro.lemon_java.PepperObjectView;

/**
 * Answer to the camera request made when the plugin wanted the camera. Once granted, the camera
 * is started as the plugin asked. Once refused, the next request is turned down without asking
 * the user, and the one after asks again.
 */
public class CameraPermissionCallback implements PermissionHelper.Callback {
    private final PepperObjectView view;

    public CameraPermissionCallback(PepperObjectView view) {
        this.view = view;
    }

    @Override
    public void onPermissionResult(boolean granted) {
        PepperObjectView.setVideoCameraEnabled(view, granted);
        if (granted) {
            PepperObjectView.enableVideoCamera(view);
        }
    }
}
