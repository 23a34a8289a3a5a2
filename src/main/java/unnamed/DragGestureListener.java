package unnamed;

import android.view.MotionEvent;

/**
 * Gestures that DragView recognises, with moves given as deltas since the last event.
 */
public interface DragGestureListener {
    boolean interceptTouchEvent(MotionEvent event);

    void onDrag(float dx, float dy);

    void onMultiTouchDragStart();

    void onMultiTouchDrag(float dx, float dy);

    void onMultiTouchDragEnd();

    void onMultiTouchRelease();

    void onSingleTap();

    void onDoubleTap();
}
