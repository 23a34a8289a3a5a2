/*
 * A non-interactive view that draws a translucent stroked circle at its centre. Each onDraw moves
 * the radius one step, shrinking or expanding by mode, and calls invalidate, which redraws
 * repeatedly until the radius reaches minRadius or maxRadius. At that point it posts an
 * AnimationFrameTick to its handler. The radius limits are static, so every instance shares them.
 */
package com.fenvoro.lemon_java;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.view.View;

import unnamed.AnimationFrameTick;
import unnamed.AnimationMode;
import unnamed.AnimationStarter;

public class ClickAnimationView extends View {
	/**
	 * initialRadius and maxRadius default to 0 until assigned, and minRadius defaults to 1. The
	 * constructor reads initialRadius once, so a later change affects only new views.
	 */
	public static int initialRadius;
	public static int baseRadius;
	public static int maxRadius;
	public static int minRadius = 1;

    /**
     * The no-argument Handler binds to the looper of the thread that constructs the view.
     */
    private Handler handler = new Handler();

	private int radius;
    private Paint paint;
    private long lastFrameTime = 0;
    private AnimationMode mode = AnimationMode.ANIMATION_SHRINK;

    public static AnimationMode getMode(ClickAnimationView view) {
    	return view.mode;
    }

    public ClickAnimationView(Context context) {
        super(context);
        this.setWillNotDraw(false);
        this.setFocusable(false);
        this.setFocusableInTouchMode(false);
        this.setClickable(false);
        this.setLongClickable(false);
        
        // If initialRadius is still 0, radius starts at -3. That fails radius > minRadius, so the
        // first draw goes straight to the tick branch.
        radius = initialRadius - 3; 

        paint = new Paint();
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(3);
        // ARGB value with alpha 0x55, about one third opacity.
        paint.setColor(0x551E90FF);        
    }

    public void setMode(AnimationMode mode) {
        this.mode = mode;
    }

    public void startAnimation() {
        handler.post(new AnimationStarter(this));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(Color.TRANSPARENT);
        canvas.drawCircle(getWidth() / 2, getHeight() / 2, radius, paint);
        
        // Both bounds are strict. Once clamped to a limit the loop stops. For example, with
        // maxRadius 40, radius 38 expands by 4 to 42, is clamped to 40, and the next draw posts a
        // tick.
        if (radius > minRadius && radius < maxRadius) {
            long time = System.currentTimeMillis();
            long diff = time - lastFrameTime;
            this.lastFrameTime = time;
            // On the first frame lastFrameTime is 0, so diff is huge and the step is 8.
            int delta = diff > 30 ? 8 : 4; // larger step when frames are further apart
            if (mode == AnimationMode.ANIMATION_SHRINK) {
                radius -= delta;
                radius = radius > minRadius ? radius : minRadius;
            } else if (mode == AnimationMode.ANIMATION_EXPAND) {
                radius += delta;
                radius = radius > maxRadius ? maxRadius : radius;
            }
            // Requesting another draw is what keeps the animation stepping.
            invalidate();
        } else {
            handler.post(new AnimationFrameTick(this));
        }
    }
}
