/*
 * Host stand-in for the zoom buttons a page view floats: Robolectric's own shadow builds no
 * button container, so the platform's setZoomInEnabled/setZoomOutEnabled/setVisible fail on it
 * (loading a page in a tab enables both buttons). A Robolectric shadow: nothing is built or drawn,
 * and those calls do nothing.
 */
package hoststub;

import android.view.View;
import android.widget.ZoomButtonsController;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(ZoomButtonsController.class)
public class ShadowZoomButtonsControllerHost {
    @Implementation
    protected void __constructor__(View ownerView) {
    }

    @Implementation
    protected void setZoomInEnabled(boolean enabled) {
    }

    @Implementation
    protected void setZoomOutEnabled(boolean enabled) {
    }

    @Implementation
    protected void setVisible(boolean visible) {
    }
}
