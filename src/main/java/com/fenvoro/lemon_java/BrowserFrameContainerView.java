/*
 * Hosts one browser frame view together with render layer views and background layer views, and
 * answers geometry, id and readiness queries by forwarding them to the frame view. Zoom, pinch and
 * scroll calls go to the frame view first and then to each render layer child. Animation zoom and
 * layer visibility also recurse into nested containers found inside the frame view and the render
 * layers. Child HTML views that arrive before their render layer wait in a set and are attached
 * once addRenderLayerView adds the layer with their render layer id. Many operations act only when
 * the frame view is the main frame.
 */
package com.fenvoro.lemon_java;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Build;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import unnamed.BackgroundLayerView;
import unnamed.RenderLayerManager;
import unnamed.ViewArea;

/**
 * The ViewConstructor lint is suppressed because the only constructor takes a frame view, so this
 * class can't be inflated from XML.
 */
@SuppressLint({"ViewConstructor"})
public class BrowserFrameContainerView extends HTMLView {
    private static String logTag = "lemon_java";
    // Static and false, so every log call below is skipped unless this is changed.
    private static boolean loggingEnabled = false;
    private BrowserFrameView frameView;
    private PuffinView puffinView;
    // Raw set of HTMLViews waiting for a render layer with a matching id; being a set, repeated
    // adds of one view leave a single entry.
    private Set orphanChildViews = new HashSet();
    private BrowserFrameContainerView parentContainer;

    BrowserFrameContainerView(Context context, BrowserFrameView frameView) {
        super(context);
        this.frameView = frameView;
    }

    public BrowserFrameView getBrowserFrameView() {
        return this.frameView;
    }

    // "Active" here means the frame view is the main frame; the gesture, keyboard and video paths
    // check it.
    boolean isFrameActive() {
        return this.frameView.isMainFrameView();
    }

    void attachToParent(PuffinView puffinView, BrowserFrameContainerView container) {
        this.puffinView = puffinView;
        this.parentContainer = container;
        // The frame view is told its new parent only after both fields are set.
        this.frameView.setParent(this.puffinView, this);
    }

    void detachFrame() {
        // Acts only while the frame view is still this container's child, so a second call, or a
        // frame already moved elsewhere, changes nothing.
        if (this.frameView != null && this.frameView.getParent() == this) {
            this.removeView(this.frameView);
            this.removeFromParent();
        }
    }

    // Adds or re-adds a layer and then restacks so that layers with a larger z-index sit above it.
    // It then lays the layer out and attaches any waiting child views whose render layer id
    // matches the layer's native id.
    void addRenderLayerView(RenderLayerView layerView, int zIndex) {
        boolean needLayout = false;
        ViewParent oldParent = layerView.getParent();
        if (oldParent != null && oldParent != this) {
            // Any other current parent is assumed to be a BrowserFrameView; a different parent
            // type throws ClassCastException.
            BrowserFrameView frameView = (BrowserFrameView) oldParent;
            frameView.removeView(layerView);
        }

        if (oldParent == this) {
            // An existing child is moved to the end of the child list, which puts it in front and
            // changes layout order, hence the relayout flag.
            this.bringChildToFront(layerView);
            needLayout = true;
        } else {
            // New layers start with 0x0 params and are appended, so they also begin in front.
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(0, 0);
            this.addView(layerView, params);
        }

        // Keep layers with a higher index above the new one
        for (int index = 0, count = this.getChildCount() - 1; index < count; ++index) {
            View v = this.getChildAt(index);
            if (v instanceof RenderLayerView) {
                RenderLayerView renderLayerView = (RenderLayerView) v;
                int z = renderLayerView.getZIndex();
                // count starts at childCount - 1, so the just-placed layer at the end is skipped.
                // Moving a child to the front shifts the rest left, so index and count both step
                // back to revisit the slot and to avoid reaching the moved layers. Example: [A z3,
                // B z1, new z2] gives count 2. A moves to the front, making [B, new, A]; index
                // returns to 0 and count drops to 1. B stays, so the final order is B, new, A.
                if (z > zIndex) {
                    this.bringChildToFront(renderLayerView);
                    needLayout = true;
                    --index;
                    --count;
                }
            }
        }

        // The new layer is laid out every time, but the whole container is relaid only when
        // stacking changed.
        layerView.updateLayout();
        if (needLayout) {
            this.requestLayout();
            this.invalidate();
        }

        // Copying to an array lets the loop remove entries from the set while iterating.
        HTMLView[] childViews = new HTMLView[this.orphanChildViews.size()];
        this.orphanChildViews.toArray(childViews);

        for (HTMLView childView : childViews) {
            // Views that are not ready are dropped from the set without being attached; views with
            // other layer ids stay for a later layer.
            if (!childView.isReady()) {
                this.orphanChildViews.remove(childView);
            } else if (childView.getRenderLayerID() == layerView.getNativeId()) {
                layerView.addHtmlView(childView);
                // Registration runs once per attached child, so one layer may be registered
                // several times in one call.
                RenderLayerManager.getInstance().register(layerView);
                childView.initialize();
                childView.setFrameRect2(childView.getScaledFrameRect());
                this.orphanChildViews.remove(childView);
            }
        }
    }

    void updateRenderLayerRect(long layerId, Rect rect) {
        // Does nothing when no direct child layer has this id.
        RenderLayerView layerView = this.findRenderLayerView(layerId);
        if (layerView != null) {
            layerView.drawIntoSeparatedView(rect);
        }
    }

    void refreshRenderLayers() {
        this.invalidateRenderLayers();
    }

    // Direct children only, in child order from back to front.
    private List getRenderLayerViews() {
        View v;
        List layerViews = new ArrayList();
        int childCount = this.getChildCount();

        for (int index = 0; index < childCount; ++index) {
            v = this.getChildAt(index);
            if (v instanceof RenderLayerView) {
                layerViews.add((RenderLayerView) v);
            }
        }

        return layerViews;
    }

    // Collects only the direct container children of the frame view and of each render layer, one
    // level deep. Nested containers are reached by callers that recurse, as setAnimationZoomFactor
    // and setRenderLayersVisible do.
    List getChildFrameContainerViews() {
        List childViews = new ArrayList();
        BrowserFrameView frameView = this.getBrowserFrameView();
        collectChildContainers(frameView, childViews);

        // The list is consumed from the front, each pass removing the layer just handled, until it
        // is empty.
        for (List layerViews = this.getRenderLayerViews(); layerViews.size() != 0; layerViews.remove(0)) {
            RenderLayerView layerView = (RenderLayerView) layerViews.get(0);
            collectChildContainers(layerView, childViews);
        }

        return childViews;
    }

    private static void collectChildContainers(ViewGroup viewPanel, List childViews) {
        int childCount = viewPanel.getChildCount();

        for (int index = 0; index < childCount; ++index) {
            View v = viewPanel.getChildAt(index);
            if (v instanceof BrowserFrameContainerView) {
                BrowserFrameContainerView containerView = (BrowserFrameContainerView) v;
                childViews.add(containerView);
            }
        }

    }

    // Order follows getChildFrameContainerViews, frame view children first and then each layer's;
    // reverse flips the whole list.
    List collectChildFrameViews(boolean reverse) {
        List views = new ArrayList();
        Iterator containerViews = this.getChildFrameContainerViews().iterator();

        while (containerViews.hasNext()) {
            BrowserFrameContainerView containerView = (BrowserFrameContainerView) containerViews.next();
            views.add(containerView.getBrowserFrameView());
        }

        if (reverse) {
            Collections.reverse(views);
        }

        return views;
    }

    List getChildFrameViews() {
        return this.collectChildFrameViews(false);
    }

    // Linear scan returning the first layer with the id, or null.
    RenderLayerView findRenderLayerView(long layerId) {
        Iterator views = this.getRenderLayerViews().iterator();

        while (views.hasNext()) {
            RenderLayerView v = (RenderLayerView) views.next();
            if (v.getNativeId() == layerId) {
                return v;
            }
        }

        return null;
    }

    // Only background layer views are asked, topmost child first, and the first non-null control
    // wins; render layer views are not searched.
    public TextControl hitTestTextControl(int x, int y, boolean reset) {
        TextControl result = null;

        for (int index = this.getChildCount() - 1; index >= 0; --index) {
            View v = this.getChildAt(index);
            if (v instanceof BackgroundLayerView) {
                BackgroundLayerView backgroundContainer = (BackgroundLayerView) v;
                result = backgroundContainer.hitTestTextControl(x, y, reset);
                if (result != null) {
                    break;
                }
            }
        }

        if (loggingEnabled && this.isFrameActive()) {
            Log.d(logTag, "BrowserFrameContainerView.hitTestTextControl: return " + result);
        }

        return result;
    }

    void startFrameGesture() {
        // Only the main frame saves a server viewport at gesture start and clears it at the end.
        if (this.isFrameActive()) {
            this.frameView.saveServerViewport();
        }
    }

    void endFrameGesture() {
        if (this.isFrameActive()) {
            this.frameView.clearServerViewport();
        }
    }

    float getZoomFactor() {
        return this.frameView.zoomFactor;
    }

    // The frame view starts the pinch before each layer receives the same point as a scroll.
    public void handlePinchDown(int x, int y) {
        if (loggingEnabled) {
            Log.i(logTag, "BrowserFrameContainerView.pinchDown: x=" + x + " y=" + y);
        }

        this.frameView.beginPinch(x, y);
        List layerViews = this.getRenderLayerViews();
        Iterator iterator = layerViews.iterator();

        while (iterator.hasNext()) {
            RenderLayerView layerView = (RenderLayerView) iterator.next();
            layerView.applyScroll(x, y);
        }

    }

    public void handlePinchMove(float factor) {
        if (loggingEnabled) {
            Log.i(logTag, "BrowserFrameContainerView.pinchMove: factor=" + factor);
        }

        this.setZoomFactor(factor);
        this.frameView.animateZoomTo(factor);
        Iterator layerViews = this.getRenderLayerViews().iterator();

        while (layerViews.hasNext()) {
            RenderLayerView layerView = (RenderLayerView) layerViews.next();
            layerView.applyZoom(factor);
        }

    }

    // Ends the zoom on the frame view, then has each layer recompute its subview rectangles.
    public void handlePinchUp() {
        if (loggingEnabled) {
            Log.i(logTag, "BrowserFrameContainerView.pinchUp");
        }

        this.frameView.finishZoomGesture();
        List layerViews = this.getRenderLayerViews();
        Iterator iterator = layerViews.iterator();

        while (iterator.hasNext()) {
            RenderLayerView layerView = (RenderLayerView) iterator.next();
            layerView.updateSubviewRects();
        }

    }

    // Applies the final scale to the frame view and to the children of each render layer, unlike
    // handlePinchMove, which zooms the layers themselves.
    @Override
    void setScale(float factor) {
        if (loggingEnabled) {
            Log.i(logTag, "BrowserFrameContainerView.zoomTo: factor=" + factor);
        }

        this.setZoomFactor(factor);
        this.frameView.setScale(factor);
        List layerViews = this.getRenderLayerViews();
        Iterator iterator = layerViews.iterator();

        while (iterator.hasNext()) {
            RenderLayerView layerView = (RenderLayerView) iterator.next();
            layerView.applyZoomToChildren(factor);
        }

    }

    // Only the frame view animates here; render layers are not touched by this call.
    public void userZoomTo(float factor, Point point, Rect rect) {
        if (loggingEnabled) {
            Log.i(logTag, "BrowserFrameContainerView.userZoomTo: factor=" + factor + " pivot=" + point + " hitRect=" + rect);
        }

        this.frameView.startZoomAnimation(factor, point, rect);
    }

    private void setZoomFactor(float factor) {
        if (this.getZoomFactor() == factor) {
            ;
        }
    }

    // Recurses through nested containers, so the factor reaches every frame view below this one.
    void setAnimationZoomFactor(float factor) {
        this.frameView.setAnimationZoomFactor(factor);
        List containerViews = this.getChildFrameContainerViews();
        Iterator iterator = containerViews.iterator();

        while (iterator.hasNext()) {
            BrowserFrameContainerView containerView = (BrowserFrameContainerView) iterator.next();
            containerView.setAnimationZoomFactor(factor);
        }

    }

    // Layers release their separated views while scrolling and reattach them in resumeRendering,
    // so the two calls are expected in pairs.
    void suspendRendering() {
        this.frameView.onScrollStarted();
        List layerViews = this.getRenderLayerViews();
        Iterator iterator = layerViews.iterator();

        while (iterator.hasNext()) {
            RenderLayerView layerView = (RenderLayerView) iterator.next();
            layerView.releaseSeparatedView();
        }

    }

    void resumeRendering() {
        this.frameView.onScrollStopped();
        List layerViews = this.getRenderLayerViews();
        Iterator iterator = layerViews.iterator();

        while (iterator.hasNext()) {
            RenderLayerView layerView = (RenderLayerView) iterator.next();
            layerView.attachSeparatedView();
        }

    }

    // This method, refreshRenderLayers and updateRenderLayers all do the same relayout of the
    // render layers.
    public void relayoutRenderLayers() {
        this.invalidateRenderLayers();
    }

    void updateRenderLayers() {
        this.invalidateRenderLayers();
    }

    Rect getClientViewport() {
        return this.frameView.getClientViewport();
    }

    Rect getServerViewport() {
        return this.frameView.getServerViewport();
    }

    @Override
    public int getZIndex() {
        return this.frameView.getZIndex();
    }

    void addOrphanChildView(HTMLView childView) {
        if (loggingEnabled) {
            Log.i(logTag, "BrowserFrameContainerView.addOrphanChildViewInRenderLayerView: " + childView);
        }

        this.orphanChildViews.add(childView);
    }

    void removeOrphanChildView(HTMLView childView) {
        this.orphanChildViews.remove(childView);
    }

    public void updateAfterKeyboardHide() {
        if (loggingEnabled) {
            Log.i(logTag, "BrowserFrameContainerView.updateAfterKeyboardDidHide");
        }

        // Only the main frame recomputes its viewport after the keyboard hides, and its layers are
        // relaid after that.
        if (this.isFrameActive()) {
            this.frameView.updateViewportAfterScroll();
            this.invalidateRenderLayers();
        }

    }

    private void invalidateRenderLayers() {
        List layerViews = this.getRenderLayerViews();
        Iterator iterator = layerViews.iterator();

        while (iterator.hasNext()) {
            RenderLayerView layerView = (RenderLayerView) iterator.next();
            layerView.updateLayout();
        }

    }

    // Scans background layer children from the topmost down; the strict comparison keeps the first
    // of equal areas, so ties go to the topmost. Returns null when there are no background layers.
    public ViewArea findLargestLayerInfo() {
        ViewArea largestLayerInfo = null;

        for (int index = this.getChildCount() - 1; index >= 0; --index) {
            View v = this.getChildAt(index);
            if (v instanceof BackgroundLayerView) {
                BackgroundLayerView layerContainer = (BackgroundLayerView) v;
                ViewArea layerInfo = layerContainer.getLargestChildArea();
                if (largestLayerInfo == null || largestLayerInfo.area < layerInfo.area) {
                    largestLayerInfo = layerInfo;
                }
            }
        }

        return largestLayerInfo;
    }

    // 76800 is the area of a 320x240 view
    boolean hasVisibleVideo() {
        // Only the single largest area is checked, so a hidden largest view gives false even if a
        // smaller visible one exists.
        ViewArea layerInfo = this.findLargestLayerInfo();
        HTMLView childView = layerInfo == null ? null : layerInfo.view;
        // The threshold is the same one startVideoPlayback uses.
        return childView != null && layerInfo.area >= 76800 && childView.getVisibility() == View.VISIBLE;
    }

    // Returns false when this frame is not the main frame or is already in theater mode. With a
    // null child, the largest background child is used and must cover at least 76800: a 300x200
    // view, with area 60000, is rejected.
    boolean startVideoPlayback(HTMLView childView) {
        if (!this.isFrameActive()) {
            return false;
        } else if (this.frameView.isTheaterMode()) {
            return false;
        } else {
            if (childView == null) {
                ViewArea layerInfo = this.findLargestLayerInfo();

                childView = layerInfo == null ? null : layerInfo.view;
                boolean noLargeChild = childView == null || layerInfo.area < 76800;
                if (noLargeChild) {
                    return false;
                }
            }

            if (childView instanceof PuffinMediaPlayer.PlayerView) {
                // On API levels past 14 a player view goes fullscreen instead, and the method
                // returns false because theater mode is not entered.
                if (LemonUtilities.apiLevelBeyond14()) {
                    ((PuffinMediaPlayer.PlayerView) childView).getPlayer().showFullscreen();
                    return false;
                }

                ((PuffinMediaPlayer.PlayerView) childView).getPlayer().prepareForTheaterMode();
            }

            boolean result = this.frameView.enterTheaterMode(this, childView);
            if (result) {
                // Render layers here and in nested containers are hidden only when entering
                // theater mode succeeds.
                this.setRenderLayersVisible(false);
            }

            return result;
        }
    }

    boolean restoreFrame() {
        // Layers are shown again before exiting, whatever exitTheaterMode returns.
        this.setRenderLayersVisible(true);
        return this.getBrowserFrameView().exitTheaterMode(this);
    }

    void resetBackgroundViews() {
        for (int index = 0; index < this.getChildCount(); ++index) {
            View v = this.getChildAt(index);
            if (v instanceof BackgroundLayerView) {
                BackgroundLayerView backgroundContainer = (BackgroundLayerView) v;
                backgroundContainer.resetBackground();
            }
        }

    }

    void invalidateBackgroundViews(Rect invalidRect) {
        if (loggingEnabled) {
            Log.i(logTag, "BrowserFrameContainerView.invalidChildBackgroundViews: invalidRect=" + invalidRect);
        }

        for (int index = 0; index < this.getChildCount(); ++index) {
            View v = this.getChildAt(index);
            if (v instanceof BackgroundLayerView) {
                BackgroundLayerView backgroundContainer = (BackgroundLayerView) v;
                // Each background layer gets the frame view's current zoom factor along with the
                // dirty rectangle.
                backgroundContainer.invalidateRect(invalidRect, this.getZoomFactor());
            }
        }

    }

    private void setRenderLayersVisible(boolean visible) {
        // GONE, not INVISIBLE, so hidden layers take no layout space; the same flag is then
        // applied recursively to nested containers.
        int visibilityFlag = visible ? VISIBLE : GONE;
        Iterator layerViews = this.getRenderLayerViews().iterator();

        while (layerViews.hasNext()) {
            RenderLayerView layerView = (RenderLayerView) layerViews.next();
            layerView.setVisibility(visibilityFlag);
        }

        layerViews = this.getChildFrameContainerViews().iterator();

        while (layerViews.hasNext()) {
            BrowserFrameContainerView frameContainerView = (BrowserFrameContainerView) layerViews.next();
            frameContainerView.setRenderLayersVisible(visible);
        }

    }

    protected void updateTranslation() {
        // setTranslationX and setTranslationY exist only from Honeycomb, hence the API check. The
        // translation is the transform's e and f offsets scaled by the animation zoom factor: e =
        // 10 at factor 2 moves the view 20 px right.
        if (LemonUtilities.apiLevelBeyond(Build.VERSION_CODES.HONEYCOMB)) {
            if (this.frameView.getTransform() != null) {
                this.setTranslationX(this.frameView.getTransform().e * this.frameView.animationZoomFactor);
                this.setTranslationY(this.frameView.getTransform().f * this.frameView.animationZoomFactor);
            }
        }

    }

    // Frame geometry, ids, readiness and renderer queries all forward to the frame view, so this
    // container reports the frame's values, not its own.
    @Override
    public Rect getAbsoluteFrameRect() {
        return this.frameView.getAbsoluteFrameRect();
    }

    @Override
    public Rect getOriginalFrameRect() {
        return this.frameView.getOriginalFrameRect();
    }

    @Override
    public Rect getFrameRect() {
        return this.frameView.getFrameRect();
    }

    @Override
    public BrowserFrameView getParentFrame() {
        return this.frameView.getParentFrame();
    }

    @Override
    public Rect getFrameRectAt(float zoomFactor) {
        return this.frameView.getFrameRectAt(zoomFactor);
    }

    @Override
    public Rect getScaledFrameRect() {
        return this.frameView.getScaledFrameRect();
    }

    @Override
    public void setFrameRect2(Rect rect) {
        this.frameView.setFrameRect2(rect);
    }

    // Draws nothing itself.
    @Override
    public void paintContent(Canvas canvas) {
    }

    @Override
    public long getObjectId() {
        return this.frameView.getObjectId();
    }

    @Override
    void initialize() {
        // A ready main frame keeps its layout params unchanged. A ready sub-frame is placed from
        // its rect relative to its render layer. A frame not yet ready uses its scaled original
        // rect shifted back by the scaled extra scroll offset: an offset of (5, 12) lowers
        // leftMargin by 5 and topMargin by 12.
        if (this.frameView.isReady()) {
            if (this.frameView.isMainFrameView()) {
                return;
            }

            Rect layoutRect = this.frameView.getScaledRectBasedOnRenderLayer();
            if (loggingEnabled) {
                Log.i(logTag, "BrowserFrameContainerView.updateLayout: (in RenderLayerView):" + layoutRect);
            }

            // The current params must be FrameLayout.LayoutParams, so the container's parent is
            // expected to be FrameLayout-based.
            FrameLayout.LayoutParams params = this.layoutParamsFromRect((FrameLayout.LayoutParams) this.getLayoutParams(), layoutRect);
            params.gravity = Gravity.TOP;
            this.setLayoutParams(params);
        } else {
            Rect layoutRect = this.frameView.getScaledOriginalFrameRect();
            if (loggingEnabled) {
                Log.i(logTag, "BrowserFrameContainerView.updateLayout: " + layoutRect);
            }

            FrameLayout.LayoutParams params = this.layoutParamsFromRect((FrameLayout.LayoutParams) this.getLayoutParams(), layoutRect);
            Point offset = this.frameView.getScaledAdditionalScrollOffset();
            params.leftMargin += -offset.x;
            params.topMargin += -offset.y;
            params.gravity = Gravity.TOP;
            this.setLayoutParams(params);
        }

    }


    @Override
    boolean isReady() {
        return this.frameView.isReady();
    }

    @Override
    long getRenderLayerID() {
        return this.frameView.getRenderLayerID();
    }

    @Override
    Point getPositionBasedOnRenderLayer() {
        return this.frameView.getPositionBasedOnRenderLayer();
    }

    @Override
    public boolean hasRenderer() {
        return this.frameView.hasRenderer();
    }
}
