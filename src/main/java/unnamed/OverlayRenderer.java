package unnamed;

import android.content.Context;

import com.fenvoro.lemon_java.EmbeddedObjectView;

/**
 * The renderer beneath an embedded object that needs an overlay: the page behind the object is
 * drawn under its content view.
 */
public class OverlayRenderer extends HTMLRenderer {

    public OverlayRenderer(Context context, EmbeddedObjectView objectView, long objectId, float zoom) {
        super(context, objectView, objectId, zoom);
    }
}
