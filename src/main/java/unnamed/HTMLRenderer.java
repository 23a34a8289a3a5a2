package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;

import com.fenvoro.lemon_java.BrowserFrameView;
import com.fenvoro.lemon_java.HTMLView;

/**
 * Draws the page content beneath an HTML child view whose own background lets it show through
 * (a transparent text field, an embedded object, a transparent sub frame). The owner's parent
 * frame renders the element, by its object id, into a native cache bitmap; the pixels are copied
 * into a Java bitmap that this view draws at its origin.
 *
 * Rects given to the update methods are in pixels at the given zoom. The pixel of the owner's
 * content shown at this view's (0, 0) is the origin: 0, 0 for a child placed over its owner, the
 * viewport's top-left for a renderer placed over a frame's visible area (applyClip).
 */
public class HTMLRenderer extends View {
    private final HTMLView owner;
    private final long objectId;
    protected float zoom;
    private final Rect clipRect = new Rect();
    private int originX;
    private int originY;
    private final CacheBackedBitmap pixels = new CacheBackedBitmap();
    private boolean destroyed = false;
    /**
     * While set, render requests are dropped; the drawn pixels stay as they are.
     */
    protected boolean paused = false;

    public HTMLRenderer(Context context, HTMLView owner, long objectId, float zoom) {
        super(context);
        this.owner = owner;
        this.objectId = objectId;
        this.zoom = zoom;
    }

    /**
     * Only the size of rect matters here: the bitmaps are made that size and filled.
     */
    public void setFrameRect(Rect rect) {
        allocate(rect.width(), rect.height());
        render(new Rect(0, 0, rect.width(), rect.height()));
    }

    /**
     * The owner has a new size (rect at the origin) at scale.
     */
    public void resize(Rect rect, float scale) {
        zoom = scale;
        setFrameRect(rect);
    }

    /**
     * clip is the part of the owner that is visible, relative to the owner; only that part is
     * rendered again.
     */
    public void updateFrame(Rect clip, float scale) {
        zoom = scale;
        originX = 0;
        originY = 0;
        render(clip);
    }

    /**
     * As updateFrame after the zoom changed from oldScale to scale. The pixels already drawn are
     * scaled by scale / oldScale first, so they stay in place until the new rendering lands.
     */
    public void updateFrameScaled(Rect clip, float scale, float oldScale) {
        rescale(scale, oldScale);
        updateFrame(clip, scale);
    }

    /**
     * This view covers the frame's visible area: viewport (pixels at scale) is the part of the
     * content it shows. The bitmaps take the viewport's size and all of it is rendered.
     */
    public void applyClip(Rect viewport, float scale) {
        zoom = scale;
        originX = viewport.left;
        originY = viewport.top;
        allocate(viewport.width(), viewport.height());
        render(new Rect(0, 0, viewport.width(), viewport.height()));
    }

    /**
     * Drawing is limited to rect (pixels of this view); an empty rect lifts the limit.
     */
    public void setClipRect(Rect rect) {
        clipRect.set(rect);
        postInvalidate();
    }

    /**
     * Frees the bitmaps; a later size or clip update makes new ones.
     */
    public void release() {
        synchronized (this) {
            pixels.free();
        }
    }

    /**
     * Frees the bitmaps for good: nothing is rendered any more.
     */
    public void destroy() {
        destroyed = true;
        release();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        allocate(w, h);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        synchronized (this) {
            if (pixels.bitmap == null) {
                return;
            }
            canvas.save();
            if (!clipRect.isEmpty()) {
                canvas.clipRect(clipRect);
            }
            canvas.drawBitmap(pixels.bitmap, 0, 0, null);
            canvas.restore();
        }
    }

    /**
     * Keeps bitmaps of exactly w x h; a bitmap of another size is replaced by an empty one.
     */
    private void allocate(int w, int h) {
        if (destroyed) {
            return;
        }
        synchronized (this) {
            if (!pixels.hasSize(w, h)) {
                pixels.allocate(w, h);
            }
        }
    }

    /**
     * Scales the drawn pixels by scale / oldScale in place.
     */
    protected void rescale(float scale, float oldScale) {
        synchronized (this) {
            if (pixels.bitmap == null || oldScale <= 0 || scale == oldScale) {
                return;
            }
            Bitmap scaled = Bitmap.createBitmap(pixels.bitmap.getWidth(), pixels.bitmap.getHeight(),
                    Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(scaled);
            canvas.scale(scale / oldScale, scale / oldScale);
            canvas.drawBitmap(pixels.bitmap, 0, 0, null);
            pixels.bitmap.recycle();
            pixels.bitmap = scaled;
        }
        postInvalidate();
    }

    /**
     * Has the owner's frame render target (pixels of this view) and shows the result. The
     * content position is the target's top-left plus the origin, in unscaled units.
     */
    private void render(Rect target) {
        BrowserFrameView frame = owner.getParentFrame();
        Rect area = new Rect();
        synchronized (this) {
            if (destroyed || paused || frame == null || pixels.bitmap == null
                    || !area.setIntersect(target, new Rect(0, 0, pixels.bitmap.getWidth(),
                            pixels.bitmap.getHeight()))) {
                return;
            }
            frame.drawElementWithOffset(pixels.cache.getNativeClass(),
                    area.left, area.top, area.width(), area.height(),
                    (int) ((originX + area.left) / zoom + 0.5),
                    (int) ((originY + area.top) / zoom + 0.5),
                    area.left, area.top, objectId);
            pixels.cache.drawBitmapTiled(pixels.bitmap, area, area);
        }
        postInvalidate(area.left, area.top, area.right, area.bottom);
    }
}
