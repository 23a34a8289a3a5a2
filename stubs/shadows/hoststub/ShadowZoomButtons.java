/*
 * Host stand-in: Robolectric's own shadow of ZoomButtonsController builds no on-screen controls,
 * so the real setZoomInEnabled/setZoomOutEnabled, which enable those controls, throw there. This
 * shadow keeps Robolectric's (listener, simulated clicks) and lets the two calls set the state the
 * controls would show.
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
