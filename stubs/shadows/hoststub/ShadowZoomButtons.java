/*
 * Host stand-in: Robolectric's ZoomButtonsController shadow builds no zoom controls, so enabling
 * or disabling a zoom button throws there. This shadow keeps the two buttons' enabled states
 * instead, as the controls would show them.
 */
package hoststub;

import android.widget.ZoomButtonsController;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowZoomButtonsController;

@Implements(ZoomButtonsController.class)
public class ShadowZoomButtons extends ShadowZoomButtonsController {
    private boolean zoomInEnabled = true;
    private boolean zoomOutEnabled = true;

    @Implementation
    protected void setZoomInEnabled(boolean enabled) {
        zoomInEnabled = enabled;
    }

    @Implementation
    protected void setZoomOutEnabled(boolean enabled) {
        zoomOutEnabled = enabled;
    }

    public boolean isZoomInEnabled() {
        return zoomInEnabled;
    }

    public boolean isZoomOutEnabled() {
        return zoomOutEnabled;
    }
}
