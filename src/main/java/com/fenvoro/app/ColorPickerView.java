/*
 * A custom view that draws a hue ring around a dark center disc, with a horizontal gradient bar
 * below, and reports the color chosen by touch to a ColorChangeListener. Touch points are taken
 * relative to the ring center. The disc picks black and resets the bar to black-to-white, the ring
 * picks a hue from the touch angle and rebuilds the bar as black, hue, white, and the bar picks a
 * point along its current gradient. attachListener needs to run before the first touch, because
 * onTouchEvent calls the listener with no null check.
 */
package com.fenvoro.app;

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

import unnamed.ColorChangeListener;

public class ColorPickerView extends View {

    /**
     * The first and last stops are equal, so the sweep gradient closes without a seam, and
     * interpolateColor spreads rates from 0 to 1 over six segments.
     */
    private final int[] hueColors = new int[]{ 0xFFFF0000, 0xFFFF00FF, 0xFF0000FF, 0xFF00FFFF, 0xFF00FF00, 0xFFFFFF00, 0xFFFF0000 };
    private int[] satColors = new int[] { 0xFF000000, 0xFFFFFFFF };
    private int selectedColor;

    /**
     * Read during field initialization, before the constructor body uses them to size paints and
     * bounds.
     */
    private int radius = (int) getContext().getResources().getDimension(R.dimen.color_picker_ring_radius);
    private int padding = (int) getContext().getResources().getDimension(R.dimen.color_picker_padding);

    private Paint hueRingPaint;
    private Paint satPaint;
    private Paint centerPaint;
    private Paint indicatorPaint;

    private RectF ringBounds;
    private Rect satBounds;
    private Rect satBorderBounds;

    private ColorChangeListener colorListener;

    public ColorPickerView(Context context, AttributeSet attrs) {
        super(context, attrs);

        Shader shader = new SweepGradient(0, 0, hueColors, null);
        hueRingPaint = new Paint(Paint.ANTI_ALIAS_FLAG); 
        hueRingPaint.setShader(shader);
        hueRingPaint.setStyle(Paint.Style.STROKE);
        // The stroke is half the radius and the ring is drawn at radius minus half the stroke, so
        // its outer edge sits at radius; for example, radius 100 gives stroke 50 and r 75, and the
        // ring spans 50 to 100.
        hueRingPaint.setStrokeWidth(radius / 2);

        centerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        centerPaint.setColor(0xFF000000);
        centerPaint.setStrokeWidth(0);
        centerPaint.setStyle(Paint.Style.FILL);        

        indicatorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        indicatorPaint.setStyle(Paint.Style.STROKE);
        indicatorPaint.setStrokeWidth(1);
        indicatorPaint.setColor(0xFFFFFFFF);        
        
        float r = radius - hueRingPaint.getStrokeWidth() * 0.5f;
        ringBounds = new RectF(-r, -r, r, r);
        // Spans -radius to radius horizontally, in a band one padding tall that starts one padding
        // below the ring.
        satBounds = new Rect(-radius, radius + padding, radius, radius + padding * 2);

        satBorderBounds = new Rect(satBounds);
        // A negative inset grows the rectangle by 2 on each side, so the white outline sits just
        // outside the bar.
        satBorderBounds.inset(-2, -2);
        
        satPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // The gradient runs across the bar's width, centered on x 0, to line up with satBounds.
        shader = new LinearGradient(-satBounds.width() / 2, 0, satBounds.width() / 2, 0, satColors, null, Shader.TileMode.REPEAT);
        satPaint.setShader(shader);
    }

    public void attachListener(ColorChangeListener l, int initialColor) {
        colorListener = l;
        satPaint.setColor(initialColor);
        selectedColor = initialColor;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Moves the origin to the ring center; the x offset adds padding and the ring's top
        // touches y 0.
        canvas.translate(radius + padding, radius);
        canvas.drawOval(ringBounds, hueRingPaint);

        canvas.save();
        // The disc radius equals the ring's inner edge and the same limit used for inHue in
        // onTouchEvent.
        canvas.drawCircle(0, 0, radius - hueRingPaint.getStrokeWidth(), centerPaint);
        canvas.restore();

        canvas.drawRect(satBounds, satPaint);
        canvas.drawRect(satBorderBounds, indicatorPaint);
    }

    @Override
    protected void onMeasure(int width, int height) {
        // Ignores the measure specs; for example, radius 100 and padding 20 give 240 by 260, and
        // the bar's bottom falls at 240.
        int length = (radius + padding) * 2;
        setMeasuredDimension(length, length + padding);
    }

    private int lerp(int a, int b, float t) {
        // Rounds to the nearest step; for example, a from 0, b 255 and t 0.5 gives 128.
        return a + Math.round(t * (b - a));
    }

    private int interpolateColor(int[] colors, float rate) {
        int color;
        int len = colors.length;

        // Clamping also keeps i+1 in range, because a rate of exactly 1.0 would give i equal to
        // the last index.
        if (rate <= 0.0f) {
            color = colors[0];
        } else if (rate >= 1.0f) {
            color = colors[len - 1];
        } else {
            // For example, rate 0.25 over the seven hue stops gives pos 1.5, i 1 and t 0.5,
            // blending 0xFFFF00FF with 0xFF0000FF into 0xFF8000FF.
            float pos = rate * (len-1);
            int i = (int) pos;
            rate = pos - i;

            int a = Color.alpha(colors[i]);
            int r = Color.red(colors[i]);
            int g = Color.green(colors[i]);
            int b = Color.blue(colors[i]);
            color = Color.argb(lerp(a, Color.alpha(colors[i+1]), rate), 
                    lerp(r,  Color.red(colors[i+1]), rate), 
                    lerp(g, Color.green(colors[i+1]), rate),
                    lerp(b, Color.blue(colors[i+1]), rate));
        }

        return color;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Same origin as the translate in onDraw, so distances compare directly with the drawn
        // ring.
        float x = event.getX() - radius - padding;
        float y = event.getY() - radius;

        double distance = Math.sqrt(x * x + y * y);
        // inner center circle 
        boolean inHue = distance <= radius - hueRingPaint.getStrokeWidth();
        // hue ring 
        boolean inSatCircle = distance <= radius;
        // bottom area 
        boolean inSatRect = y > radius;

        // Only down, move and up are handled; any other action changes nothing but still returns
        // true.
        int action = event.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP: {
                // atan2 divided by 2π gives turns from -0.5 to 0.5, and negatives are shifted up
                // by 1 so p lies in [0, 1). With y pointing down, a touch straight below the
                // center gives p 0.25, which maps to 0xFF8000FF.
                float deg = (float) Math.atan2(y, x) / 6.283185F;
                float p = deg < 0 ? deg + 1.0f : deg;

                // The order matters: the disc lies inside the ring circle, so inSatCircle is only
                // reached for the ring itself, and inSatRect only for points outside the ring
                // circle and below y radius.
                if (inHue) {
                    satColors = new int[] { 0xFF000000, 0xFFFFFFFF };
                    Shader shader = new LinearGradient(-satBounds.width() / 2, 0, satBounds.width() / 2, 0, satColors, null, Shader.TileMode.REPEAT);
                    satPaint.setShader(shader);
                    selectedColor = 0xFF000000;
                } else if (inSatCircle) {
                    selectedColor = interpolateColor(hueColors, p);
                    satColors = new int[] { 0xFF000000, selectedColor, 0xFFFFFFFF };
                    Shader shader = new LinearGradient(-satBounds.width() / 2, 0, satBounds.width() / 2, 0, satColors, null, Shader.TileMode.REPEAT);
                    satPaint.setShader(shader);
                } else if (inSatRect) {
                    // Clamped to [0,1]. For example, x equal to 0 gives 0.5.
                    float rate = Math.max(0, Math.min((x + radius) / (radius * 2), 1.0f));
                    // After a ring touch satColors has three stops, so rate 0.5 returns exactly
                    // the chosen hue.
                    selectedColor = interpolateColor(satColors, rate);
                }

                // Fires on each handled event, including touches outside all three areas, where
                // selectedColor keeps its last value.
                colorListener.onColorChanged(selectedColor);
                invalidate();                
                break;
            }
        }
        // Returning true keeps the rest of the gesture coming to this view.
        return true;
    }

}
