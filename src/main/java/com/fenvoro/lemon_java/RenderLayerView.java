/*
 * Places a layer inside a BrowserFrameContainerView from values that native code pushes as a
 * space-separated string. didChangeValuesNativeCallback parses the string. updateLayout turns the
 * layer rect and zoom, plus scroll and viewport offsets for fixed layers, into FrameLayout margins
 * and size. A change of version or z-index re-registers the layer with the container. The first
 * layout creates one SeparatedView child, and render requests arriving through requestRender reach
 * native ndrl only while zIndex is positive and the layer is not deleted. HTMLView children move
 * in through addHtmlView and back to the browser frame in dontNeedSeparatedNativeCallback, while
 * applyScroll, applyZoom and updateSubviewRects relay pinch down, move and up.
 */
package com.fenvoro.lemon_java;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import unnamed.FrameRectUtils;
import unnamed.HtmlViewHelper;
import unnamed.HtmlViewParent;
import unnamed.HtmlViewSummary;
import unnamed.SeparatedView;
import unnamed.SeparatedViewClient;
import unnamed.ViewArea;

@SuppressLint("ViewConstructor")
public class RenderLayerView extends FrameLayout implements HtmlViewParent, SeparatedViewClient {
    /**
     * Native entry that takes a render request's source and target rectangles as separate ints and
     * this layer's nativeId; it is reached only through sendNativeLayout.
     */
    private native void ndrl(int id, int left, int top, int right, int bottom, int targetLeft, int targetTop, int targetRight, int targetBottom, long layerId);

    /**
     * Taken from the first value of each accepted values string and passed as the last argument of
     * every ndrl call; resetState sets it back to zero.
     */
    private long nativeId;
    /**
     * Last version received; when a new one differs, the layer is re-added to the container at its
     * current z-index.
     */
    private long version;
    /**
     * Written directly by didChangeValuesNativeCallback, so it must stay non-null; updateLayout
     * subtracts it only for fixed layers.
     */
    private Point scrollOffset;
    /**
     * Unzoomed layer rectangle as last received; layoutRect and viewportRect are fresh copies of
     * it made on each updateLayout.
     */
    private Rect layerRect;
    private Rect layoutRect;
    /**
     * Unzoomed copy of layerRect; drawIntoSeparatedView subtracts its top-left from incoming
     * rectangles, and getViewportRectAtZoom scales it.
     */
    private Rect viewportRect;
    private boolean isFixed;
    /**
     * Only affects a fixed layer in the main frame, where it adds the frame's server viewport
     * height difference to the vertical offset.
     */
    private boolean boundToViewport;
    /**
     * Passed to containerView.addRenderLayerView as the layer's position; zero or negative values
     * also block native rendering in requestRender.
     */
    private int zIndex;
    /**
     * Created by the first updateLayout at the layer's full size, then resized on later layouts;
     * several methods here call it without a null check and so expect that layout to have run.
     */
    private SeparatedView separatedView;
    /**
     * Set once, under the object lock, by willDeleteNativeCallback and never cleared;
     * requestRender reads it under the same lock.
     */
    private boolean deleted;
    private float zoomFactor = 1.0F;
    /**
     * Zoom captured at pinch start by applyScroll and handed, with the current zoom, to children
     * in updateSubviewRects.
     */
    private float lastZoomFactor = 1.0F;
    private BrowserFrameView browserFrameView;
    private BrowserFrameContainerView containerView;
    private int mNativeClass;

    public Rect getViewportRect() {
        return this.viewportRect;
    }

    long getNativeId() {
        return this.nativeId;
    }

    public BrowserFrameView getBrowserFrameView() {
        return this.browserFrameView;
    }

    /**
     * Per axis, takes the smaller of the layer's viewport rect at the current zoom and the frame's
     * scaled viewport, at origin; e.g. a 400x900 layer at zoom 2 against a 1080x1200 viewport
     * gives (0,0,800,1200).
     */
    public Rect getVisibleSize() {
        Rect viewport = this.browserFrameView.getScaledViewport();
        Rect rect = this.getViewportRectAtZoom(this.zoomFactor);
        return new Rect(0, 0, Math.min(rect.width(), viewport.width()), Math.min(rect.height(), viewport.height()));
    }

    public Rect getViewportRectAtZoom(float zoom) {
        return FrameRectUtils.scaleRect(this.viewportRect, zoom);
    }

    /**
     * A view already in this layer is left alone. A view coming from another parent is passed
     * through detachTextControl before removal and releaseTextControl after being added here, so
     * an edit-focused control is activated during the move and then refocused and deactivated.
     */
    public void addHtmlView(HTMLView view) {
        TextControl control = null;
        ViewGroup parent = (ViewGroup) view.getParent();
        if (parent != null) {
            if (parent == this) {
                return;
            }

            control = this.detachTextControl((View) view);
            parent.removeView(view);
        }

        view.setHTMLParentView(this);
        this.addView(view);
        this.releaseTextControl(control);
    }

    /**
     * Returns the view only when it is a TextControl with edit focus, activating it first; any
     * other view gives null, which releaseTextControl treats as nothing to restore.
     */
    TextControl detachTextControl(View view) {
        TextControl control = null;
        if (view instanceof TextControl && ((TextControl) view).hasEditFocus()) {
            control = (TextControl) view;
            control.activate();
        }

        return control;
    }

    /**
     * Returns false for null; otherwise requests edit focus and then deactivates, in that order,
     * and returns true.
     */
    boolean releaseTextControl(TextControl control) {
        if (control == null) {
            return false;
        } else {
            control.requestEditFocus();
            control.deactivate();
            return true;
        }
    }

    /**
     * Keeps only HTMLView children, so the SeparatedView and any other child types are skipped;
     * order follows child index, bottom-most first, or topmost first when reversed.
     */
    public List getHtmlViews(boolean reversed) {
        ArrayList views = new ArrayList();

        for (int index = 0; index < this.getChildCount(); ++index) {
            View child = this.getChildAt(index);
            if (child instanceof HTMLView) {
                views.add((HTMLView) child);
            }
        }

        if (reversed) {
            Collections.reverse(views);
        }

        return views;
    }

    @Override
    public void refreshChildBackgrounds() {
        this.browserFrameView.getScaledViewport();
        List views = this.getHtmlViews(false);
        // Walks the HTMLView children topmost first; only BrowserFrameContainerView children have
        // their background views reset.
        Collections.reverse(views);
        Iterator iterator = views.iterator();

        while (iterator.hasNext()) {
            HTMLView view = (HTMLView) iterator.next();
            if (view instanceof BrowserFrameContainerView) {
                ((BrowserFrameContainerView) view).resetBackgroundViews();
            } else if (!(view instanceof PepperObjectView) && view instanceof TextControl) {
                ;
            }
        }

    }

    @Override
    public HtmlViewSummary getHtmlViewSummary() {
        return HtmlViewHelper.summarize(this.getHtmlViews(false));
    }

    @Override
    public TextControl findTextControlAt(int x, int y, boolean flag) {
        // The children are passed topmost first, so the last-added view comes before earlier ones
        // in the helper's list.
        return HtmlViewHelper.findTextControlAt(x, y, flag, this.getHtmlViews(true));
    }

    @Override
    public void updateVisibleRect(Rect rect, float scale) {
        HtmlViewHelper.updateVisibleRect(this.getHtmlViews(false), rect, scale);
    }

    // The BackgroundLayerView operations, which the container calls, are this layer's own.
    @Override
    public ViewArea getLargestChildArea() {
        return this.getHtmlViewSummary();
    }

    @Override
    public TextControl hitTestTextControl(int x, int y, boolean flag) {
        return this.findTextControlAt(x, y, flag);
    }

    @Override
    public void invalidateRect(Rect rect, float zoom) {
        this.updateVisibleRect(rect, zoom);
    }

    @Override
    public void resetBackground() {
        this.refreshChildBackgrounds();
    }

    /**
     * Static factory that only calls the package-private constructor.
     */
    public static RenderLayerView createNativeCallback(Context context, BrowserFrameView view) {
        return new RenderLayerView(context, view);
    }

    /**
     * Takes the container and its current zoom from the browser frame; resetState then gives every
     * geometry field a non-null, zero-valued object before any values arrive.
     */
    RenderLayerView(Context context, BrowserFrameView browserFrameView) {
        super(context);
        this.browserFrameView = browserFrameView;
        this.containerView = browserFrameView.getBrowserFrameContainerView();
        this.zoomFactor = this.containerView.getZoomFactor();
        this.resetState();
    }

    /**
     * Only reactivates an existing SeparatedView; it never creates one.
     */
    void needSeparatedViewNativeCallback() {
        if (!this.deleted && this.separatedView != null) {
            this.separatedView.setActive(true);
        }

    }

    /**
     * Deactivates the SeparatedView, moves every HTMLView child back to the browser frame without
     * animation, removes this layer from the container and clears the native values. Each move is
     * wrapped in detachTextControl and releaseTextControl, as in addHtmlView.
     */
    void dontNeedSeparatedNativeCallback() {
        if (!this.deleted) {
            if (this.separatedView != null) {
                this.separatedView.setActive(false);
            }

            // The children are copied first because removing views while indexing through
            // getChildAt would shift later children down and skip some.
            ArrayList views = new ArrayList();

            for (int index = 0; index < this.getChildCount(); ++index) {
                View child = this.getChildAt(index);
                if (child instanceof HTMLView) {
                    views.add((HTMLView) child);
                }
            }

            Iterator iterator = views.iterator();

            while (iterator.hasNext()) {
                HTMLView view = (HTMLView) iterator.next();
                TextControl control = this.detachTextControl((View) view);
                this.removeView(view);
                this.browserFrameView.attachChildViewWithoutAnimation(view);
                this.releaseTextControl(control);
            }

            if (this.containerView != null) {
                Log.i("lemon_java", "RenderLayerView.dontNeedSeparatedNativeCallback: call mParentContainerView.removeView()");
                this.containerView.removeView(this);
            }

            // After this, version is zero, so a later values string with a nonzero version counts
            // as changed and re-adds the layer to the container.
            this.resetState();
        }
    }

    /**
     * Replaces the point and rects with new zero objects instead of clearing them, and clears the
     * fixed, z-index and viewport-bound values; deleted, zoom and separatedView are left as they
     * are.
     */
    private void resetState() {
        this.nativeId = 0L;
        this.version = 0L;
        this.scrollOffset = new Point(0, 0);
        this.layerRect = new Rect(0, 0, 0, 0);
        this.viewportRect = new Rect(0, 0, 0, 0);
        this.layoutRect = new Rect(0, 0, 0, 0);
        this.isFixed = false;
        this.zIndex = 0;
        this.boundToViewport = false;
    }

    // Expects 11 space-separated values: id, version, scroll x/y, rect left/top/right/bottom, fixed flag, z-index, viewport-bound flag.
    void didChangeValuesNativeCallback(String values) {
        // Ignored after deletion or without a container. A string whose part count is not 11 is
        // logged and dropped, and a non-numeric part throws NumberFormatException after the
        // earlier parts may already be stored.
        if (!this.deleted && this.containerView != null) {
            // Splits on each single space, so a doubled space adds an empty part and the count
            // check rejects the string.
            String[] parts = values.split(" ");
            if (parts.length != 11) {
                Log.w("lemon_java", "RenderLayerView.didChangeValuesNativeCallback: wrong format: " + values);
            } else {
                // nativeId, the scroll offset and boundToViewport are stored immediately; the
                // rect, fixed flag, version and z-index are first compared with the stored values
                // to decide what to redo.
                this.nativeId = Long.parseLong(parts[0]);
                long newVersion = Long.parseLong(parts[1]);
                this.scrollOffset.x = Integer.parseInt(parts[2]);
                this.scrollOffset.y = Integer.parseInt(parts[3]);
                Rect newRect = new Rect();
                newRect.left = Integer.parseInt(parts[4]);
                newRect.top = Integer.parseInt(parts[5]);
                newRect.right = Integer.parseInt(parts[6]);
                newRect.bottom = Integer.parseInt(parts[7]);
                boolean newFixed = Integer.parseInt(parts[8]) != 0;
                int newZIndex = Integer.parseInt(parts[9]);
                this.boundToViewport = Integer.parseInt(parts[10]) != 0;
                boolean versionChanged = this.version != newVersion;
                boolean rectChanged = !this.layerRect.equals(newRect);
                boolean fixedChanged = this.isFixed != newFixed;
                boolean zIndexChanged = this.zIndex != newZIndex;
                // Only a rect or fixed-flag change triggers a relayout, so a string that changes
                // just the scroll offset stores it without moving the layer until a later layout.
                if (rectChanged || fixedChanged) {
                    if (rectChanged) {
                        this.layerRect = newRect;
                    }

                    if (fixedChanged) {
                        this.isFixed = newFixed;
                    }

                    this.updateLayout();
                }

                // Runs after any relayout above, so the container receives the layer with its new
                // layout params already set.
                if (versionChanged || zIndexChanged) {
                    if (versionChanged) {
                        this.version = newVersion;
                    }

                    if (zIndexChanged) {
                        this.zIndex = newZIndex;
                    }

                    this.containerView.addRenderLayerView(this, this.zIndex);
                }
            }
        }

    }

    /**
     * The detach must run while deleted is still false, because dontNeedSeparatedNativeCallback
     * returns early once it is set; only then is the SeparatedView destroyed and the flag set
     * under the lock that requestRender checks.
     */
    void willDeleteNativeCallback() {
        this.dontNeedSeparatedNativeCallback();
        if (this.separatedView != null) {
            this.separatedView.destroy();
        }

        synchronized (this) {
            this.deleted = true;
        }
    }

    /**
     * Does nothing after deletion. Fixed layers are offset by the negated scroll plus the
     * server-minus-client viewport origin; e.g. scroll (5,30), server origin (0,100) and client
     * origin (0,90) give offsets (-5,-20). Viewport-bound main-frame layers also add the height
     * difference to y. FrameRectUtils then applies the offset and zoom to give margins and size.
     */
    void updateLayout() {
        if (!this.deleted) {
            this.layoutRect = new Rect(this.layerRect);
            this.viewportRect = new Rect(this.layerRect);
            int offsetX = 0;
            int offsetY = 0;
            if (this.isFixed) {
                Rect serverViewport = this.containerView.getServerViewport();
                Rect clientViewport = this.containerView.getClientViewport();
                int viewportDeltaX = serverViewport.left - clientViewport.left;
                int viewportDeltaY = serverViewport.top - clientViewport.top;
                offsetX += -this.scrollOffset.x + viewportDeltaX;
                offsetY += -this.scrollOffset.y + viewportDeltaY;
                if (this.boundToViewport && this.browserFrameView.isMainFrameView()) {
                    offsetY += this.browserFrameView.getServerViewportHeightDifference();
                }
            }

            Rect scaledRect = FrameRectUtils.offsetAndScale(this.layoutRect, new Point(offsetX, offsetY), this.zoomFactor);
            // Existing params are reused so that any other fields already on them are kept; only
            // size, margins and gravity are overwritten.
            LayoutParams params = (LayoutParams) this.getLayoutParams();
            if (params == null) {
                params = new LayoutParams(scaledRect.width(), scaledRect.height());
            } else {
                params.width = scaledRect.width();
                params.height = scaledRect.height();
            }

            params.leftMargin = scaledRect.left;
            params.topMargin = scaledRect.top;
            params.gravity = 51;
            this.setLayoutParams(params);
            // Later layouts set the view size to the zoomed size and the content size to it
            // divided by zoom, rounded; e.g. a width of 300 at zoom 1.5 gives (int)(200 + 0.5) =
            // 200.
            if (this.separatedView == null) {
                LayoutParams childParams = new LayoutParams(params.width, params.height);
                childParams.topMargin = 0;
                childParams.leftMargin = 0;
                this.separatedView = new SeparatedView(this.getContext(), this, this, this.zoomFactor);
                this.addView(this.separatedView, childParams);
            } else {
                this.separatedView.setViewSize(params.width, params.height);
                this.separatedView.setContentSize((int) (params.width / this.zoomFactor + 0.5), (int) (params.height / this.zoomFactor + 0.5));
            }

        }
    }

    /**
     * Modifies the caller's Rect in place, turning it into layer-local coordinates; e.g.
     * (150,250,200,300) with viewportRect at (100,200) becomes (50,50,100,100).
     */
    void drawIntoSeparatedView(Rect rect) {
        if (!this.deleted) {
            if (this.separatedView != null) {
                rect.offset(-this.viewportRect.left, -this.viewportRect.top);
                this.separatedView.invalidateRect(rect);
            }
        }
    }

    /**
     * Unlike attachSeparatedView, this has no deleted check, and it requires updateLayout to have
     * created the SeparatedView.
     */
    void releaseSeparatedView() {
        this.separatedView.release();
    }

    void attachSeparatedView() {
        if (!this.deleted) {
            this.separatedView.attach();
        }
    }

    int getZIndex() {
        return this.zIndex;
    }

    /**
     * A z-index of zero or below counts as not indexed, which stops native rendering.
     */
    boolean isZIndexed() {
        return this.zIndex > 0;
    }

    /**
     * Only the flag checks are made under the lock; the native call runs outside it.
     */
    @Override
    public void requestRender(int id, Rect rect, Rect targetRect) {
        synchronized (this) {
            if (this.deleted || !this.isZIndexed()) {
                return;
            }
        }
        this.sendNativeLayout(id, rect, targetRect);
    }

    void sendNativeLayout(int id, Rect rect, Rect targetRect) {
        this.ndrl(id, rect.left, rect.top, rect.right, rect.bottom, targetRect.left, targetRect.top, targetRect.right, targetRect.bottom, this.nativeId);
    }

    public float getZoomFactor() {
        return this.zoomFactor;
    }

    /**
     * An equal zoom does nothing; otherwise the zoom goes to the SeparatedView and the layer is
     * laid out again at the new scale.
     */
    void setZoomFactor(float zoom) {
        if (zoom != this.zoomFactor) {
            this.zoomFactor = zoom;
            this.separatedView.setZoomFactor(zoom);
            this.updateLayout();
        }

    }

    /**
     * Pinch start: records the current zoom for updateSubviewRects, then forwards the point to the
     * SeparatedView and to each nested BrowserFrameContainerView, topmost first.
     */
    void applyScroll(int x, int y) {
        this.lastZoomFactor = this.zoomFactor;
        this.separatedView.handlePinchDown(x, y);
        List views = this.getHtmlViews(true);
        Iterator iterator = views.iterator();

        while (iterator.hasNext()) {
            HTMLView view = (HTMLView) iterator.next();
            if (view instanceof BrowserFrameContainerView) {
                ((BrowserFrameContainerView) view).handlePinchDown(x, y);
            }
        }

    }

    /**
     * Pinch move: applies the zoom to this layer first, then walks children from last to first.
     * The type checks run in order, so a child matching an earlier type gets only that call.
     */
    void applyZoom(float zoom) {
        this.setZoomFactor(zoom);
        this.separatedView.handlePinchMove(zoom);

        for (int index = this.getChildCount() - 1; index >= 0; --index) {
            View child = this.getChildAt(index);
            if (child instanceof BrowserFrameContainerView) {
                ((BrowserFrameContainerView) child).handlePinchMove(zoom);
            } else if (child instanceof ScrollNodeView) {
                ((ScrollNodeView) child).applyZoom(zoom);
            } else if (child instanceof HTMLView) {
                ((HTMLView) child).setScale(zoom);
            }
        }

    }

    /**
     * Unlike applyZoom, sends no pinch events; every HTMLView child just receives setScale with
     * the new zoom.
     */
    void applyZoomToChildren(float zoom) {
        this.setZoomFactor(zoom);
        List views = this.getHtmlViews(false);
        Iterator iterator = views.iterator();

        while (iterator.hasNext()) {
            HTMLView view = (HTMLView) iterator.next();
            view.setScale(zoom);
        }

    }

    /**
     * Pinch end: the SeparatedView finishes first, then children from last to first. A plain
     * HTMLView gets the scaled viewport clipped to its frame, in the view's own coordinates. For
     * example, viewport (0,0,1000,800) and frame (900,700,1100,900) give (0,0,100,100).
     */
    void updateSubviewRects() {
        this.separatedView.handlePinchUp();
        Rect viewport = this.browserFrameView.getScaledViewport();

        for (int index = this.getChildCount() - 1; index >= 0; --index) {
            View child = this.getChildAt(index);
            if (child instanceof BrowserFrameContainerView) {
                ((BrowserFrameContainerView) child).handlePinchUp();
            } else if (child instanceof ScrollNodeView) {
                ((ScrollNodeView) child).refreshGeometry(this.zoomFactor, this.lastZoomFactor);
            } else if (child instanceof HTMLView) {
                HTMLView view = (HTMLView) child;
                Rect frameRect = view.getFrameRectAt(this.zoomFactor);
                Rect visibleRect = new Rect(viewport);
                // Rect.intersect leaves the rect unchanged when there is no overlap, so the empty
                // case has to be set explicitly.
                if (visibleRect.intersect(frameRect)) {
                    visibleRect.offset(-frameRect.left, -frameRect.top);
                } else {
                    visibleRect.setEmpty();
                }

                view.updateFrameScaled(visibleRect, this.zoomFactor, this.lastZoomFactor);
            }
        }

    }
}
