/*
 * Host stand-in: Robolectric's own shadow of ZoomButtonsController builds no on-screen controls,
 * so the real setZoomInEnabled/setZoomOutEnabled, which enable those controls, throw there (every
 * page load calls them). This shadow keeps Robolectric's (listener, simulated clicks); with no
 * controls to enable, the two calls have nothing to do.
 */
package hoststub;

import android.widget.ZoomButtonsController;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowZoomButtonsController;

@Implements(ZoomButtonsController.class)
public class ShadowZoomButtons extends ShadowZoomButtonsController {
    @Implementation
    protected void setZoomInEnabled(boolean enabled) {
    }

    @Implementation
    protected void setZoomOutEnabled(boolean enabled) {
    }
}
