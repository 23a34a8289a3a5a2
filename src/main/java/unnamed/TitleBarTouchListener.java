package unnamed;

import android.view.MotionEvent;

import com.fenvoro.lemon_java.MousePadView;

/**
 * Title bar of the mouse pad: dragging it moves the whole pad. Every touch is taken here, so the
 * bar's own gesture reading never runs.
 */
public class TitleBarTouchListener extends MousePadDragListener {
    public TitleBarTouchListener(MousePadView view) {
        super(view);
    }

    /**
     * The positions are relative to the bar, which moves with the pad, as moveDrag expects.
     */
    @Override
    public boolean interceptTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                view.startDrag(event.getX(), event.getY());
                break;
            case MotionEvent.ACTION_MOVE:
                view.moveDrag(event.getX(), event.getY());
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                view.endDrag();
                break;
        }
        return true;
    }
}
