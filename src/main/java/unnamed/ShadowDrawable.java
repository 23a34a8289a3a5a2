package unnamed;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

/**
 * Background that draws a soft drop shadow: a dark rectangle shifted right by offsetX and down
 * by offsetY inside the bounds, fading out over blurRadius pixels at its edges. The view using it
 * pads its content by the offsets on the right and bottom so the shadow shows there (PuffinView's
 * tooltip uses 10, 10, 8).
 */
public class ShadowDrawable extends Drawable {
    /** Darkness of the shadow's core, 0 to 255. */
    private static final int SHADOW_ALPHA = 96;

    private final int offsetX;
    private final int offsetY;
    private final int blurRadius;
    private final Paint paint = new Paint();
    private int alpha = 255;

    public ShadowDrawable(int offsetX, int offsetY, int blurRadius) {
        this.offsetX = offsetX;
        this.offsetY = offsetY;
        this.blurRadius = blurRadius;
        paint.setColor(0xFF000000);
        paint.setStyle(Paint.Style.FILL);
        paint.setAntiAlias(true);
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        Rect shadow = new Rect(bounds.left + offsetX, bounds.top + offsetY,
                bounds.right, bounds.bottom);
        int layers = Math.max(1, blurRadius);
        // Nested rectangles, each a little smaller and drawn over the last, build up from a faint
        // edge to the full shadow in the middle.
        int layerAlpha = Math.max(1, SHADOW_ALPHA * alpha / 255 / layers);
        paint.setAlpha(layerAlpha);
        for (int i = 0; i < layers; i++) {
            if (shadow.width() <= 2 * i || shadow.height() <= 2 * i) {
                break;
            }
            canvas.drawRect(shadow.left + i, shadow.top + i, shadow.right - i, shadow.bottom - i,
                    paint);
        }
    }

    @Override
    public void setAlpha(int alpha) {
        this.alpha = alpha;
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
