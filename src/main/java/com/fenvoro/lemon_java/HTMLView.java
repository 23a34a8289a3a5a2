package com.fenvoro.lemon_java;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.Log;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import unnamed.HtmlViewParent;
import unnamed.FrameRectUtils;
import unnamed.HTMLRenderer;

/**
 * Base for views placed in a browser frame container. The rect getters here return empty rects and
 * getParentFrame returns null unless a subclass overrides them.
 */
public abstract class HTMLView extends FrameLayout {
    
    protected HTMLRenderer renderer = null;
    
    // the view that contains this view
    private HtmlViewParent parentView = null;

    public HTMLView(Context context) {
		super(context);
	}

	abstract void initialize();

	public abstract void paintContent(Canvas canvas);

	public abstract int getZIndex();

	abstract boolean isReady();

	abstract void setScale(float scale);

	public abstract long getObjectId();

	public Rect getAbsoluteFrameRect() {
		return new Rect();
	}
	public Rect getOriginalFrameRect() {
		return new Rect();
	}
	public Rect getFrameRect() {
        return new Rect();
    }
    public BrowserFrameView getParentFrame() {
        return null;
    }

    public Rect getFrameRectAt(final float scaleFactor) {
        return new Rect();
    }
	public Rect getScaledFrameRect() {
        return new Rect();
    }

	public boolean hasRenderer() {
        return renderer != null;
    }

    public void setFrameRect2(Rect rect) {
	}

    /**
     * Passes the frame rectangle and scale to the renderer, if any.
     * @param rect the rectangle of the frame
     * @param scale the upscale of the frame
     */
    public void updateFrame(Rect rect, float scale) {
        if (renderer != null) {
            renderer.updateFrame(rect, scale);
        }
    }

    /**
     * Passes the frame rectangle and both scales to the renderer, if any.
     * @param rect the rectangle of the frame
     * @param scale the upscale of the frame
     * @param oldScale the previous scale of the frame
     */
    public void updateFrameScaled(Rect rect, float scale, float oldScale) {
        if (renderer != null) {
            renderer.updateFrameScaled(rect, scale, oldScale);
        }
    }

    /**
     * This view has been added to a parent view.
     *
     * @param parentView_ the container view for this view
     *
     */
    final void setHTMLParentView( HtmlViewParent parentView_ ) {
        parentView = parentView_;
    }

    final HtmlViewParent getHTMLParentView() {
        return parentView;
    }

    /**
     * Expects exactly two integers split by one space, e.g. "12 34" gives (12, 34). Any other
     * number of parts, including a double space, logs and gives (0, 0). Non-numeric parts throw
     * NumberFormatException.
     */
    final Point parsePoint(String s) {
        String[] strs = s.split(" ");
        final Point point;
        if (strs.length != 2) {
            Log.w("lemon_java", "HTMLView.parsePoint: wrong format: " + s);
            point = new Point(0, 0);
        } else {
            int x = Integer.parseInt(strs[0]);
            int y = Integer.parseInt(strs[1]);
            point = new Point(x, y);
        }
        return point;
    }

    /**
     * Scales the rect, then moves it so its top-left is the render layer position at the same
     * scale, rounded to nearest. The size stays the scaled size. E.g. base (10, 20) at 1.5 gives
     * top-left (15, 30).
     */
    final Rect offsetRectByLayer( final Rect rect, final float scaleFactor ) {
        Rect targetRect = FrameRectUtils.scaleRect(rect, scaleFactor);
        final Point basePoint = getPositionBasedOnRenderLayer();
        final int xoffset = (int)(basePoint.x * scaleFactor + .5) - targetRect.left;
        final int yoffset = (int)(basePoint.y * scaleFactor + .5) - targetRect.top;
        targetRect.left += xoffset;
        targetRect.right += xoffset;
        targetRect.top += yoffset;
        targetRect.bottom += yoffset;
        return targetRect;
    }

    final void removeFromParent() {
       // Detaching lets the view be added to another parent. A view with no parent is left alone.
       final ViewGroup oldParent = (ViewGroup) getParent();
       if (oldParent != null) {
           oldParent.removeView(this);
       }
    }

    abstract Point getPositionBasedOnRenderLayer();
    abstract long getRenderLayerID();
    /**
     * Size comes from the rect and margins from its top-left. A null params gets a new object;
     * otherwise the passed one is changed and returned.
     */
    static final LayoutParams layoutParamsFromRect(
            LayoutParams params, Rect rect) {

        if (params == null) {
            params = new LayoutParams(rect.width(), rect.height());
        } else {
            params.width = rect.width();
            params.height = rect.height();
        }
        params.leftMargin = rect.left;
        params.topMargin = rect.top;
        // Just assume the top left
        params.gravity = Gravity.LEFT | Gravity.TOP;
        return params;

    }
    
    
    /**
     * Copies size, margins and gravity from source into target, creating target when null.
     * Other fields of target are left as they were.
     */
    static final LayoutParams copyLayoutParams(LayoutParams source, LayoutParams target) {

        if (target == null) {
            target = new LayoutParams(source.width, source.height);
        } else {
            target.width = source.width;
            target.height = source.height;
        }
        target.leftMargin = source.leftMargin;
        target.topMargin = source.topMargin;
        target.gravity = source.gravity;
        return target;

    }



}
