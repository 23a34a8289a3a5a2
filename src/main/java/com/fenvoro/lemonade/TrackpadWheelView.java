/*
 * Converts single-finger drags into wheel events for a listener and draws one of two tiled
 * bitmaps, alternating them on each move. onTouchEvent keeps an anchor, a running offset and the
 * previous position; a step's offset from its anchor grows until the step ends, when the old
 * offset is dispatched and the next step starts from the previous position. dispatchWheelEvent
 * reads deltaX and deltaY, and onDraw reads the reversed flag that each move toggles.
 */
package com.fenvoro.lemonade;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

import unnamed.ResourceUtils;
import com.fenvoro.puffin.R;

public class TrackpadWheelView extends ImageView {

    public static class TrackpadWheelListener {

        /**
         * Notified when the users wheel event happen.
         */
        public void onWheelEvent(int type, float deltaX, float deltaY) {};

    }

    /**
     * Start position of the current wheel step
     */
    public float anchorX;

    /**
     * Start position of the current wheel step
     */
    public float anchorY;

    private float prevX;

    private float prevY;

    private float deltaX;

    private float deltaY;

    private TrackpadWheelListener wheelListener;

    private BitmapDrawable wheelDrawable;

    private BitmapDrawable reverseWheelDrawable;

    private boolean reversed;

    private long lastEventTime;

    public TrackpadWheelView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // A missing resource leaves this drawable null, and onDraw then draws nothing while that
        // state is shown.
        Drawable d1 = ResourceUtils.getDrawable(getResources(), R.drawable.mouse_pad_wheel, null);
        if (d1 != null) {
            Bitmap bitmap1 = LemonUtilities.toBitmap(d1);
            wheelDrawable = new BitmapDrawable(getResources(), bitmap1);
            wheelDrawable.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
        }

        Drawable d2 = ResourceUtils.getDrawable(getResources(), R.drawable.mouse_pad_wheel_rev, null);
        if (d2 != null) {
            Bitmap bitmap2 = LemonUtilities.toBitmap(d2);
            reverseWheelDrawable = new BitmapDrawable(getResources(), bitmap2);
            reverseWheelDrawable.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
        }
    }

    public void setOnWheelListener(TrackpadWheelListener listener) {
        wheelListener = listener;
    }

    /**
     * Sends the current deltaX and deltaY with the given type: 8 on down, 9 when a step ends and
     * 10 on release or cancel.
     */
    private void dispatchWheelEvent(int event) {
        if (wheelListener != null) {
            wheelListener.onWheelEvent(event, deltaX, deltaY);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        BitmapDrawable drawable;

        if (reversed) {
            drawable = reverseWheelDrawable;
        } else {
            drawable = wheelDrawable;
        }

        if (drawable != null) {
            drawable.setBounds(canvas.getClipBounds());
            drawable.draw(canvas);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        // Multi-pointer events are consumed without updating prevX or prevY.
        if (e.getPointerCount() > 1) {
            return true;
        }

        // Coordinates are scaled to a tenth, so a 50 pixel move changes the offset by 5.
        float x = e.getX() / 10;
        float y = e.getY() / 10;
        long time = e.getEventTime();

        switch (e.getAction()) {
            case MotionEvent.ACTION_DOWN:
                anchorX = x;
                anchorY = y;
                lastEventTime = time;

                // deltaX and deltaY are reset on down, so this event carries a zero offset.
                deltaX = 0;
                deltaY = 0;
                dispatchWheelEvent(8);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dispatchWheelEvent(10);
                break;
            case MotionEvent.ACTION_MOVE:
                // Offsets are anchor minus position. Example: with anchor 20 and previous x 17,
                // deltaX is 3; at x 18 the offset 2 is smaller, so event 9 goes out with 3, then
                // deltaX becomes 17 - 18 = -1 and the anchor moves to 17. lastEventTime changes
                // only when a step starts, so any step older than 100 ms also ends on the next
                // move.
                float tmpDeltaX = anchorX - x;
                float tmpDeltaY = anchorY - y;
                // start a new step when the movement pauses or the offset shrinks (direction change)
                if (time - lastEventTime > 100 || Math.abs(tmpDeltaX) < Math.abs(deltaX) || Math.abs(tmpDeltaY) < Math.abs(deltaY)) {
                    // send one event with old offset
                    dispatchWheelEvent(9);
                    // add new offset
                    deltaX = prevX - x;
                    deltaY = prevY - y;
                    // reset anchor
                    anchorX = prevX;
                    anchorY = prevY;
                    lastEventTime = time;
                } else {
                    // add new offset
                    deltaX = tmpDeltaX;
                    deltaY = tmpDeltaY;
                }

                // The flag flips on every move, so invalidate redraws with the other bitmap.
                reversed = !reversed;
                invalidate();
                break;
        }
        // Stored on down as well as on move, so a new step anchors at the last position seen.
        prevX = x;
        prevY = y;
        return true;
    }

}
