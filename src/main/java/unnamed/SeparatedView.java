package unnamed;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;

import com.fenvoro.lemon_java.RenderLayerView;

/**
 * Shows a render layer's content when the page renders that layer on its own. The client renders
 * layer content into a native cache bitmap, which is copied into a Java bitmap this view draws.
 * The bitmap covers the layer's visible size. Nothing is rendered while the view is inactive,
 * released or destroyed.
 *
 * During a pinch the bitmap is kept and drawn scaled from the zoom it was rendered at to the zoom
 * being shown; it is made and rendered again when the pinch ends.
 */
public class SeparatedView extends View {
    private final SeparatedViewClient client;
    private final RenderLayerView layer;
    private float zoom;
    private float bitmapZoom;
    private boolean active = false;
    private boolean attached = true;
    private boolean destroyed = false;
    private boolean pinching = false;
    private int contentWidth;
    private int contentHeight;
    private final CacheBackedBitmap pixels = new CacheBackedBitmap();

    public SeparatedView(Context context, SeparatedViewClient client, RenderLayerView layer, float zoom) {
        super(context);
        this.client = client;
        this.layer = layer;
        this.zoom = zoom;
        this.bitmapZoom = zoom;
        setVisibility(INVISIBLE);
    }

    /**
     * An active view is shown and renders the whole layer; an inactive one is hidden.
     */
    public void setActive(boolean active) {
        this.active = active;
        setVisibility(active ? VISIBLE : INVISIBLE);
        if (active) {
            reallocate();
        }
    }

    /**
     * The layer view is w x h pixels now; outside a pinch the bitmap follows the layer's visible
     * size and is rendered again.
     */
    public void setViewSize(int w, int h) {
        if (!pinching) {
            reallocate();
        }
    }

    /**
     * The layer's size in unscaled units; renders are cut to it.
     */
    public void setContentSize(int w, int h) {
        contentWidth = w;
        contentHeight = h;
    }

    public void setZoomFactor(float zoom) {
        this.zoom = zoom;
        invalidate();
    }

    /**
     * rect (unscaled, relative to the layer's viewport) changed and is rendered again.
     */
    public void invalidateRect(Rect rect) {
        render(new Rect(rect));
    }

    /**
     * Frees the bitmaps until attach.
     */
    public void release() {
        attached = false;
        freeBitmaps();
    }

    public void attach() {
        attached = true;
        reallocate();
    }

    public void destroy() {
        destroyed = true;
        freeBitmaps();
    }

    /**
     * The layer scales around its own top-left, which its layout moves, so the pivot is not
     * needed here.
     */
    public void handlePinchDown(int x, int y) {
        pinching = true;
    }

    public void handlePinchMove(float zoom) {
        this.zoom = zoom;
        invalidate();
    }

    public void handlePinchUp() {
        pinching = false;
        reallocate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        synchronized (this) {
            if (pixels.bitmap == null) {
                return;
            }
            float scale = zoom / bitmapZoom;
            canvas.save();
            canvas.scale(scale, scale);
            canvas.drawBitmap(pixels.bitmap, 0, 0, null);
            canvas.restore();
        }
    }

    /**
     * Makes bitmaps of the layer's visible size at the current zoom and renders all of it.
     */
    private void reallocate() {
        if (destroyed || !attached || !active) {
            return;
        }
        Rect size = layer.getVisibleSize();
        synchronized (this) {
            if (pixels.hasSize(size.width(), size.height())) {
                pixels.bitmap.eraseColor(0);
            } else {
                pixels.allocate(size.width(), size.height());
                if (pixels.bitmap == null) {
                    return;
                }
            }
            bitmapZoom = zoom;
        }
        render(FrameRectUtils.scaleRect(size, 1 / zoom));
    }

    /**
     * content is cut to the layer's content size when one is known.
     */
    private void render(Rect content) {
        Rect target;
        synchronized (this) {
            if (destroyed || !attached || !active || pinching || pixels.bitmap == null) {
                return;
            }
            if (contentWidth > 0 && contentHeight > 0
                    && !content.intersect(0, 0, contentWidth, contentHeight)) {
                return;
            }
            target = FrameRectUtils.scaleRect(content, bitmapZoom);
            if (!target.intersect(0, 0, pixels.bitmap.getWidth(), pixels.bitmap.getHeight())) {
                return;
            }
            client.requestRender(pixels.cache.getNativeClass(), content, target);
            pixels.cache.drawBitmapTiled(pixels.bitmap, target, target);
        }
        postInvalidate(target.left, target.top, target.right, target.bottom);
    }

    private void freeBitmaps() {
        synchronized (this) {
            pixels.free();
        }
    }
}
