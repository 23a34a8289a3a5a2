package unnamed;

import com.fenvoro.lemon_java.MousePadView;

/**
 * A part of the mouse pad listening to DragView's gestures. Every gesture is ignored here; a
 * subclass overrides the ones its part acts on.
 */
abstract class MousePadDragListener implements DragGestureListener {
    protected final MousePadView view;

    protected MousePadDragListener(MousePadView view) {
        this.view = view;
    }

    @Override
    public void onDrag(float dx, float dy) {
    }

    @Override
    public void onMultiTouchDragStart() {
    }

    @Override
    public void onMultiTouchDrag(float dx, float dy) {
    }

    @Override
    public void onMultiTouchDragEnd() {
    }

    @Override
    public void onMultiTouchRelease() {
    }

    @Override
    public void onSingleTap() {
    }

    @Override
    public void onDoubleTap() {
    }
}
