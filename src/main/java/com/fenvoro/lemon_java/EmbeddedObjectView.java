/*
 * Shows an embedded object inside a BrowserFrameView. It keeps its frame and clip rectangles in
 * unscaled units and scales them by zoomFactor for layout. Native code drives it through the
 * private NativeCallback methods, which set the frame, clip, visibility, z-index, opacity, error
 * messages and slow-network state. Each instance hosts an EmbeddedContentView. When needsOverlay
 * is true, it also holds a renderer placed beneath that content view. Error messages, icons and
 * paints live in fields that other classes read through the static accessors, and a static flag
 * guards the plugin start and shutdown.
 */
package com.fenvoro.lemon_java;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.view.View;
import android.widget.FrameLayout;

import com.fenvoro.puffin.R;
import unnamed.OverlayRenderer;
import unnamed.EmbeddedContentView;
import unnamed.FrameRectUtils;
import unnamed.StringRes;

public class EmbeddedObjectView extends HTMLView {
	private int mNativeClass;
	private BrowserFrameView parentFrame = null;
	private float zoomFactor = 1.0F;
	private boolean visibleFlag;
	private int errorCode = 0;
	private Matrix scaleMatrix = new Matrix();
	private int zIndex = 0;
	private Paint textPaint;
	private String message = null;
	private String messageLine2 = null;
	private String messageLine3 = null;
	private Paint underlinePaint;
	public Bitmap icon = null;
	private Paint strokePaint;
	private Rect innerRect;
	private boolean networkSlow = false;
	/**
	 * Clip rectangle in unscaled units. clipOffset holds the frame origin minus the clip origin.
	 */
	private Rect clipRect = new Rect();
	private Point clipOffset = new Point();
	private Rect cachedRect = new Rect();
	private Rect boundsRect = new Rect();
	private Paint alphaPaint;
	private EmbeddedContentView contentView;
	/**
	 * Shared by all instances, so initPlugin and shutdownPlugin call native code only when the
	 * state actually changes.
	 */
	private static boolean pluginInitialized = false;
	/**
	 * Unscaled frame. getFrameRect and getOriginalFrameRect both return this same object.
	 */
	private Rect frameRect;

	public static Rect getCachedRect(EmbeddedObjectView view) {
		return view.cachedRect;
	}

	public static boolean setVisibleFlag(EmbeddedObjectView view, boolean visibleFlag) {
		view.visibleFlag = visibleFlag;
		return visibleFlag;
	}

	public static Rect getBoundsRect(EmbeddedObjectView view) {
		return view.boundsRect;
	}

	public static float getZoomFactor(EmbeddedObjectView view) {
		return view.zoomFactor;
	}

	public static Paint getAlphaPaint(EmbeddedObjectView view) {
		return view.alphaPaint;
	}

	public static int getErrorCode(EmbeddedObjectView view) {
		return view.errorCode;
	}

	public static boolean isNetworkSlow(EmbeddedObjectView view) {
		return view.networkSlow;
	}

	public static String getMessageLine2(EmbeddedObjectView view) {
		return view.messageLine2;
	}

	public static String getMessage(EmbeddedObjectView view) {
		return view.message;
	}

	public static Paint getTextPaint(EmbeddedObjectView view) {
		return view.textPaint;
	}

	public static String getMessageLine3(EmbeddedObjectView view) {
		return view.messageLine3;
	}

	public static Paint getUnderlinePaint(EmbeddedObjectView view) {
		return view.underlinePaint;
	}

	public static Matrix getScaleMatrix(EmbeddedObjectView view) {
		return view.scaleMatrix;
	}

	public static boolean isVisibleFlag(EmbeddedObjectView view) {
		return view.visibleFlag;
	}

	public static Rect getInnerRect(EmbeddedObjectView view) {
		return view.innerRect;
	}

	public static Paint getStrokePaint(EmbeddedObjectView view) {
		return view.strokePaint;
	}

	public EmbeddedObjectView(Context view, BrowserFrameView parentFrame, int width, int height, int x, int y) {
		super(view);
		this.parentFrame = parentFrame;
		// createNativeCallback passes x and y into the first two parameters and width and height
		// into the last two. A call with x 10, y 20, width 300, height 200 gives the frame (10,
		// 20, 310, 220).
		frameRect = new Rect(width, height, width + x, height + y);
		clipRect.set(frameRect);
		zoomFactor = this.parentFrame.getZoomFactor();
		Rect scaledRect = this.getFrameRectAt(this.zoomFactor);
		// Hidden until native code reports it visible.
		this.setVisibility(View.GONE);
		this.parentFrame.addChildView(this);
		this.textPaint = new Paint();
		this.textPaint.setTextSize(14.0F * this.zoomFactor);
		this.textPaint.setColor(Color.GRAY);
		this.textPaint.setAntiAlias(true);
		this.scaleMatrix.setScale(this.zoomFactor, this.zoomFactor);
		this.strokePaint = new Paint();
		this.strokePaint.setStyle(Paint.Style.STROKE);
		this.strokePaint.setColor(Color.LTGRAY);
		// The stroke is the zoom rounded, but never below 2. Zoom 1.0 gives (int)1.5 = 1, raised
		// to 2; zoom 3.0 gives 3. innerRect is inset by half the stroke on each side, which is 1
		// px at width 2.
		int strokeWidth = Math.max(2, (int) (1.0F * this.zoomFactor + 0.5));
		this.strokePaint.setStrokeWidth((float) strokeWidth);
		this.innerRect = new Rect(strokeWidth / 2, strokeWidth / 2, scaledRect.width() - strokeWidth / 2,
				scaledRect.height() - strokeWidth / 2);
		this.alphaPaint = new Paint();
		this.message = this.getContext().getString(StringRes.flash_loading);
		this.icon = null;
		this.contentView = new EmbeddedContentView(this, view);
		this.contentView.setPadding(0, 0, 0, 0);
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(scaledRect.width(), scaledRect.height());
		params.leftMargin = 0;
		params.topMargin = 0;
		params.gravity = 51;
		this.addView(this.contentView, params);
	}

	public static EmbeddedObjectView createNativeCallback(Context view, BrowserFrameView parent, int x, int y, int width,
			int height) {
		return new EmbeddedObjectView(view, parent, x, y, width, height);
	}

	/**
	 * The last two arguments are added to left and top, so they act as width and height. setScale
	 * then reapplies layout and paint sizes at the current zoom.
	 */
	private void didSetFrameRectNativeCallback(int left, int top, int offset_x, int offset_y) {
		this.frameRect.set(left, top, left + offset_x, top + offset_y);
		this.setScale(this.zoomFactor);
		if (this.parentFrame != null) {
			this.parentFrame.updateTheaterMode();
		}
	}

	private void didSetVisibleNativeCallback(boolean visible) {
		if (visible) {
			this.setVisibility(View.VISIBLE);
		} else {
			this.setVisibility(View.GONE);
		}
	}

	/**
	 * Re-attaches the view in its parent only when the z-index actually changes.
	 */
	private void didSetZIndexNativeCallback(int zIndex) {
		if (this.zIndex != zIndex) {
			this.zIndex = zIndex;
			if (this.parentFrame != null) {
				this.parentFrame.attachChildViewWithoutAnimation(this);
			}
		}

	}

	private void didSetClipRectNativeCallback(float left, float top, float right, float bottom) {
		// The float edges are truncated, so 80.9 becomes 80.
		this.clipRect.set((int) left, (int) top, (int) right, (int) bottom);
		// Frame origin minus clip origin. With a frame left of 100 and a clip left of 80, the
		// offset is 20, placed at Math.round(20*1.5)=30 px at zoom 1.5.
		this.clipOffset.x = this.frameRect.left - this.clipRect.left;
		this.clipOffset.y = this.frameRect.top - this.clipRect.top;
		this.updateLayoutParams();
	}

	/**
	 * Creates the renderer lazily, sized to the scaled frame, then brings contentView to the front
	 * so the content stays above it. On every call the scaled rect is moved to the origin with its
	 * size kept: (15, 30, 465, 330) becomes (0, 0, 450, 300).
	 */
	private void syncOverlay() {
		if (this.needsOverlay()) {
			Rect scaledRect = this.getFrameRectAt(this.zoomFactor);
			if (this.renderer == null) {
				this.renderer = new OverlayRenderer(this.getContext(), this, this.fetchObjectId(), this.zoomFactor);
				FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(scaledRect.width(), scaledRect.height());
				params.leftMargin = 0;
				params.topMargin = 0;
				params.gravity = 51;
				this.addView(this.renderer, params);
				this.contentView.bringToFront();
			}

			scaledRect.offset(-scaledRect.left, -scaledRect.top);
			this.setFrameRect2(scaledRect);
		} else if (this.renderer != null) {
			this.renderer.destroy();
			this.removeView(this.renderer);
			this.renderer = null;
		}

	}

	/**
	 * right and bottom are added to left and top, so they act as width and height. Each edge
	 * rounds by adding 0.5 before truncating. At zoom 1.5, left 10 and width 100 give (int)15.5 =
	 * 15 and (int)165.5 = 165.
	 */
	private void needUpdateNativeCallback(int left, int top, int right, int bottom) {
		int scaledLeft = (int) ((float) left * this.zoomFactor + 0.5D);
		int scaledTop = (int) ((float) top * this.zoomFactor + 0.5D);
		int scaledRight = (int) ((float) (left + right) * this.zoomFactor + 0.5D);
		int scaledBottom = (int) ((float) (top + bottom) * this.zoomFactor + 0.5D);
		this.syncOverlay();
		this.invalidate(scaledLeft, scaledTop, scaledRight, scaledBottom);
	}

	/**
	 * Codes 1 to 4 set one message and the warning icon. Code 5 also sets two more lines and
	 * creates underlinePaint. Any other code, including 0, restores the loading message and
	 * default icon. Only code 5 writes messageLine2, messageLine3 and underlinePaint; other codes
	 * leave them as they were.
	 */
	private void receivedErrorNativeCallback(int errorCode) {
		this.errorCode = errorCode;
		switch (this.errorCode) {
			case 1:
				this.message = this.getContext().getString(StringRes.flash_server_error);
				this.icon = BitmapFactory.decodeResource(this.getResources(), R.drawable.flashplayer_warning);
				break;
			case 2:
				this.message = this.getContext().getString(StringRes.flash_server_overloaded);
				this.icon = BitmapFactory.decodeResource(this.getResources(), R.drawable.flashplayer_warning);
				break;
			case 3:
				this.message = this.getContext().getString(StringRes.flash_plugin_crashed);
				this.icon = BitmapFactory.decodeResource(this.getResources(), R.drawable.flashplayer_warning);
				break;
			case 4:
				this.message = this.getContext().getString(StringRes.flash_too_many_memory);
				this.icon = BitmapFactory.decodeResource(this.getResources(), R.drawable.flashplayer_warning);
				break;
			case 5:
				this.message = this.getContext().getString(StringRes.flash_not_in_free_timezone1);
				this.messageLine2 = this.getContext().getString(StringRes.flash_not_in_free_timezone2);
				this.messageLine3 = this.getContext().getString(StringRes.flash_not_in_free_timezone3);
				this.underlinePaint = new Paint();
				this.underlinePaint.setTextSize(14.0F * this.zoomFactor);
				this.underlinePaint.setColor(Color.BLUE);
				this.underlinePaint.setUnderlineText(true);
				this.underlinePaint.setAntiAlias(true);
				this.icon = BitmapFactory.decodeResource(this.getResources(), R.drawable.flashplayer_warning);
				break;
			default:
				this.message = this.getContext().getString(StringRes.flash_loading);
				this.icon = BitmapFactory.decodeResource(this.getResources(), R.drawable.flashplayer);
		}

		this.syncOverlay();
		this.invalidate();
	}

	/**
	 * The renderer is destroyed and removed before the view leaves its parent.
	 */
	private void willDeleteNativeCallback() {
		if (this.renderer != null) {
			this.renderer.destroy();
			this.removeView(this.renderer);
			this.renderer = null;
		}

		this.removeFromParent();
	}

	/**
	 * Ending the slow state only clears the flag, so this message and icon stay until another
	 * callback replaces them.
	 */
	private void beginNetworkSlowNativeCallback() {
		this.networkSlow = true;
		this.message = this.getContext().getString(StringRes.network_slow);
		this.icon = BitmapFactory.decodeResource(this.getResources(), R.drawable.network_slow);
	}

	private void endNetworkSlowNativeCallback() {
		this.networkSlow = false;
	}

	/**
	 * Only reruns syncOverlay, which asks needsOverlay again.
	 */
	private void didSetTransparentNativeCallback(boolean transparent) {
		this.syncOverlay();
	}

	private void setOpacityNativeCallback(float opacity) {
		// Opacity 0.5 gives (int)127.5 = 127.
		this.alphaPaint.setAlpha((int) (255.0F * opacity));
		this.contentView.invalidate();
	}

	/**
	 * Removes the view from the old parent before adding it to the new one, so parentFrame must be
	 * non-null here.
	 */
	private void onReattachParentFrameNativeCallback(BrowserFrameView newParent) {
		this.parentFrame.removeChildView(this);
		this.parentFrame = newParent;
		newParent.addChildView(this);
	}

	/**
	 * initialize first places this view from the clip rect. The content view is then sized to the
	 * scaled frame and shifted by the scaled clip offset. The renderer copies the same params so
	 * both children stay aligned.
	 */
	private void updateLayoutParams() {
		this.initialize();
		Rect scaledRect = this.getFrameRectAt(this.zoomFactor);
		FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) this.contentView.getLayoutParams();
		params = this.layoutParamsFromRect(params, scaledRect);
		params.leftMargin = Math.round(this.clipOffset.x * this.zoomFactor);
		params.topMargin = Math.round(this.clipOffset.y * this.zoomFactor);
		this.contentView.setLayoutParams(params);
		if (this.renderer != null) {
			FrameLayout.LayoutParams rendererParams = this.copyLayoutParams(params,
					(FrameLayout.LayoutParams) this.renderer.getLayoutParams());
			this.renderer.setLayoutParams(rendererParams);
		}

	}

	/**
	 * The zoom is stored first because updateLayoutParams and getFrameRectAt read it. Text sizes
	 * are 14 times the zoom, for example 21 at zoom 1.5.
	 */
	@Override
	void setScale(float scale) {
		this.zoomFactor = scale;
		this.updateLayoutParams();
		Rect scaledRect = this.getFrameRectAt(this.zoomFactor);
		this.textPaint.setTextSize(this.zoomFactor * 14.0F);
		if (this.underlinePaint != null) {
			this.underlinePaint.setTextSize(this.zoomFactor * 14.0F);
		}

		int strokeWidth = Math.max(2, (int) (1.0F * this.zoomFactor + 0.5));
		this.strokePaint.setStrokeWidth((float) strokeWidth);
		this.innerRect.set(strokeWidth / 2, strokeWidth / 2, scaledRect.width() - strokeWidth / 2,
				scaledRect.height() - strokeWidth / 2);
	}

	/**
	 * Returns the field itself, so callers that change the rect change the view's frame.
	 */
	@Override
	public Rect getFrameRect() {
		return this.frameRect;
	}

	@Override
	public Rect getOriginalFrameRect() {
		return this.frameRect;
	}

	@Override
	public BrowserFrameView getParentFrame() {
		return this.parentFrame;
	}

	/**
	 * For a non-main parent, the copy shifts by the parent's absolute origin minus its scroll
	 * divided by its zoom. A parent at left 50 with scrollX 60 at zoom 2 shifts by 20. The result
	 * is then clipped to the parent's rect and emptied when they don't overlap.
	 */
	@Override
	public Rect getAbsoluteFrameRect() {
		Rect rect = new Rect(this.frameRect);
		Rect parentRect = this.parentFrame.getAbsoluteFrameRect();
		if (!this.parentFrame.isMainFrame) {
			rect.offset(parentRect.left - (int) ((float) this.parentFrame.getScrollX() / this.parentFrame.getZoomFactor()),
					parentRect.top - (int) ((float) this.parentFrame.getScrollY() / this.parentFrame.getZoomFactor()));
		}

		if (!rect.intersect(parentRect)) {
			rect.setEmpty();
		}

		return rect;
	}

	@Override
	public Rect getFrameRectAt(float scale) {
		return FrameRectUtils.scaleRect(this.frameRect, scale);
	}

	@Override
	public Rect getScaledFrameRect() {
		return FrameRectUtils.scaleRect(this.frameRect, this.zoomFactor);
	}

	@Override
	public boolean hasRenderer() {
		return this.renderer != null;
	}

	@Override
	public void setFrameRect2(Rect rect) {
		if (this.renderer != null) {
			this.renderer.setFrameRect(rect);
		}

	}

	@Override
	public long getObjectId() {
		return this.fetchObjectId();
	}

	@Override
	public void paintContent(Canvas canvas) {
		this.contentView.drawContent(canvas);
	}

	/**
	 * With a render layer, placement comes from offsetRectByLayer. Otherwise the scaled clip rect
	 * is shifted back by the parent's scaled extra scroll: a clip left of 40 at zoom 1.5 with a
	 * scroll offset of 10 gives a left margin of 50.
	 */
	@Override
	void initialize() {
		FrameLayout.LayoutParams params;
		if (this.isReady()) {
			Rect rect = this.offsetRectByLayer(this.clipRect, this.zoomFactor);
			params = layoutParamsFromRect((FrameLayout.LayoutParams) this.getLayoutParams(), rect);
		} else {
			Rect rect = FrameRectUtils.scaleRect(this.clipRect, this.zoomFactor);
			params = layoutParamsFromRect((FrameLayout.LayoutParams) this.getLayoutParams(), rect);
			Point scrollOffset = this.parentFrame.getScaledAdditionalScrollOffset();
			params.leftMargin += -scrollOffset.x;
			int topMargin = params.topMargin;
			params.topMargin = -scrollOffset.y + topMargin;
		}

		this.setLayoutParams(params);
	}

	@Override
	boolean isReady() {
		return this.useRenderLayer();
	}

	@Override
	long getRenderLayerID() {
		return this.fetchRenderLayerId();
	}

	@Override
	Point getPositionBasedOnRenderLayer() {
		return this.getRenderLayerPosition();
	}

	private boolean useRenderLayer() {
		return this.isrl();
	}

	private long fetchRenderLayerId() {
		return this.grrli();
	}

	private Point getRenderLayerPosition() {
		// The native string is turned into a Point by parsePoint.
		return parsePoint(this.gpborl());
	}

	private long fetchObjectId() {
		return this.goi();
	}

	/**
	 * The flag is set before the native call, so a repeated initPlugin does nothing until
	 * shutdownPlugin clears it.
	 */
	public static void initPlugin() {
		if (!pluginInitialized) {
			pluginInitialized = true;
			initNativePlugin();
		}
	}

	public static void shutdownPlugin() {
		if (pluginInitialized) {
			pluginInitialized = false;
			shutdownNativePlugin();
		}
	}

	@Override
	public int getZIndex() {
		return this.zIndex;
	}

	/**
	 * Passes all nine arguments to the native od and returns its result unchanged.
	 */
	public boolean drawBitmapRegion(Bitmap frame, int x, int y, int width, int height, int destX, int destY,
			int destWidth, int destHeight) {
		return this.od(frame, x, y, width, height, destX, destY, destWidth, destHeight);
	}

	public static void initNativePlugin() {
		pu();
	}

	public static void shutdownNativePlugin() {
		ru();
	}

	public boolean needsOverlay() {
		return this.it();
	}

	private native long goi();

	private native String gpborl();

	private native long grrli();

	private native boolean isrl();

	private native boolean it();

	public static native void pu();

	public static native void ru();

	public native boolean od(Bitmap frame, int x, int y, int width, int height, int destX, int destY,
			int destWidth, int destHeight);
}
