/*
 * Shows a scrollable node as a View added to a BrowserFrameView, with bounds scaled by the frame's
 * zoom. The constructor computes geometry, creates a ScrollTileRenderer, starts a HandlerThread
 * with a ScrollCacheHandler, seeds the renderer with a snapshot of the frame's pixels and adds
 * itself to the frame. refreshCache fills a CacheBitmap through native calls and draws it into the
 * renderer, and onDraw paints the renderer content and then the bitmap. bitmapLock and cacheLock
 * guard the bitmap and cache, which updateGeometry replaces. destroyIfIdle stops the thread and
 * hands the cache and renderer to a ScrollNodeReleaseTask.
 */
package com.fenvoro.lemon_java;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Handler;
import android.os.HandlerThread;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import unnamed.ScrollCacheHandler;
import unnamed.ScrollCacheUpdateTask;
import unnamed.ScrollNodeReleaseTask;
import unnamed.ScrollTileRenderer;
import unnamed.ScrollTileRendererClient;

public class ScrollNodeView extends View implements ScrollTileRendererClient {
    /**
     * Distance by which the scaled viewport's left edge lies inside the frame, or 0 when the frame
     * starts inside the viewport; the Y field below works the same way.
     */
    private int clipOffsetX;
    private int clipOffsetY;
    private int mLocalOffsetX;
    private int mLocalOffsetY;
    /**
     * bounds scaled by the frame's zoom with rounding; it also supplies the layout size and
     * margins set in attachToFrame.
     */
    private Rect frameRect;
    private Rect drawRect;
    private Rect remoteRect;
    /**
     * visibleRect divided back by zoom; its corners are the source values passed to df in
     * refreshCache.
     */
    private Rect unzoomedRect;
    /**
     * contentRect divided back by zoom; its corners are the source values passed to db in
     * refreshCache.
     */
    private Rect sourceRect;
    /**
     * Part of frameRect inside the scaled viewport, in frame coordinates; its size sets the bitmap
     * and cache size.
     */
    private Rect visibleRect;
    /**
     * visibleRect with its right and bottom pulled in so the last scaled node width and height of
     * the frame are excluded.
     */
    private Rect contentRect;
    /**
     * visibleRect moved to the origin; it is the source region of the bitmap in onDraw.
     */
    private Rect cropRect;
    /**
     * cropRect shifted by the clip offsets; it is where onDraw places the bitmap.
     */
    private Rect viewRect;
    private int nodeWidth;
    private int nodeHeight;
    private int nodeX;
    private int nodeY;
    private Object bitmapLock;
    private Bitmap bitmap;
    private Object cacheLock;
    /**
     * Unzoomed position and size from the constructor; no method here changes it, and every scaled
     * rect is derived from it.
     */
    private Rect bounds;
    private int mRemoteOffsetX;
    private int mRemoteOffsetY;
    private CacheBitmap cache;
    private ScrollTileRenderer renderer;
    /**
     * Zoom the renderer was last set up at; updateGeometry compares it with the frame's current
     * zoom to decide whether to rescale.
     */
    private float zoomFactor;
    private Rect spareRect;
    private boolean destroyed;
    private Handler handler;
    private HandlerThread updateThread;
    private BrowserFrameView browserFrame;
    private ScrollCacheHandler updateHandler;
    /**
     * Read by other classes through the static isReuse; setting it also recomputes geometry.
     */
    private boolean reuse;
    public int mNativeClass;

    /**
     * Static access to the private refreshCache for callers outside this class.
     */
    public static void refreshCacheOf(ScrollNodeView view, boolean notify) {
        view.refreshCache(notify);
    }

    public static boolean isReuse(ScrollNodeView view) {
        return view.reuse;
    }

    /**
     * updateGeometry has to run before attachToFrame, because it creates the renderer and fills
     * contentRect and the clip offsets that attachToFrame reads. The handler made here is bound to
     * the constructing thread's looper.
     */
    public ScrollNodeView(Context context, BrowserFrameView browserFrame, int left, int top, int width, int height, int nodeX, int nodeY, int localOffsetX, int localOffsetY, int nodeWidth, int nodeHeight) {
        super(context);
        this.frameRect = new Rect();
        this.drawRect = new Rect();
        this.remoteRect = new Rect();
        this.unzoomedRect = new Rect();
        this.sourceRect = new Rect();
        this.visibleRect = new Rect();
        this.contentRect = new Rect();
        this.cropRect = new Rect();
        this.viewRect = new Rect();
        this.bitmapLock = new Object();
        this.cacheLock = new Object();
        this.spareRect = new Rect();
        this.destroyed = false;
        this.handler = new Handler();
        this.updateHandler = null;
        this.updateThread = null;
        this.reuse = false;
        this.nodeWidth = nodeWidth;
        this.nodeHeight = nodeHeight;
        this.nodeX = nodeX;
        this.nodeY = nodeY;
        this.browserFrame = browserFrame;
        this.mLocalOffsetX = localOffsetX;
        this.mLocalOffsetY = localOffsetY;
        this.zoomFactor = this.browserFrame.getZoomFactor();
        this.bounds = new Rect(left, top, left + width, top + height);
        this.updateGeometry();
        // getLooper returns a looper only once the thread has started, so start must come first.
        this.updateThread = new HandlerThread("UpdateScrollCacheThread");
        this.updateThread.start();
        this.updateHandler = new ScrollCacheHandler(this.updateThread.getLooper(), this);
        this.attachToFrame();
    }

    public static ScrollNodeView createNativeCallback(Context context, BrowserFrameView browserFrame, int left, int top, int width, int height, int nodeX, int nodeY, int localOffsetX, int localOffsetY, int nodeWidth, int nodeHeight) {
        return new ScrollNodeView(context, browserFrame, left, top, width, height, nodeX, nodeY, localOffsetX, localOffsetY, nodeWidth, nodeHeight);
    }

    /**
     * Stretches a 1x1 light-gray bitmap over two strips in zoomed coordinates. With nodeX 100,
     * nodeWidth 10, nodeY 50, nodeHeight 10 and zoom 2, the strips are (200,0,220,120) and
     * (0,100,220,120). A strip with zero width or height, such as nodeWidth 0, is skipped.
     */
    private void drawCacheEdges() {
        Bitmap edgeBitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.RGB_565);
        edgeBitmap.eraseColor(Color.LTGRAY);
        Rect source = new Rect(0, 0, 1, 1);
        Rect rightEdge = new Rect((int) (this.nodeX * this.zoomFactor + 0.5), 0, (int) ((this.nodeX + this.nodeWidth) * this.zoomFactor + 0.5), (int) ((this.nodeY + this.nodeHeight) * this.zoomFactor + 0.5));
        Rect bottomEdge = new Rect(0, (int) (this.nodeY * this.zoomFactor + 0.5), (int) ((this.nodeX + this.nodeWidth) * this.zoomFactor + 0.5), (int) ((this.nodeY + this.nodeHeight) * this.zoomFactor + 0.5));
        if (!rightEdge.isEmpty()) {
            this.renderer.drawBitmap(edgeBitmap, source, rightEdge);
        }

        if (!bottomEdge.isEmpty()) {
            this.renderer.drawBitmap(edgeBitmap, source, bottomEdge);
        }

    }

    /**
     * Uses the frame's current zoom and adds 0.5 before truncating, so 10 at zoom 1.25 becomes 13.
     * For example, a frame left of 300 and a viewport left of 500 give clipOffsetX 200 and a
     * visibleRect left of 500.
     */
    private void updateGeometry() {
        this.frameRect.set((int) (this.bounds.left * this.browserFrame.getZoomFactor() + 0.5), (int) (this.bounds.top * this.browserFrame.getZoomFactor() + 0.5), (int) (this.bounds.right * this.browserFrame.getZoomFactor() + 0.5), (int) (this.bounds.bottom * this.browserFrame.getZoomFactor() + 0.5));
        int scaledNodeWidth = (int) (this.nodeWidth * this.browserFrame.getZoomFactor() + 0.5);
        int scaledNodeHeight = (int) (this.nodeHeight * this.browserFrame.getZoomFactor() + 0.5);
        this.clipOffsetX = this.browserFrame.getScaledViewport().left > this.frameRect.left ? this.browserFrame.getScaledViewport().left - this.frameRect.left : 0;
        this.clipOffsetY = this.browserFrame.getScaledViewport().top > this.frameRect.top ? this.browserFrame.getScaledViewport().top - this.frameRect.top : 0;
        Rect previousVisibleRect = new Rect(this.visibleRect);
        this.visibleRect.left = this.frameRect.left + this.clipOffsetX;
        this.visibleRect.top = this.frameRect.top + this.clipOffsetY;
        this.visibleRect.right = Math.min(this.frameRect.right, this.browserFrame.getScaledViewport().right);
        this.visibleRect.bottom = Math.min(this.frameRect.bottom, this.browserFrame.getScaledViewport().bottom);
        this.unzoomedRect.left = (int) (this.visibleRect.left / this.browserFrame.getZoomFactor() + 0.5);
        this.unzoomedRect.top = (int) (this.visibleRect.top / this.browserFrame.getZoomFactor() + 0.5);
        this.unzoomedRect.right = (int) (this.visibleRect.right / this.browserFrame.getZoomFactor() + 0.5);
        this.unzoomedRect.bottom = (int) (this.visibleRect.bottom / this.browserFrame.getZoomFactor() + 0.5);
        this.contentRect.set(this.visibleRect);
        // For example, a frame right of 1000, a scaled node width of 20 and a visible right of
        // 1000 give a contentRect right of 980.
        if (this.frameRect.right - scaledNodeWidth < this.visibleRect.right) {
            this.contentRect.right = this.frameRect.right - scaledNodeWidth;
        }

        if (this.frameRect.bottom - scaledNodeHeight < this.visibleRect.bottom) {
            this.contentRect.bottom = this.frameRect.bottom - scaledNodeHeight;
        }

        this.sourceRect.left = (int) (this.contentRect.left / this.browserFrame.getZoomFactor() + 0.5);
        this.sourceRect.top = (int) (this.contentRect.top / this.browserFrame.getZoomFactor() + 0.5);
        this.sourceRect.right = (int) (this.contentRect.right / this.browserFrame.getZoomFactor() + 0.5);
        this.sourceRect.bottom = (int) (this.contentRect.bottom / this.browserFrame.getZoomFactor() + 0.5);
        this.cropRect.set(this.visibleRect);
        this.cropRect.offset(-this.cropRect.left, -this.cropRect.top);
        this.viewRect.set(this.cropRect);
        this.viewRect.offset(this.clipOffsetX, this.clipOffsetY);
        // The bitmap and cache are replaced only when visibleRect changed and is non-empty, since
        // Bitmap.createBitmap rejects a zero width or height; an empty region keeps the old ones.
        if (!previousVisibleRect.equals(this.visibleRect) && !this.visibleRect.isEmpty()) {
            synchronized (this.bitmapLock) {
                if (this.bitmap != null) {
                    this.bitmap.recycle();
                }

                this.bitmap = Bitmap.createBitmap(this.visibleRect.width(), this.visibleRect.height(), Bitmap.Config.ARGB_8888);
            }

            // Taken separately from bitmapLock, never nested inside it, which keeps the lock order
            // used in refreshCache, where cacheLock is outer.
            synchronized (this.cacheLock) {
                if (this.cache != null) {
                    this.cache.release();
                }

                this.cache = new CacheBitmap(this.visibleRect.width(), this.visibleRect.height());
            }
        }

        this.drawRect.set((int) (this.mLocalOffsetX * this.browserFrame.getZoomFactor() + 0.5) + this.clipOffsetX, (int) (this.mLocalOffsetY * this.browserFrame.getZoomFactor() + 0.5) + this.clipOffsetY, (int) ((this.mLocalOffsetX + this.unzoomedRect.width()) * this.browserFrame.getZoomFactor() + 0.5) + this.clipOffsetX, (int) ((this.mLocalOffsetY + this.unzoomedRect.height()) * this.browserFrame.getZoomFactor() + 0.5) + this.clipOffsetY);
        if (this.renderer == null) {
            this.renderer = new ScrollTileRenderer(this, false, this.zoomFactor, true, true);
            this.renderer.setContentSize(this.nodeX + this.nodeWidth, this.nodeY + this.nodeHeight);
            this.renderer.setViewport(this.drawRect, this.zoomFactor);
        } else if (this.zoomFactor != this.browserFrame.getZoomFactor()) {
            this.renderer.rescaleViewport(this.drawRect, this.browserFrame.getZoomFactor(), this.zoomFactor);
            this.zoomFactor = this.browserFrame.getZoomFactor();
        }

    }

    /**
     * The renderer starts from a snapshot of the browser frame's pixels under contentRect, when
     * contentRect is not empty.
     */
    private void attachToFrame() {
        if (!this.contentRect.isEmpty()) {
            // The white fill shows wherever the frame draws nothing under contentRect.
            Bitmap snapshot = Bitmap.createBitmap(this.contentRect.width(), this.contentRect.height(), Bitmap.Config.RGB_565);
            snapshot.eraseColor(Color.WHITE);
            Canvas canvas = new Canvas(snapshot);
            // Shifts drawing so contentRect's top-left lands at the snapshot's origin.
            canvas.translate(-this.contentRect.left, -this.contentRect.top);
            this.browserFrame.draw(canvas);
            Rect source = new Rect(0, 0, this.contentRect.width(), this.contentRect.height());
            Rect target = new Rect(source);
            // The target starts where drawRect does: the scaled local offset plus the clip offset.
            target.offset((int) (this.mLocalOffsetX * this.zoomFactor + 0.5) + this.clipOffsetX, (int) (this.mLocalOffsetY * this.zoomFactor + 0.5) + this.clipOffsetY);
            this.renderer.drawBitmap(snapshot, source, target);
        }
        this.drawCacheEdges();
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(this.frameRect.width(), this.frameRect.height());
        params.leftMargin = this.frameRect.left;
        params.topMargin = this.frameRect.top;
        params.gravity = Gravity.TOP;
        this.browserFrame.addView(this, params);
    }

    /**
     * Expects updateGeometry to have created the cache, which happens only once visibleRect has
     * been non-empty. cacheLock is held across both native fills and the renderer draw, with
     * bitmapLock nested inside it for the bitmap step only.
     */
    private void refreshCache(boolean notify) {
        Rect rect = new Rect(this.visibleRect);
        rect.offset(-rect.left, -rect.top);
        synchronized (this.cacheLock) {
            this.cache.setFlag(false);
            this.setNativeRect(this.cache.getNativeClass(), this.unzoomedRect.left, this.unzoomedRect.top, this.unzoomedRect.right, this.unzoomedRect.bottom, rect.left, rect.top, rect.right, rect.bottom);
            synchronized (this.bitmapLock) {
                this.cache.drawBitmapTiled(this.bitmap, rect, rect);
            }

            this.cache.setFlag(false);
            rect.set(this.contentRect);
            rect.offset(-rect.left, -rect.top);
            this.setNativeRemoteRect(this.cache.getNativeClass(), this.sourceRect.left, this.sourceRect.top, this.sourceRect.right, this.sourceRect.bottom, rect.left, rect.top, rect.right, rect.bottom);
            // The remote offsets are scaled like the local ones and then shifted by the clip
            // offsets, so the cache lands at the same clipped origin as drawRect.
            int remoteX = (int) (this.mRemoteOffsetX * this.zoomFactor + 0.5) + this.clipOffsetX;
            int remoteY = (int) (this.mRemoteOffsetY * this.zoomFactor + 0.5) + this.clipOffsetY;
            this.remoteRect.set(remoteX, remoteY, remoteX + rect.width(), remoteY + rect.height());
            this.renderer.drawCacheBitmap(this.cache, rect, this.remoteRect);
        }

        this.drawCacheEdges();
        // The update task is posted to the constructing thread's handler, and is skipped once the
        // view is destroyed; postInvalidate can be called from any thread.
        if (notify && !this.destroyed) {
            this.handler.post(new ScrollCacheUpdateTask(this));
        }

        this.postInvalidate();
    }

    public void setReuse(boolean reuse) {
        this.reuse = reuse;
        this.updateGeometry();
    }

    public Rect getScaledFrameRect() {
        return this.frameRect;
    }

    /**
     * Returns true if already destroyed or destroyed now, and false, doing nothing, while
     * isNativeScrollable is false. Teardown drops pending what-0 messages, quits and joins the
     * update thread, then releases native state. An interrupt during the join is printed and
     * teardown continues.
     */
    public boolean destroyIfIdle() {
        if (this.destroyed) {
            return true;
        } else if (this.isNativeScrollable()) {
            this.updateHandler.removeMessages(0);

            try {
                this.updateThread.quit();
                this.updateThread.join();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            this.updateThread = null;
            this.updateHandler = null;
            this.destroyed = true;
            this.releaseNative();
            this.mNativeClass = 0;
            // The old cache and renderer are handed to the release task and the renderer field is
            // cleared.
            CacheBitmap oldCache = this.cache;
            ScrollTileRenderer oldRenderer = this.renderer;
            this.renderer = null;
            (new ScrollNodeReleaseTask(this, oldCache, oldRenderer)).execute(new Void[0]);
            return true;
        } else {
            return false;
        }
    }

    /**
     * Used during a pinch: sets the layout params from bounds at the given zoom without touching
     * frameRect or the renderer, and rescales viewRect by zoom divided by zoomFactor. For example,
     * a viewRect right of 400 at zoomFactor 2 becomes 600 at zoom 3.
     */
    public void applyZoom(float zoom) {
        Rect scaledBounds = new Rect((int) (this.bounds.left * zoom + 0.5), (int) (this.bounds.top * zoom + 0.5), (int) (this.bounds.right * zoom + 0.5), (int) (this.bounds.bottom * zoom + 0.5));
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) this.getLayoutParams();
        if (params == null) {
            params = new FrameLayout.LayoutParams(scaledBounds.width(), scaledBounds.height());
        }

        params.leftMargin = scaledBounds.left;
        params.topMargin = scaledBounds.top;
        params.width = scaledBounds.width();
        params.height = scaledBounds.height();
        params.gravity = Gravity.TOP;
        this.setLayoutParams(params);
        this.drawRect.set((int) (this.mLocalOffsetX * zoom + 0.5) + this.clipOffsetX, (int) (this.mLocalOffsetY * zoom + 0.5) + this.clipOffsetY, (int) ((this.mLocalOffsetX + this.bounds.width()) * zoom + 0.5), (int) ((this.mLocalOffsetY + this.bounds.height()) * zoom + 0.5));
        this.viewRect.set(this.visibleRect);
        this.viewRect.offset(-this.viewRect.left, -this.viewRect.top);
        this.viewRect.offset(this.clipOffsetX, this.clipOffsetY);
        this.viewRect.left = (int) (this.viewRect.left / this.zoomFactor * zoom + 0.5);
        this.viewRect.top = (int) (this.viewRect.top / this.zoomFactor * zoom + 0.5);
        this.viewRect.right = (int) (this.viewRect.right / this.zoomFactor * zoom + 0.5);
        this.viewRect.bottom = (int) (this.viewRect.bottom / this.zoomFactor * zoom + 0.5);
    }

    /**
     * Both arguments are ignored; the geometry is recomputed at the frame's current zoom.
     */
    public void refreshGeometry(float zoom, float previousZoom) {
        this.updateGeometry();
    }

    /**
     * Renderer notifications are ignored; redraws come from postInvalidate in refreshCache.
     */
    @Override
    public void onCacheBitmapDrawn(CacheBitmap cacheBitmap, int srcLeft, int srcTop, int srcRight, int srcBottom, int dstLeft, int dstTop, int dstRight, int dstBottom) {
    }

    @Override
    public void onBitmapDrawn(Bitmap drawnBitmap, int srcLeft, int srcTop, int srcRight, int srcBottom, int dstLeft, int dstTop, int dstRight, int dstBottom) {
    }

    @Override
    public void onRectInvalidated(int left, int top, int right, int bottom) {
    }

    /**
     * Renderer content is drawn first, shifted so drawRect's origin lands at the clip offset. The
     * bitmap is then drawn over it under bitmapLock; a node that has not yet been visible has none.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        canvas.save();
        // For example, a drawRect left of 120 and a clipOffsetX of 20 translate by -100, so the
        // renderer's content lands 20 pixels in.
        canvas.translate(-this.drawRect.left + this.clipOffsetX, -this.drawRect.top + this.clipOffsetY);
        this.renderer.draw(canvas, this.drawRect, this.browserFrame.animationZoomFactor);
        canvas.restore();
        synchronized (this.bitmapLock) {
            if (this.bitmap != null) {
                canvas.drawBitmap(this.bitmap, this.cropRect, this.viewRect, null);
            }
        }
    }

    /**
     * The result comes straight from native scs and decides whether destroyIfIdle tears the view
     * down.
     */
    public boolean isNativeScrollable() {
        return this.scs();
    }

    /**
     * cacheId is the value refreshCache gets from cache.getNativeClass.
     */
    public void setNativeRect(int cacheId, int srcLeft, int srcTop, int srcRight, int srcBottom, int dstLeft, int dstTop, int dstRight, int dstBottom) {
        this.df(cacheId, srcLeft, srcTop, srcRight, srcBottom, dstLeft, dstTop, dstRight, dstBottom);
    }

    public void setNativeRemoteRect(int cacheId, int srcLeft, int srcTop, int srcRight, int srcBottom, int dstLeft, int dstTop, int dstRight, int dstBottom) {
        this.db(cacheId, srcLeft, srcTop, srcRight, srcBottom, dstLeft, dstTop, dstRight, dstBottom);
    }

    public void releaseNative() {
        this.c();
    }

    public native void c();

    public native void db(int cacheId, int srcLeft, int srcTop, int srcRight, int srcBottom, int dstLeft, int dstTop, int dstRight, int dstBottom);

    public native void df(int cacheId, int srcLeft, int srcTop, int srcRight, int srcBottom, int dstLeft, int dstTop, int dstRight, int dstBottom);

    public native int gsn();

    public native void os(int x, int y);

    public native boolean scs();
}
