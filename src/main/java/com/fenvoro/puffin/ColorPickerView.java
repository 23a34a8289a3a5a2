/*
 * Draws a hue ring around a center disc, with a horizontal value bar below, and reports touched
 * colors to a ColorListener. Drawing and hit testing share one coordinate system whose origin is
 * the ring's center, offset by ringSize + rectSize across and ringSize down. Touching the ring
 * picks a hue by angle and rebuilds the bar's gradient to run from black through that hue to
 * white; touching the bar then picks a color along that gradient, and touching the center resets
 * it to black-to-white. setInitialColor must be called before any touch, since every touch calls
 * the listener.
 */
package com.fenvoro.puffin;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.SweepGradient;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import unnamed.ColorListener;

public class ColorPickerView extends View {
    private Paint ringPaint;
    private Paint centerPaint;
    private Paint indicatorPaint;
    private Paint valuePaint;
    private Rect valueRect;
    private Rect valueRectOuter;
    private RectF ringBounds;
    private ColorListener listener;
    private int selectedColor;
    private int[] valueColors = {Color.BLACK, Color.WHITE};

    /**
     * The last stop repeats the first, so the sweep closes without a seam at angle 0 and colorAt
     * gives the same color for pos 0 and pos 1.
     */
    private final int[] hueColors = {
        0xFFFF0000, 0xFFFF00FF, 0xFF0000FF, 0xFF00FFFF, 0xFF00FF00,
        0xFFFFFF00, 0xFFFF0000
    };
    /**
     * Read from dimension resources during field setup; ringSize is the ring's outer radius and
     * rectSize both the bar height and the side margin.
     */
    private int ringSize = (int) (this.getContext().getResources().getDimension(R.dimen.color_picker_ring_size));
    private int rectSize = (int) (this.getContext().getResources().getDimension(R.dimen.color_picker_rect_size));

    public ColorPickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Rainbow ring.
        Shader s = new SweepGradient(0, 0, hueColors, null);
        
        ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        ringPaint.setShader(s);
        ringPaint.setStyle(Paint.Style.STROKE);
        // The stroke is half the radius: with ringSize 100 the ring is 50 thick.
        ringPaint.setStrokeWidth(ringSize / 2);
 
        // Center color.
        centerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        centerPaint.setColor(Color.BLACK);
        centerPaint.setStrokeWidth(0);
        centerPaint.setStyle(Paint.Style.FILL);
        
        // Border of the value rect.
        indicatorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        indicatorPaint.setStyle(Paint.Style.STROKE);
        indicatorPaint.setStrokeWidth(1);
        indicatorPaint.setColor(Color.WHITE);
        
        // Set ring's boundary.
        float f = ringSize - ringPaint.getStrokeWidth() * 0.5f;
        ringBounds = new RectF(-f, -f, f, f);
        
        // Setting value color rect.
        valueRect = new Rect(-ringSize, ringSize + rectSize, ringSize, ringSize + rectSize * 2);
        valueRectOuter = new Rect(valueRect);
        // A negative inset grows the border by 2 px on each side so the outline surrounds the bar.
        valueRectOuter.inset(-2, -2);

        valuePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // The gradient runs from -width/2 to width/2, the bar's own x range, so the touch fraction
        // in onTouchEvent matches the shading.
        s = new LinearGradient(-valueRect.width() / 2, 0, valueRect.width() / 2, 0, valueColors, null, Shader.TileMode.REPEAT);
        valuePaint.setShader(s);
    }
    
    public void setInitialColor(ColorListener listener, int color) {
        this.listener = listener;
        selectedColor = color;
        valuePaint.setColor(color);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.translate(ringSize + rectSize, ringSize);
        
        // Ring.
        canvas.drawOval(ringBounds, ringPaint);
        
        // Center color.
        canvas.save();
        // The disc's radius is the ring's inner edge, so it fills the hole exactly.
        canvas.drawCircle(0, 0, ringSize - ringPaint.getStrokeWidth(), centerPaint);
        canvas.restore();
        
        // Value
        
        canvas.drawRect(valueRect, valuePaint);
        canvas.drawRect(valueRectOuter, indicatorPaint);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // With ringSize 100 and rectSize 20 the view measures 240 wide and 260 tall.
        int width = (ringSize + rectSize) * 2;
        int height = width + rectSize;
        setMeasuredDimension(width, height);
    }

    private int interpolate(int a, int b, float p) {
        // Rounds to the nearest step: from 0 to 255 at p 0.5 gives 128.
        return a + Math.round((b - a) * p);
    }

    private int colorAt(int[] colors, float pos) {
        if (pos <= 0) {
            return colors[0];
        } else if (pos >= 1) {
            return colors[colors.length - 1];
        }

        // With seven hue stops and pos 0.25, p is 1.5, so the result lies halfway between stops 1
        // and 2; the clamps above keep i + 1 inside the array.
        float p = pos * (colors.length - 1);
        int i = (int) p;
        p -= i;
        
        int c0 = colors[i];
        int c1 = colors[i + 1];

        return Color.argb(interpolate(Color.alpha(c0), Color.alpha(c1), p),
                          interpolate(Color.red(c0), Color.red(c1), p),
                          interpolate(Color.green(c0), Color.green(c1), p),
                          interpolate(Color.blue(c0), Color.blue(c1), p));
    }

    @Override
    public boolean onTouchEvent(MotionEvent evt) {
        float x = evt.getX() - ringSize - rectSize;
        float y = evt.getY() - ringSize;

        double r = Math.sqrt(x * x + y * y);
        boolean innerCircle = (r <= ringSize - ringPaint.getStrokeWidth());
        // inRing also holds inside the center, so the innerCircle test has to come first.
        boolean inRing = (r <= ringSize);
        // Only the vertical position is tested, so any touch below the ring's bottom edge counts
        // as a bar touch, even beside the bar; x is clamped instead.
        boolean inRect = (y > ringSize);

        switch (evt.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
                float a = (float) Math.atan2(y, x);
                // Angle as a fraction of a full turn.
                float pos = (a / 6.283185f);
                // atan2 returns values from -π to π; adding 1 maps the negative half into 0..1,
                // and because y grows downward pos increases clockwise, the direction the sweep
                // gradient runs.
                if (pos < 0) {
                    pos += 1;
                }

                if (innerCircle) {
                    valueColors = new int[]{Color.BLACK, Color.WHITE};
                    Shader s = new LinearGradient(-valueRect.width() / 2, 0, valueRect.width() / 2, 0, valueColors, null, Shader.TileMode.REPEAT);
                    valuePaint.setShader(s);
                    selectedColor = Color.BLACK;
                } else if (inRing) {
                    selectedColor = colorAt(hueColors, pos);
                    valueColors = new int[]{Color.BLACK, selectedColor, Color.WHITE};
                    Shader s = new LinearGradient(-valueRect.width() / 2, 0, valueRect.width() / 2, 0, valueColors, null, Shader.TileMode.REPEAT);
                    valuePaint.setShader(s);
                } else if (inRect) {
                    // Maps x across the bar to 0..1: x = 0 gives 0.5, the middle stop.
                    float p = (x + ringSize) / (ringSize * 2);
                    p = Math.max(0, p);
                    p = Math.min(p, 1);
                    selectedColor = colorAt(valueColors, p);
                }
                // Fires on every handled event, including touches outside all three areas, which
                // resend the previous color.
                listener.onColorChanged(selectedColor);
                invalidate();
                break;
            default:
                break;
        }
        return true;
    }
}
