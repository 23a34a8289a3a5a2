package unnamed;

import android.content.Context;

import com.fenvoro.lemon_java.TextControl;

/**
 * The renderer beneath a text control with a transparent background: the page behind the field
 * shows through the edit view.
 */
public class TextRenderer extends HTMLRenderer {

    public TextRenderer(Context context, TextControl control, long objectId, float zoom) {
        super(context, control, objectId, zoom);
    }
}
