package unnamed;

import android.view.MotionEvent;

import com.fenvoro.lemon_java.MousePadView;

/**
 * Touch area of the mouse pad. One finger moves the pointer, a tap clicks and a double tap
 * double-clicks. Two fingers drag with the button held: the pad is active from the start of such
 * a drag until its end, and only an active pad moves or releases the held button.
 */
public class PadTouchListener extends MousePadDragListener {
    public PadTouchListener(MousePadView view) {
        super(view);
    }

    @Override
    public boolean interceptTouchEvent(MotionEvent event) {
        return false;
    }

    @Override
    public void onDrag(float dx, float dy) {
        MousePadView.getPuffinView(view).mouseMoveAndPress(dx, dy);
    }

    @Override
    public void onMultiTouchDragStart() {
        MousePadView.setActive(view, true);
        MousePadView.getPuffinView(view).startMouseDrag();
    }

    @Override
    public void onMultiTouchDrag(float dx, float dy) {
        if (MousePadView.isActive(view)) {
            MousePadView.getPuffinView(view).moveMouseDragging(dx, dy);
        }
    }

    @Override
    public void onMultiTouchDragEnd() {
        if (MousePadView.isActive(view)) {
            MousePadView.setActive(view, false);
            MousePadView.getPuffinView(view).endMouseDrag();
        }
    }

    @Override
    public void onSingleTap() {
        MousePadView.getPuffinView(view).performMouseClick(false);
    }

    @Override
    public void onDoubleTap() {
        MousePadView.getPuffinView(view).performMouseClick(true);
    }
}
