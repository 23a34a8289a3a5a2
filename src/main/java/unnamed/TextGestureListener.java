package unnamed;

import android.view.GestureDetector;
import android.view.MotionEvent;

import com.fenvoro.lemon_java.TextControl;

/**
 * Gestures on a text control's edit view: a double tap selects the whole field.
 */
public class TextGestureListener extends GestureDetector.SimpleOnGestureListener {
    private final TextControl control;

    public TextGestureListener(TextControl control) {
        this.control = control;
    }

    @Override
    public boolean onDoubleTap(MotionEvent e) {
        TextControl.getEditText(control).selectAll();
        return true;
    }
}
