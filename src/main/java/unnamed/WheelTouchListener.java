package unnamed;

import android.view.MotionEvent;

import com.fenvoro.lemon_java.MousePadView;

/**
 * Wheel strip of the mouse pad: a drag on it scrolls the page under the pointer. The offsets are
 * passed with their sign turned, so moving the finger up or left gives positive values, as on a
 * wheel rolled away from the user. The strip shows itself pressed while a finger is on it.
 */
public class WheelTouchListener extends MousePadDragListener {
    public WheelTouchListener(MousePadView view) {
        super(view);
    }

    @Override
    public boolean interceptTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            MousePadView.getWheel(view).setPressed(true);
        } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            MousePadView.getWheel(view).setPressed(false);
        }
        return false;
    }

    @Override
    public void onDrag(float dx, float dy) {
        MousePadView.getPuffinView(view).mouseScroll(-dx, -dy);
    }
}
