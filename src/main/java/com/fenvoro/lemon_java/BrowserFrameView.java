package com.fenvoro.lemon_java;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.HapticFeedbackConstants;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Scroller;
import android.widget.TextView;

import com.fenvoro.puffin.R;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;

import com.fenvoro.lemon_java.PuffinMediaPlayer.PlayerView;

import unnamed.PluginCanvasView;
import unnamed.CopySelectionListener;
import unnamed.ZoomAppliedRunnable;
import unnamed.AutoScrollRunnable;
import unnamed.SearchSelectionListener;
import unnamed.TheaterRefreshRunnable;
import unnamed.TheaterLayoutRunnable;
import unnamed.CaretBlinkRunnable;
import unnamed.ZoomEndRunnable;
import unnamed.ZoomSettleRunnable;
import unnamed.ZoomStepRunnable;
import unnamed.ZoomStartRunnable;
import unnamed.ScrollResult;
import unnamed.FrameTransform;
import unnamed.LayoutUpdateQueue;
import unnamed.FrameRectUtils;
import unnamed.HtmlViewParent;
import unnamed.HtmlViewUtils;
import unnamed.ControlGroup;
import unnamed.ViewArea;
import unnamed.StringRes;
import unnamed.StyleableRes;
import unnamed.TileRenderer;
import unnamed.TileRendererClient;
import unnamed.DialogBuilder;

/**
 * As an HTMLView the frame can itself sit inside a BrowserFrameContainerView of a parent frame; as
 * a TileRendererClient it receives drawCachedTile, drawTileBitmap and invalidateTile from its own
 * tileRenderer.
 */
public class BrowserFrameView
extends HTMLView
implements HtmlViewParent, TileRendererClient {

	/**
	 * Handle passed in at construction and returned by getNativeClass;
	 * willDeleteBrowserFrameNativeCallback sets it to 0 before anything else is released.
	 */
	private int mNativeClass;

	//Used in findHitNode() to store node info
	int mHitNodeBoundingBoxX;
	int mHitNodeBoundingBoxY;
	int mHitNodeBoundingBoxWidth;
	int mHitNodeBoundingBoxHeight;
	long mHitNodeId;
	/**
	 * Nothing in this class writes it; onPointerDown copies it into ScrollResult.handled right
	 * after an optional hitTestNode call.
	 */
	public boolean mWillResponseTouchEvent;

	private Context context;
	/**
	 * Set by setParent. getParentFrame returns null whenever it is set, so holding it marks the
	 * root frame, and other frames reach the PuffinView through getParentPuffinView.
	 */
	public PuffinView puffinView;
	/**
	 * Exists only between enterTheaterMode and exitTheaterMode; updateTheaterMode uses it without
	 * a check because it returns early unless theaterView is set.
	 */
	private TheaterBackgroundView theaterBackground;
	/**
	 * Set by setParent; restoreSavedViewport, onPointerMove, onPointerUp, stopFling and
	 * findHitNode use it without a null check, so the frame needs a container before scrolling or
	 * input reaches it.
	 */
	private BrowserFrameContainerView containerView;
	private BrowserFrameViewWidget widget;
	/**
	 * A plain black ImageView that is a child only while the caret is shown and is removed again
	 * in onHideCaretNativeCallback.
	 */
	private ImageView caretView;

	protected boolean isMainFrame;
	/**
	 * Content size in unscaled content units; the widget layout, scroll range and maximum scroll
	 * all multiply it by animationZoomFactor.
	 */
	private int contentWidth = 0;
	private int contentHeight = 0;
	/**
	 * Saved server viewport; null when none is saved.
	 */
	private Rect serverViewport;
	/**
	 * The tool bar height when the server viewport was last set.
	 */
	private int serverToolBarHeight;
	/**
	 * Viewport waiting to be sent to the native side.
	 */
	private Rect pendingViewport;
	/**
	 * The content size first reported by the server, used by zoom-to-fit.
	 */
	private int serverContentWidth;
	private int serverContentHeight;

	/**
	 * Created on the constructing thread, so every posted caret, zoom, theater and auto-scroll
	 * runnable runs on that thread's looper.
	 */
	private Handler handler = new Handler();

	private boolean caretVisible = false;
	/**
	 * Caret bounds in pixels at the scale in effect when the caret was shown or last saved by
	 * layoutCaret, which rescales it by the ratio between animated and committed zoom.
	 */
	private Rect caretRect = new Rect();

	/**
	 * Only read in this class, so it stays true and a TileRenderer is created whenever the frame
	 * is on screen.
	 */
	private boolean tilingEnabled = true;
	/**
	 * Set by beginPinch and startZoomAnimation and cleared by onNeedFlushContentNativeCallback;
	 * while it is true zoom-to-fit can still zoom in but never out.
	 */
	public boolean contentDirty;
	/**
	 * Last snapped zoom for which animateZoomTo asked the tile renderer to prerender, so one level
	 * is not prerendered twice during a gesture.
	 */
	private float lastTileZoomFactor = 1.0f;
	/**
	 * True while a zoom is applied or gestured; it keeps updateLayoutParams,
	 * onSetFrameRectNativeCallback and setParent from pushing interim sizes and viewports into the
	 * tile renderer, ends flings in computeScroll and skips background resets in onScrollChanged.
	 */
	private boolean zooming = false;
	/**
	 * Set by onPointerUp when a fling starts and cleared by computeScroll once the scroller has
	 * finished; while set, onScrollFinished leaves the pending viewport for computeScroll to send.
	 */
	private boolean scrolling = false;
	/**
	 * While false, postInvalidateLTRBNativeCallback only unions rects into dirtyRect;
	 * onScrollStarted sets it and replays that rect, onScrollStopped clears it.
	 */
	private boolean onScreen = false;
	/**
	 * Committed scale in pixels per content unit; starts at PuffinView.density and changes only
	 * when a zoom is committed in finishZoomGesture, setScale or applyZoomAndViewport.
	 */
	public float zoomFactor = 1.0f;
	/**
	 * Scale used right now for layout, scrolling and drawing; it runs ahead of zoomFactor during a
	 * gesture and equals it again once the zoom is committed, so animationZoomFactor / zoomFactor
	 * is the interim ratio applied to caret and selection icons.
	 */
	public float animationZoomFactor = 1.0f;
	/**
	 * Frame bounds in the parent's content units as last given by onSetFrameRectNativeCallback;
	 * frameRect is the same rect shifted by the transform translation, and getFrameRect picks
	 * between the two by API level.
	 */
	private Rect originalFrameRect;
	private Rect frameRect;

	/**
	 * targetZoomFactor, startZoomFactor, zoomStartTime and zoomStep describe the animation begun
	 * by startZoomAnimation; animateZoom compares against target and start to detect the end, and
	 * the static getters expose start time and step.
	 */
	private float targetZoomFactor;
	private float startZoomFactor;
	private long zoomStartTime;
	private float zoomStep;
	/**
	 * Most recently posted zoom runnable, kept so startZoomAnimation can remove it before starting
	 * a new animation; animateZoom sets it to null on the final step.
	 */
	private Runnable pendingZoomRunnable;
	/**
	 * In unscaled content units, since animateZoom and animateZoomTo multiply it by the zoom; an
	 * empty rect means no horizontal constraint is applied while zooming.
	 */
	private Rect zoomAnchorRect = new Rect();
	/**
	 * Base positions of the two selection icons in pixels; layoutSelectionIcons scales them by the
	 * zoom ratio and writes the result back only when asked to.
	 */
	private Point selectionStartPoint = new Point();
	private Point selectionEndPoint = new Point();
	private SelectionIconView startSelectionIcon;
	private SelectionIconView endSelectionIcon;
	private int selectionIconWidth;
	private int selectionIconHeight;
	private View selectionMenuView;
	private TextView copyButton;
	private TextView searchButton;
	private int selectionMenuWidth;
	private int selectionMenuHeight;
	/**
	 * Null until the first onDidSetTransformNativeCallback; only its translation is applied to
	 * frameRect in this class.
	 */
	private FrameTransform transform = null;

	private Scroller scroller;
	/**
	 * Set by startFling to whether the last long vertical fling had a positive vy; stepAutoScroll
	 * then moves scrollY toward 0, otherwise toward the maximum, and only the first case expands
	 * the toolbar at the end.
	 */
	private boolean scrollDown = true;
	private boolean autoScrolling = false;
	/**
	 * Counts steps of the current auto scroll; after ten steps the step size jumps from 500 to
	 * 40000 pixels so the end is reached on the next step.
	 */
	private int autoScrollStep = 0;

	/**
	 * Starts at -1 so the first onSetZIndexNativeCallback with any real value counts as a change
	 * and reattaches the container.
	 */
	private int zIndex = -1;

	private TileRenderer tileRenderer;

	/**
	 * Child frame that accepted the current drag; later moves go to it first until it reports it
	 * can scroll in neither axis or onScrollFinished clears it.
	 */
	private BrowserFrameView activeChildFrame = null;
	private boolean scrollInProgress = false;

	/**
	 * Non-null exactly while theater mode is active, which is what isTheaterMode tests.
	 */
	private HTMLView theaterView = null;
	/**
	 * Scaled viewport and zoomFactor captured on entering theater mode; exitTheaterMode restores
	 * them, raising the zoom to the current minimum if needed.
	 */
	private Rect savedTheaterViewport = new Rect();
	/**
	 * The target view's absolute rect in main-frame content units; theaterRect is that rect at the
	 * theater zoom, relative to the visible area, and is what isTheaterHit tests.
	 */
	private Rect theaterTargetRect = new Rect();
	private Rect theaterRect = new Rect();
	private float savedZoomFactor;
	private Rect clipBounds;
	/**
	 * Union of invalidations received while off screen, kept in the coordinates they arrived in;
	 * the additional offset and scaling are applied only when onScrollStarted replays it.
	 */
	private Rect dirtyRect = new Rect();
	private Rect spareRect = new Rect();

	/**
	 * Offset added to child positions and to the coordinates passed to the
	 * native side.
	 */
	Point additionalScrollOffset = new Point(0, 0);
	/**
	 * pivotX and pivotY are the content-unit point under the gesture center and pivotOffsetX and
	 * pivotOffsetY its position in view pixels; computeViewportRect keeps that point under the
	 * same pixel at any zoom.
	 */
	private int pivotX;
	private int pivotY;
	/**
	 * Scroll position in pixels at the new zoom computed for the current zoom step;
	 * finishZoomGesture and setScale divide it by animationZoomFactor to build the viewport they
	 * send.
	 */
	private int scrollAnchorX;
	private int scrollAnchorY;
	private int pivotOffsetX;
	private int pivotOffsetY;
	/**
	 * Posted one second after the caret is shown and removed when the caret is hidden, so a hidden
	 * caret leaves no pending runnable behind.
	 */
	private Runnable hideCaretRunnable = new CaretBlinkRunnable(this);
	private Point anchorPoint = new Point();
	/**
	 * Lets postInvalidate show its error dialog at most once per view.
	 */
	boolean errorReported = false;

	/**
	 * The static methods below hand private state and private steps to code outside this class,
	 * such as the runnables and listeners created with this view.
	 */
	public static TheaterBackgroundView getTheaterBackground(BrowserFrameView view) {
		return view.theaterBackground;
	}

	/**
	 * Performs one zoom step toward the given zoom; animateZoom itself posts the next step or the
	 * end runnables.
	 */
	public static void stepZoomAnimation(BrowserFrameView view, float zoom) {
		view.animateZoom(zoom);
	}

	public static ImageView getCaretView(BrowserFrameView view) {
		return view.caretView;
	}

	/**
	 * Posts the hide-caret runnable again, one second from now.
	 */
	public static void postCaretBlink(BrowserFrameView view) {
		view.postHideCaret();
	}

	public static BrowserFrameContainerView getContainerView(BrowserFrameView view) {
		return view.containerView;
	}

	public static long getZoomStartTime(BrowserFrameView view) {
		return view.zoomStartTime;
	}

	public static float getZoomStep(BrowserFrameView view) {
		return view.zoomStep;
	}

	/**
	 * One auto-scroll step; stepAutoScroll posts the following one itself while autoScrolling
	 * stays true.
	 */
	public static void runAutoScrollStep(BrowserFrameView view) {
		view.stepAutoScroll();
	}

	/**
	 * Builds the viewport from the current scroll and sends it at once, together with any pending
	 * child viewports.
	 */
	public static void sendCurrentViewport(BrowserFrameView view) {
		view.updateViewportAfterScroll();
	}

	/**
	 * Frame bounds and content size are in unscaled content units, and isOnScreen decides whether
	 * a tile renderer is created now or later in onScrollStarted. Scale, content size, widget,
	 * caret and selection views are all set up before zoom-to-fit runs, because zoom-to-fit may
	 * rescale the whole frame through setScale, which touches them.
	 */
	public BrowserFrameView(
			Context context,
			int left,
			int top,
			int right,
			int bottom,
			int contentWidth,
			int contentHeight,
			int nativeClass,
			boolean isMainFrame,
			boolean isOnScreen,
			boolean mIsTransparent) {
		super(context);
		this.context = context;
		setWillNotDraw(false);
		setFocusable(true);
		setFocusableInTouchMode(true);
		setClickable(true);
		setLongClickable(true);
		setHorizontalScrollBarEnabled(true);
		setVerticalScrollBarEnabled(true);
		setBackgroundColor(Color.TRANSPARENT);
		mNativeClass = nativeClass;
		this.isMainFrame = isMainFrame;
		originalFrameRect = new Rect(left, top, right, bottom);
		frameRect = new Rect(originalFrameRect);
		// All three scales start at the density, so one content unit maps to PuffinView.density
		// pixels until a zoom is applied.
		animationZoomFactor = zoomFactor = lastTileZoomFactor = PuffinView.density;
		this.contentWidth = contentWidth;
		this.contentHeight = contentHeight;
		onScreen = isOnScreen;

		// Only non-main frames get a renderer overlay from this call; for the main frame renderer
		// is left untouched.
		if(mIsTransparent)
			onSetTransparentNativeCallback(mIsTransparent);

		widget = BrowserFrameViewWidget.create(context, this);
		// The widget child is sized to the scaled content; adding 0.5 before the cast rounds to
		// the nearest pixel, so 980 units at 1.5 give 1470.
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
				(int) (this.contentWidth * zoomFactor + 0.5),
				(int) (this.contentHeight * zoomFactor + 0.5));
		params.leftMargin = 0;
		params.topMargin = 0;
		params.gravity = Gravity.TOP;
		addView(widget, params);

		caretView = new ImageView(context);
		caretView.setBackgroundColor(Color.BLACK);

		scroller = new Scroller(context);

		startSelectionIcon = new SelectionIconView(context, this);
		startSelectionIcon.setImageResource(R.drawable.text_select);

		endSelectionIcon = new SelectionIconView(context, this);
		endSelectionIcon.setImageResource(R.drawable.text_select);

		selectionIconWidth = (int)context.getResources().getDimension(R.dimen.selection_icon_width);
		selectionIconHeight = (int)context.getResources().getDimension(R.dimen.selection_icon_height);

		selectionMenuWidth = (int)context.getResources().getDimension(R.dimen.selection_menu_width);
		selectionMenuHeight = (int)context.getResources().getDimension(R.dimen.selection_menu_height);

		// Inflated without a parent; showSelectionMenu adds it later with explicit layout params.
		selectionMenuView = LayoutInflater.from(getContext()).inflate(R.layout.selection_menu, null);
		copyButton = (TextView)selectionMenuView.findViewById(R.id.selection_menu_copy);
		copyButton.setOnClickListener(new CopySelectionListener(this));

		searchButton = (TextView)selectionMenuView.findViewById(R.id.selection_menu_search);
		searchButton.setOnClickListener(new SearchSelectionListener(this));

		// During construction puffinView and containerView are still null, so a successful
		// zoom-to-fit rescales through this.setScale, which already sends a viewport; only when
		// the zoom is left alone does the main frame send a viewport covering its frame at the
		// origin.
		if (!onSetContentSizeNativeCallback_ZoomToFit(contentWidth, contentHeight)) {
			if (isMainFrame) {
				setViewport(
						new Rect(0, 0, getFrameRect().width(), getFrameRect().height()));
			}
		}

		// Frames created off screen have no tile renderer until onScrollStarted, and until then
		// their invalidations collect in dirtyRect or go to postInvalidate.
		if (tilingEnabled && onScreen) {
			tileRenderer = new TileRenderer(
					this, isMainFrame, zoomFactor, false, false);
			Rect viewport = getScaledViewport();
			tileRenderer.setContentSize(contentWidth, contentHeight);
			tileRenderer.setViewport(viewport, animationZoomFactor);
		}
		// A view created in code still needs initializeScrollbars with the styled attributes
		// before the scrollbar methods work; the TypedArray is recycled right after.
		TypedArray a = context.obtainStyledAttributes(StyleableRes.View);
		initializeScrollbars(a);
		a.recycle();
	}

	/**
	 * Picks BrowserFrameViewHoneyComb when LemonUtilities.apiLevelBeyond12 is true and the base
	 * class otherwise, passing the same arguments to either.
	 */
	public static BrowserFrameView createNativeCallback(
			Context context,
			int left,
			int top,
			int right,
			int bottom,
			int contentWidth,
			int contentHeight,
			int nativeClass,
			boolean isMainFrame,
			boolean isOnScreen, 
			boolean mIsTransparent) {

		if (LemonUtilities.apiLevelBeyond12()) {
			return new BrowserFrameViewHoneyComb(
					context, left, top, right, bottom,
					contentWidth, contentHeight, nativeClass, isMainFrame, isOnScreen, mIsTransparent);
		} else {
			return new BrowserFrameView(
					context, left, top, right, bottom,
					contentWidth, contentHeight, nativeClass, isMainFrame, isOnScreen, mIsTransparent);
		}
	}

	protected FrameTransform getTransform() {
		return transform;
	}

	boolean isMainFrameView() {
		return isMainFrame;
	}

	/**
	 * Child frames send first, then this frame; pendingViewport is cleared after sending, so a
	 * second call with no scroll in between sends nothing.
	 */
	private void restoreSavedViewport() {
		for (BrowserFrameView tempFrame : (List<BrowserFrameView>) containerView.getChildFrameViews()) {
			tempFrame.restoreSavedViewport();
		}
		if (pendingViewport != null) {
			setViewport(pendingViewport);
			pendingViewport = null;
		}
	}

	/**
	 * A copy is stored so later changes to the caller's Rect do not alter what is sent.
	 */
	private void saveViewport(Rect viewport) {
		pendingViewport = new Rect(viewport);
	}

	public void addChildView(HTMLView view) {
		attachChildView(view, true);
	}

	public void removeChildView(HTMLView view) {
		// A ready view lives in a render layer and may also be in the container's orphan list, so
		// it is removed from both; a view that is not ready was adopted as a direct child of this
		// frame.
		if (view.isReady()) {
			long renderLayerID = view.getRenderLayerID();
			Log.e("lemon_java", "renderLayerID=" + renderLayerID);
			RenderLayerView renderLayer = containerView.findRenderLayerView(renderLayerID);
			containerView.removeOrphanChildView(view);
			if (renderLayer != null) {
				renderLayer.removeView(view);
			}
		} else {
			removeView(view);
		}
	}

	/**
	 * @param initialize Set to true if the view needs to be initialized.
	 */
	private void attachChildView(HTMLView childView, boolean initialize) {
		// A ready view goes into the render layer with its id and that layer is queued for layout;
		// with no such layer yet it is parked as an orphan on the container and the method returns
		// before reordering and initialize. A view that is not ready becomes a direct child of
		// this frame, which is queued instead.
		if (childView.isReady()) {
			long renderLayerId = childView.getRenderLayerID();
			RenderLayerView rl = containerView.findRenderLayerView(renderLayerId);
			if (rl == null) {
				if (childView instanceof BrowserFrameContainerView) {
					containerView.addOrphanChildView(childView);
					return;
				} else {
					containerView.addOrphanChildView(childView);
					return;
				}
			} else {
				rl.addHtmlView(childView);
				LayoutUpdateQueue.getInstance().schedule(rl);
			}
		} else {
			adoptChildView(childView);
			LayoutUpdateQueue.getInstance().schedule(this);
		}

		// After any add, the selection icons, menu and theater background are raised again so they
		// stay above the new child.
		bringSelectionIconsToFront();
		if (theaterBackground != null) {
			theaterBackground.bringToFront();
		}

		if (initialize) {
			childView.initialize();
		}
	}

	/**
	 * Only direct children are returned, in child order; containers held inside render layers are
	 * not included.
	 */
	List getChildFrameContainerViews() {
		List views = new ArrayList();
		for (int i = 0; i < getChildCount(); ++i) {
			View child = getChildAt(i);
			if (child instanceof BrowserFrameContainerView) {
				views.add(child);
			}
		}
		return views;
	}

	/**
	 * Attaches the view unless it is a player view while a player is active.
	 */
	void attachChildViewWithoutAnimation(HTMLView view) {
		// While a player is active a PlayerView is left where it is; every other view is attached
		// without initialize.
		if (view instanceof PuffinMediaPlayer.PlayerView
				&& PuffinMediaPlayer.activePlayer != null) {
			return;
		}
		attachChildView(view, false);
	}

	protected void onChildFrameViewCreatedNativeCallback(BrowserFrameView pChild) {
		// Wrap the child frame in its own container.
		BrowserFrameContainerView pChildContainerView
		= new BrowserFrameContainerView(pChild.getContext(), pChild);
		pChildContainerView.attachToParent(null, containerView);

		// A child created at the default scale needs no rescale; otherwise it takes this frame's
		// committed zoom before its scaled frame rect is read for the layout params below.
		if (zoomFactor != PuffinView.density) {
			pChild.setScale(zoomFactor);
		}
		addChildView(pChildContainerView);
		// The child is laid out at its scaled size at the origin of its own container, which
		// carries its position.
		Rect childFrameRect = pChild.getScaledFrameRect();
		FrameLayout.LayoutParams layoutParams = 
			new FrameLayout.LayoutParams(childFrameRect.width(), childFrameRect.height());
		layoutParams.topMargin = 0;
		layoutParams.leftMargin = 0;
		layoutParams.gravity = Gravity.TOP;
		pChildContainerView.addView(pChild, layoutParams);

		// Reset background after the child frame is attached
		if (containerView != null) {
			containerView.resetBackgroundViews();
		}
	}

	/**
	 * Re-adds this frame's container under the given parent without initialize; a missing
	 * container is a hard Error rather than a silent skip.
	 */
	protected void onReattachParentFrameNativeCallback(BrowserFrameView parent) {
		if (containerView == null) {
			throw new Error("mParentContainerView is null");
		}
		parent.attachChildViewWithoutAnimation(containerView);
	}

	/**
	 * The content size times zoomFactor covers the whole scaled content; without a tile renderer
	 * the view is simply invalidated whole.
	 */
	public void postInvalidateAllNativeCallback() {
		if (tileRenderer != null) {
			tileRenderer.invalidate(
					0, 0,
					(int)(contentWidth * zoomFactor + 0.5),
					(int)(contentHeight * zoomFactor + 0.5),
					true);
		} else {
			postInvalidate();
		}
	}

	protected void postInvalidateLTRBNativeCallback(int left, int top, int right, int bottom) {
		// Off screen the rect is stored unshifted and unscaled, because onScrollStarted replays it
		// through this same method, which then applies both.
		if (!onScreen) {
			dirtyRect.union(left, top, right, bottom);
			return;
		}

		// Incoming rects include additionalScrollOffset, which is removed before scaling; for
		// example offset (0,100), zoom 2 and rect (10,110,20,120) give the pixel rect
		// (20,20,40,40).
		left -= additionalScrollOffset.x;
		right -= additionalScrollOffset.x;
		top -= additionalScrollOffset.y;
		bottom -= additionalScrollOffset.y;

		Rect scaledRect = new Rect(
				(int)(left * zoomFactor + 0.5),
				(int)(top * zoomFactor + 0.5),
				(int)(right * zoomFactor + 0.5),
				(int)(bottom * zoomFactor + 0.5));

		if (tileRenderer != null) {
			tileRenderer.invalidate(
					scaledRect.left,
					scaledRect.top,
					scaledRect.right,
					scaledRect.bottom,
					true);
		} else {
			postInvalidate(scaledRect.left, scaledRect.top,
					scaledRect.right, scaledRect.bottom);
		}

		// The container's background views are invalidated with the same scaled rect so they
		// repaint together with the content.
		if (containerView != null) {
			containerView.invalidateBackgroundViews(scaledRect);
		}
	}

	/**
	 * Passes the clip and the old rate factor to every HTML child, in child order.
	 */
	@Override
	public void updateFrame(Rect clipRect, float oldAnimationRateFactor) {
		HtmlViewUtils.updateFrames(getChildHTMLViews(false), clipRect, oldAnimationRateFactor);
	}

	/**
	 * Overview mode counts as on when the preference has never been written.
	 */
	private boolean isOverviewModeEnabled() {
		SharedPreferences sharedPref = PreferenceManager
				.getDefaultSharedPreferences(getContext());
		return sharedPref.getBoolean("overview_mode", true);
	}

	// Zooms the main frame to fit the content width. Returns true if the zoom changed.
	private boolean onSetContentSizeNativeCallback_ZoomToFit(int contentWidth, int contentHeight) {
		// Only the main frame fits to width, and never while theater mode owns the zoom.
		if (!isMainFrame || isTheaterMode()) {
			return false;
		}
		int contentWidth_zoomToFit;

		// The first width reported after a flush is preferred over the width given, so later size
		// reports fit against that first width.
		contentWidth_zoomToFit = serverContentWidth == 0
				? contentWidth : serverContentWidth;

		Display display = 
				((WindowManager)getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();

		// The display width in content units is raised to at least 1024 and is the widest width
		// fitted; a 1080-pixel display at density 3 gives 360, raised to 1024, so a 1280-wide page
		// is fitted as if 1024 wide.
		int minAllowedContentWidth = (int)(display.getWidth() / PuffinView.density);
		if (minAllowedContentWidth <= 1024)
			minAllowedContentWidth = 1024;

		if (contentWidth_zoomToFit >= minAllowedContentWidth)
			contentWidth_zoomToFit = minAllowedContentWidth;

		// A zero width would divide by zero below, so it means there is nothing to fit.
		if(contentWidth_zoomToFit == 0) {
			return false;
		}

		Rect frameRect = getScaledFrameRect();

		// The fit scale is frame pixels per content unit; with a 1080-pixel frame and 1024 units
		// it is about 1.055.
		float scaleWidth = (float)frameRect.width()/(float)contentWidth_zoomToFit;
		float fitScaleFactor = scaleWidth;
		// Use the page's initial zoom when it is larger than the fitting zoom.
		if (puffinView != null && puffinView.viewportInitialZoom > 0.0f
				&& puffinView.viewportInitialZoom >= scaleWidth) {
			// A page initial zoom at least as large as the fit scale takes over, and if it is
			// already in effect nothing changes.
			if (puffinView.viewportInitialZoom == zoomFactor) {
				return false;
			}
			fitScaleFactor = puffinView.viewportInitialZoom;
		}
		// Since && binds tighter than ||, the zoom changes either when overview mode is on, the
		// scale differs and the content is not dirty, or whenever the current zoom is below the
		// fit scale.
		if (!(isOverviewModeEnabled() && zoomFactor != fitScaleFactor
				&& !contentDirty || zoomFactor < fitScaleFactor)) {
			return false;
		}

		if (puffinView != null) {
			puffinView.setZoomFator(fitScaleFactor);
		}

		// Scaling through the container rescales this frame and its children together; before a
		// container is attached only this frame is scaled.
		if (containerView != null) {
			containerView.setScale(fitScaleFactor);
		} else {
			this.setScale(fitScaleFactor);
		}

		return true;
	}

	protected void onSetContentSizeNativeCallback(int contentWidth, int contentHeight) {
		// With the bar visible every size report refits; otherwise only the first report after a
		// flush is recorded, and it refits only when it differs from the width known so far.
		if (puffinView != null && puffinView.isBarVisible()) {
			onSetContentSizeNativeCallback_ZoomToFit(contentWidth, contentHeight);
		} else if (serverContentWidth == 0) {
			serverContentWidth = contentWidth;
			serverContentHeight = contentHeight;
			if (serverContentWidth != this.contentWidth) {
				// Redo zoom-to-fit when the first reported width differs
				onSetContentSizeNativeCallback_ZoomToFit(contentWidth, contentHeight);
			}
		}

		// The size is stored after zoom-to-fit has run, and the widget is resized to it at the
		// current animated scale.
		this.contentWidth = contentWidth;
		this.contentHeight = contentHeight;

		updateLayoutParams();

		// Adjust the scroll offset if the scrollable area shrinks.
		boolean scrollChanged = false;
		// If the content shrank under the current scroll, it scrolls back to the new maximum;
		// height 2000 at zoom 1.5 is 3000 pixels, a 1000-pixel frame gives a maximum of 2000, so
		// scrollY 2500 moves by -500.
		if (getScrollX() > getMaxScrollX() && getMaxScrollX() >= 0) {
			scrollBy(getMaxScrollX() - getScrollX(), 0);
			scrollChanged = true;
		}
		if (getScrollY() > getMaxScrollY() && getMaxScrollY() >= 0) {
			scrollBy(0, getMaxScrollY() - getScrollY());
			scrollChanged = true;
		}
		// A clamped scroll changes the visible area, so the new viewport is converted to content
		// units and sent at once instead of waiting for a scroll to finish.
		if (scrollChanged) {
			Rect frameRect = getScaledFrameRect();
			int scrollX = getScrollX();
			int scrollY = getScrollY();
			Rect viewport = new Rect(scrollX, scrollY,
					frameRect.width() + scrollX, frameRect.height() + scrollY);
			setViewport(FrameRectUtils.scale(viewport, 1.0f / animationZoomFactor));
		}
	}

	/**
	 * The widget is sized to the content at animationZoomFactor so it tracks a running zoom, while
	 * the tile renderer keeps the unscaled size and is updated only when no zoom is running.
	 */
	private void updateLayoutParams() {
		int scaledContentWidth = (int)(contentWidth * animationZoomFactor + 0.5);
		int scaledContentHeight = (int)(contentHeight * animationZoomFactor + 0.5);
		if (tileRenderer != null && !zooming) {
			tileRenderer.setContentSize(contentWidth, contentHeight);
		}
		FrameLayout.LayoutParams contentLayoutParams = new FrameLayout.LayoutParams(
				scaledContentWidth, scaledContentHeight);
		contentLayoutParams.leftMargin = 0;
		contentLayoutParams.topMargin = 0;
		contentLayoutParams.gravity = Gravity.TOP;
		widget.setLayoutParams(contentLayoutParams);
		requestLayout();
	}

	public void onSetFrameRectNativeCallback(
			int left,
			int top,
			int right,
			int bottom) {

		// The rect arrives in the parent's content units; frameRect is rebuilt from it with the
		// current transform translation so both rects stay consistent.
		originalFrameRect.set(left, top, right, bottom);
		frameRect.set(originalFrameRect);
		if (transform != null) {
			frameRect.offset((int)transform.translateX, (int)transform.translateY);
		}
		// The main frame only updates its render layers; a child frame refreshes its tile
		// viewport, reinitializes its container and resizes itself.
		if (isMainFrame) {
			containerView.updateRenderLayers();
		} else {
			if (tileRenderer != null && !zooming) {
				Rect viewport = getScaledViewport();
				tileRenderer.setViewport(viewport, animationZoomFactor);
			}
			if (containerView != null) {
				containerView.initialize();
			}
			// The child is laid out at its scaled size with its origin moved to 0,0, since its
			// container carries the position.
			Rect frameRect = getScaledFrameRect();
			frameRect.offset(-frameRect.left, -frameRect.top);
			setFrameRect(frameRect);
		}
	}

	void setFrameRect(Rect frameRect) {
		// Takes the current layout params and replaces size and margins from frameRect, keeping
		// the frame pinned to the top.
		FrameLayout.LayoutParams layoutParams = layoutParamsFromRect((FrameLayout.LayoutParams) getLayoutParams(), frameRect);
		layoutParams.gravity = Gravity.TOP;
		setLayoutParams(layoutParams);
		requestLayout();

		// The renderer overlay, if any, is clipped to the new visible area at the committed zoom.
		if (renderer != null) {
			renderer.applyClip(getScaledViewport(), zoomFactor);
		}

		// If the main frame's theater target sits inside this frame's container, a theater refresh
		// is posted so the theater layout follows the resized frame.
		PuffinView puffinView = getParentPuffinView();
		if (puffinView != null && puffinView.isFrameScrollable()
				&& isDescendantOfContainer(
						(View) puffinView.mainFrameContainer.getBrowserFrameView().theaterView)) {
			handler.post(new TheaterRefreshRunnable(this));
		}
	}

	private boolean isDescendantOfContainer(View view) {
		ViewParent parent;
		// Walks up the parent chain until it meets containerView and returns false at a null or
		// non-View parent; the container itself counts as a descendant.
		while (view != containerView) {
			parent = view.getParent();
			if (parent == null || !(parent instanceof View)) {
				return false;
			}
			view = (View) parent; 
		}

		return true;
	}

	public void onSetScrollPosNativeCallback(int left, int top) {

		// Position updates are dropped in theater mode and while the keyboard is visible, so they
		// cannot move the zoomed target or the focused field.
		if (isTheaterMode() || 
				(puffinView != null && puffinView.isKeyboardVisibleNow()))
			return;
		scrollToClamped(left, top);
		return;
	}

	private void scrollToClamped(int left, int top) {
		// The maximum scroll is converted to content units and floored at 0, then the position is
		// clamped; a 2000-pixel maximum at zoom 2 is 1000 units, so left 1200 becomes 1000 and
		// scrolls to pixel 2000.
		int tMaxScrollX = (int) (getMaxScrollX() / animationZoomFactor + 0.5);
		int tMaxScrollY = (int) (getMaxScrollY() / animationZoomFactor + 0.5);
		if (tMaxScrollX < 0) {
			tMaxScrollX = 0;
		}
		if (tMaxScrollY < 0) {
			tMaxScrollY = 0;
		}
		if (left > tMaxScrollX) {
			left = tMaxScrollX;
		} else if (left < 0) {
			left = 0;
		}
		if (top > tMaxScrollY) {
			top = tMaxScrollY;
		} else if (top < 0) {
			top = 0;
		}

		scrollTo((int)(left * animationZoomFactor + 0.5), (int)(top * animationZoomFactor + 0.5));
		// The area scrolled to is invalidated with the clamped content-unit position through the
		// same path as other invalidations.
		postInvalidateLTRBNativeCallback(
				left, top,
				left + getWidth(),
				top + getHeight());
	}

	protected void willDeleteBrowserFrameNativeCallback() {
		// The handle is zeroed first; both renderers are then released and dropped so later
		// invalidations fall back to plain view calls.
		mNativeClass = 0;
		if (renderer != null) {
			renderer.release();
			removeView(renderer);
			renderer = null;
		}

		if (tileRenderer != null) {
			tileRenderer.release();
			tileRenderer = null;
		}
		if (containerView != null) {
			containerView.detachFrame();
		}

		// Plugins are told the frame is closing, walking children from the top.
		for (int i = getChildCount() - 1; i >= 0; --i) {
			View view = getChildAt(i);
			if (view instanceof PepperObjectView) {
				((PepperObjectView)view).willClose();
			}
		}

	}

	/**
	 * The widget carries the content, so it is hidden and shown together with this view.
	 */
	protected void onSetHiddenNativeCallback(boolean hidden) {
		if (hidden) {
			setVisibility(View.INVISIBLE);
			widget.setVisibility(View.INVISIBLE);
		} else {
			setVisibility(View.VISIBLE);
			widget.setVisibility(View.VISIBLE);
		}
	}

	protected void onShowCaretNativeCallback(int left, int top, int right, int bottom) {
		// The content-unit caret rect is scaled to pixels at animationZoomFactor by truncation,
		// not rounding.
		caretRect.set(
				(int) (left * animationZoomFactor),
				(int) (top * animationZoomFactor),
				(int) (right * animationZoomFactor),
				(int) (bottom * animationZoomFactor));

		// A caret view still attached is removed first, together with its pending hide runnable,
		// since addView rejects a view that already has a parent.
		if (caretView.getParent() != null) {
			onHideCaretNativeCallback();
		}
		FrameLayout.LayoutParams caretLayoutParams = new FrameLayout.LayoutParams(caretRect.width(), caretRect.height());
		caretLayoutParams.leftMargin = caretRect.left;
		caretLayoutParams.topMargin = caretRect.top;
		caretLayoutParams.gravity = Gravity.TOP;

		caretView.setVisibility(View.VISIBLE);
		addView(caretView, caretLayoutParams);
		// Hiding is scheduled one second out, and the flag is set before scrollToCaret, which
		// returns early without it.
		postHideCaret();
		caretVisible = true;
		scrollToCaret();
	}


	/**
	 * Scrolls until the text control is within the visible area.
	 * 
	 * @return The position of the control relative to the container, or
	 *         null if the control is not found.
	 */
	public Point scrollToControl(TextControl textControl) {
		// When the control belongs to another frame, child frames are searched depth first and the
		// first non-null position wins; that position is already in this frame's pixels, since
		// each child adds its own frame origin.
		Rect frameRect = getScaledFrameRect();
		if (textControl.getParentFrame() != this) {
			Point result = null;
			for (BrowserFrameView tempFrame : (List<BrowserFrameView>) containerView.getChildFrameViews()) {
				result = tempFrame.scrollToControl(textControl);
				if (result != null) {
					break;
				}
			}
			if (result != null) {
				// The target puts the control a third of the width from the left and a quarter of
				// the height from the top, clamped to the scroll range; a control at x 900 in a
				// 600-pixel-wide frame gives scrollX 700.
				int targetScrollX = result.x - getWidth() / 3;
				int targetScrollY = result.y - this.getHeight() / 4;
				scrollTo(Math.max(0, Math.min(targetScrollX, computeHorizontalScrollRange() - frameRect.width())),
						Math.max(0, Math.min(targetScrollY, computeVerticalScrollRange() - frameRect.height())));
				// scrollTo has only stored a pending viewport; sending it here lets content for
				// the new area be produced.
				restoreSavedViewport();

				result.offset(frameRect.left, frameRect.top);
				return result;
			} else if (isMainFrame) {
				// When no frame holds the control, the main frame scrolls around the last touch
				// point instead and still returns null.
				Point touchPoint = getParentPuffinView().getLastTouchPoint();
				int targetScrollX = getScrollX() + touchPoint.x - getWidth() / 3;
				int targetScrollY = getScrollY() + touchPoint.y - this.getHeight() / 4;
				scrollTo(Math.max(0, Math.min(targetScrollX, computeHorizontalScrollRange() - frameRect.width())),
						Math.max(0, Math.min(targetScrollY, computeVerticalScrollRange() - frameRect.height())));
				restoreSavedViewport();
			}
		} else {
			Rect screenRect = getScaledViewport();
			Rect controlRect = textControl.getFrameRectAt(zoomFactor);
			// The control's own frame scrolls only when the control is not fully inside the
			// visible area.
			if (!screenRect.contains(controlRect)) {
				int targetScrollX = controlRect.left - getWidth() / 3;
				int targetScrollY = controlRect.top - this.getHeight() / 4;
				scrollTo(Math.max(0, Math.min(targetScrollX, computeHorizontalScrollRange() - frameRect.width())),
						Math.max(0, Math.min(targetScrollY, computeVerticalScrollRange() - frameRect.height())));
				restoreSavedViewport();
			}
			// Position relative to the parent: frame origin plus control offset minus the scroll
			// after any move.
			return new Point(
					frameRect.left + controlRect.left - getScrollX(),
					frameRect.top + controlRect.top - getScrollY());
		}
		return null;
	}

	private void scrollToCaret() {
		if (!caretVisible) {
			return;
		}
		Rect frameRect = getScaledFrameRect();

		Rect screenRect = getScaledViewport();
		// Nothing moves when the caret is fully visible; otherwise it uses the same third and
		// quarter placement as scrollToControl, without sending the viewport.
		if (screenRect.contains(caretRect)) {
			return;
		}

		int targetScrollX = caretRect.left - getWidth() / 3;
		int targetScrollY = caretRect.top - this.getHeight() / 4;
		scrollTo(Math.max(0, Math.min(targetScrollX, computeHorizontalScrollRange() - frameRect.width())),
				Math.max(0, Math.min(targetScrollY, computeVerticalScrollRange() - frameRect.height())));
	}

	protected void onHideCaretNativeCallback() {
		removeView(caretView);
		// Removing the runnable means a later show starts a fresh one-second timer.
		handler.removeCallbacks(hideCaretRunnable);
		caretVisible = false;
	}

	protected void onFrameScaledNativeCallback(float newscale, boolean drawnow) {
	}

	protected void onNeedFlushContentNativeCallback(){

		// Tiles are flushed at the committed zoom and contentDirty is cleared, which lets
		// zoom-to-fit zoom out again.
		if (tileRenderer != null) {
			tileRenderer.flush(zoomFactor);
		}
		contentDirty = false;

		// The server content size is only used by zoom-to-fit.
		serverContentWidth = serverContentHeight = 0;

	}

	/**
	 * Both find-in-page reports go to the root PuffinView, which must be reachable from this
	 * frame.
	 */
	protected void onReportFindInPageMatchCountNativeCallback(int count) {
		getParentPuffinView().getComPuffinView().reportFindMatchCount(count);
	}

	protected void onReportFindInPageSelectionNativeCallback(int ordinal_selected) {
		getParentPuffinView().getComPuffinView().reportFindSelection(ordinal_selected);
	}

	/**
	 * Keeps an autocomplete history in the app's private autoComplete.xml where each key maps to
	 * up to 20 newline-separated values, most recent first. formData holds one key=value pair per
	 * line, the key ending at the first '='. A load failure, such as the file not existing yet,
	 * starts from an empty set, and the file is rewritten only when some key changed.
	 */
	protected void onSaveFormDataNativeCallback(String formData) {
		boolean changed = false;
		Properties properties = new Properties();
		try (InputStream fileStream = getContext()
				.openFileInput("autoComplete.xml")) {
			properties.loadFromXML(fileStream);
		} catch (Exception e) {
		}
		String lines[] = formData.split("\n");
		for (int i = 0; i < lines.length; i++) {
			// Key is the first token till '='
			int separator = lines[i].indexOf('=');
			String key = lines[i].substring(0, separator);
			String value = lines[i].substring(separator + 1);
			String oldValue = properties.getProperty(key);
			// A key seen for the first time is stored with the single value.
			if (oldValue == null) {
				properties.setProperty(key, value);
				changed = true;
			} else {
				String oldTokens[] = oldValue.split("\n");
				// If value already exists, we need to move it to the top.
				int foundAt;
				// foundAt ends at the matching entry, or at oldTokens.length when the value is
				// new; 0 means it is already the most recent and nothing changes.
				for (foundAt = 0; foundAt < oldTokens.length; ++foundAt) {
					if (value.compareTo(oldTokens[foundAt]) == 0) {
						break;
					}
				}
				if (foundAt > 0) {
					int addedCount = 1;
					// The value goes first and the old entries follow, skipping the matched one;
					// old "b\na\nc" with value "a" gives "a\nb\nc". A new value pushes the oldest
					// entries past the 20-entry limit out.
					for (int j = 0; j < oldTokens.length; ++j) {
						if (j == foundAt) {
							continue;
						}
						value += "\n" + oldTokens[j];
						++addedCount;
						if (addedCount >= 20)
							break;
					}
					properties.setProperty(key, value);
					changed = true;
				}
			}
		}
		if (changed) {
			try {
				// MODE_PRIVATE replaces the file, so it holds the whole property set that was
				// loaded plus the changes.
				OutputStream fileStream = getContext()
						.openFileOutput("autoComplete.xml",
								Context.MODE_PRIVATE);
				properties.storeToXML(fileStream, "", "UTF-8");
				fileStream.close();
			} catch (Exception e) {
			}
		}
	}

	private void onSetTransparentNativeCallback(boolean isTransparent)
	{
		// Only child frames use the overlay; the first transparent call creates it at the scaled
		// frame size, and later calls only show it again.
		if(isTransparent && !isMainFrame)
		{
			if(renderer == null) {
				renderer =  new PluginCanvasView(getContext(), this, getObjectIdNative(), zoomFactor);

				Rect frameRect = getScaledFrameRect();
				FrameLayout.LayoutParams rendererParams  = new FrameLayout.LayoutParams(
						frameRect.width(), frameRect.height());
				rendererParams.leftMargin = 0;
				rendererParams.topMargin = 0;
				rendererParams.gravity = Gravity.TOP | Gravity.LEFT;
				addView(renderer, rendererParams);
			}
			else
				renderer.setVisibility(View.VISIBLE);
		}
		else if (renderer != null) {
			// A frame that is no longer transparent keeps its renderer but hides it with GONE.
			renderer.setVisibility(View.GONE);
		}
	}

	private void onSetZIndexNativeCallback(int zIndex) {
		// A changed z-index makes the parent frame reattach this frame's container, placing it
		// again among the parent's layers.
		if (this.zIndex != zIndex) {
			this.zIndex = zIndex;
			BrowserFrameView parent = getParentFrame();
			if (parent != null) {
				parent.attachChildViewWithoutAnimation(containerView);
			}
		}
	}

	private void onSetClipRectNativeCallback(float x, float y, float width, float height) {}

	/**
	 * Update the amount of scroll offset that will be added to all the child
	 * views.
	 *
	 */
	private void setAdditionalChildOffsetNativeCallback(int x, int y) {
		// When an offset axis returns to zero, the frame first scrolls to the old offset on that
		// axis so the visible content does not jump; the other axis keeps its current position
		// converted to content units.
		boolean needScrollToX = (additionalScrollOffset.x != 0 && x == 0);
		boolean needScrollToY = (additionalScrollOffset.y != 0 && y == 0);
		if (needScrollToX || needScrollToY) {
			int scrollX = needScrollToX ? additionalScrollOffset.x 
					: (int)(getScrollX() / zoomFactor + 0.5);
			int scrollY = needScrollToY ? additionalScrollOffset.y
					: (int)(getScrollY() / zoomFactor + 0.5);
			onSetScrollPosNativeCallback(scrollX, scrollY);
		}
		additionalScrollOffset.set(x, y);

		for (int i = 0; i < getChildCount(); ++i) {
			View view = getChildAt(i);
			if (view instanceof HTMLView) {
				FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) view.getLayoutParams();
				// Every HTML child is placed at its original position minus the new offset, scaled
				// by zoomFactor; left 300, offset 100 and zoom 2 give a left margin of 400.
				lp.leftMargin = (int)((((HTMLView)view).getOriginalFrameRect().left - additionalScrollOffset.x) * zoomFactor + 0.5);
				lp.topMargin = (int)((((HTMLView)view).getOriginalFrameRect().top - additionalScrollOffset.y) * zoomFactor + 0.5);
				view.setLayoutParams(lp);
			}
		}

		requestLayout();
	}

	private void renderElementNativeCallback(int handle, long objectId) {
		// Only non-container HTML children are checked, and only the first with the matching
		// object id is rendered.
		for (int i = 0; i < getChildCount(); ++i) {
			View childView = getChildAt(i);
			if (childView instanceof HTMLView
					&& !(childView instanceof BrowserFrameContainerView)) {
				HTMLView htmlView = (HTMLView)childView;
				if (htmlView.getObjectId() == objectId) {
					// The bitmap has the child's unscaled size, and the canvas is scaled by 1 /
					// zoomFactor so the child's pixel-sized painting fits it; a child with no
					// width or height is skipped.
					int width = (int) (childView.getWidth() / zoomFactor + 0.5f);
					int height = (int) (childView.getHeight() / zoomFactor + 0.5f);
					if (width > 0 && height > 0) {
						Bitmap bitmap = Bitmap.createBitmap(width, height,
								Bitmap.Config.ARGB_8888);
						Canvas canvas = new Canvas(bitmap);
						canvas.scale(1.0f / zoomFactor, 1.0f / zoomFactor);
						htmlView.paintContent(canvas);
						renderElementBitmap(bitmap, handle);
					}
					return;
				}
			}
		}
	}

	/**
	 * The string holds four space-separated integers, read as left, top, right and bottom.
	 */
	private void onDrawRenderLayerNativeCallback(long objectId, String inString) {
		Rect contentRect = parseRect(inString);
		containerView.updateRenderLayerRect(objectId, contentRect);
	}

	private void onSetServerViewportNativeCallback() {
		// The toolbar height at this moment is kept for getServerViewportHeightDifference; child
		// frames record 0.
		serverToolBarHeight = 
				(isMainFrame && puffinView != null)
				? puffinView.getToolBarVisibleHeight() : 0;
		if (containerView != null) {
			containerView.refreshRenderLayers();
		}
	}

	private void refreshContainer() {
		if (containerView != null) {
			containerView.updateTranslation();
		}
	}

	private void onDidSetTransformNativeCallback(
			double m11, double m21,
			double m12, double m22,
			double dx, double dy) {
		// The transform is created on first use; after that its values are replaced each time.
		if (transform == null) {
			transform = new FrameTransform(this);
		}
		FrameTransform.setValues(transform, (float)m11, (float)m22, (float)m12, (float)m21, (float)dx, (float)dy);
		// Only the translation reaches frameRect, truncated to whole units; the scale and skew
		// terms are stored in the transform but not applied here.
		frameRect.set(originalFrameRect);
		frameRect.offset((int)dx, (int)dy);
		refreshContainer();
	}

	int getServerViewportHeightDifference() {
		// Without a saved server viewport, the change in visible toolbar height since it was
		// recorded is converted to content units; 150 then 0 pixels at zoom 1.5 give 100.
		if (isMainFrame && puffinView != null && !hasServerViewport()) {
			int toolBarHeight = puffinView.getToolBarVisibleHeight();
			return Math.round((serverToolBarHeight - toolBarHeight) / animationZoomFactor);
		}
		return 0;
	}

	/**
	 * The start icon is attached exactly while a selection is shown.
	 */
	public boolean isSelectionShown() {
		return startSelectionIcon.getParent() != null;
	}

	/**
	 * Show two draggable circles indicating the selection start/end points
	 */
	public void showSelectionIcons(Point target) {
		// target arrives in pixels over the scaled content and is changed in place by half an
		// icon; the start icon goes 40 dp up and left of it and the end icon 40 dp down and right,
		// each clamped to the content. At density 2 the margin is 80 pixels.
		final int margin = (int)(40 * getResources().getDisplayMetrics().density);
		target.x -= selectionIconWidth / 2;
		target.y -= selectionIconHeight / 2;

		// right and bottom are the largest positions that still keep at least half an icon inside
		// the content.
		int right = (int)(contentWidth * animationZoomFactor) - selectionIconWidth / 2;
		int bottom = (int)(contentHeight * animationZoomFactor) - selectionIconHeight / 2;

		FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(selectionIconWidth, selectionIconHeight);
		int x = target.x - margin;
		int y = target.y - margin;
		if (x > right) {
			x = right;
		} else if (x < 0) {
			x = 0;
		}
		if (y > bottom) {
			y = bottom;
		} else if (y < 0) {
			y = 0;
		}
		layoutParams.leftMargin = x;
		layoutParams.topMargin = y;
		layoutParams.gravity = Gravity.TOP | Gravity.LEFT;

		// An icon already showing is moved and raised instead of added, since addView rejects a
		// view with a parent.
		if (startSelectionIcon.getParent() == null) {
			addView(startSelectionIcon, layoutParams);
		} else {
			startSelectionIcon.setLayoutParams(layoutParams);
			startSelectionIcon.bringToFront();
		}

		FrameLayout.LayoutParams endLayoutParams = new FrameLayout.LayoutParams(selectionIconWidth, selectionIconHeight);
		x = target.x + margin;
		y = target.y + margin;
		if (x > right) {
			x = right;
		} else if (x < 0) {
			x = 0;
		}
		if (y > bottom) {
			y = bottom;
		} else if (y < 0) {
			y = 0;
		}
		endLayoutParams.leftMargin = x;
		endLayoutParams.topMargin = y;
		endLayoutParams.gravity = Gravity.TOP | Gravity.LEFT;

		if (endSelectionIcon.getParent() == null) {
			addView(endSelectionIcon, endLayoutParams);
		} else {
			endSelectionIcon.setLayoutParams(endLayoutParams);
			endSelectionIcon.bringToFront();
		}

		// Each selection end is the top-center of its icon.
		Point startPoint = new Point(
				layoutParams.leftMargin + selectionIconWidth / 2,
				layoutParams.topMargin);
		Point endPoint = new Point(
				endLayoutParams.leftMargin + selectionIconWidth / 2,
				endLayoutParams.topMargin);

		// Caret and highlight points go from pixels to content units and are shifted by
		// additionalScrollOffset before reaching puffinView, which must be set here.
		puffinView.nativeSetCaret(
				(int)(target.x / zoomFactor + 0.5) + additionalScrollOffset.x,
				(int)(target.y / zoomFactor + 0.5) + additionalScrollOffset.y);
		puffinView.nativeSetHighlight(
				(int)(startPoint.x / zoomFactor + 0.5) + additionalScrollOffset.x,
				(int)(startPoint.y / zoomFactor + 0.5) + additionalScrollOffset.y,
				(int)(endPoint.x / zoomFactor + 0.5) + additionalScrollOffset.x,
				(int)(endPoint.y / zoomFactor + 0.5) + additionalScrollOffset.y);

		selectionStartPoint.set(startPoint.x, startPoint.y);
		selectionEndPoint.set(endPoint.x, endPoint.y);
		// Stores the icon points used for later rescaling and gives a haptic tap.
		performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
	}

	public boolean hideSelectionIcons() {
		if (selectionMenuView.getParent() != null) {
			removeView(selectionMenuView);
		}
		// Returns true only when icons were showing; the highlight is cleared with an all-zero
		// rect before they are removed.
		if (startSelectionIcon.getParent() != null) {
			puffinView.nativeSetHighlight(0, 0, 0, 0);
			removeView(startSelectionIcon);
			removeView(endSelectionIcon);
			return true;
		}
		return false;
	}

	/**
	 * Called when any of the selection icons is released
	 */
	public void updateSelectionIcons() {
		// The menu is removed while an icon moves, and the highlight is resent from the icons'
		// current top-center positions in content units.
		if (selectionMenuView.getParent() != null) {
			removeView(selectionMenuView);
		}
		FrameLayout.LayoutParams param = (FrameLayout.LayoutParams)startSelectionIcon.getLayoutParams();
		Point startPoint = new Point(
				param.leftMargin + (int)(selectionIconWidth / 2 + 0.5),
				param.topMargin);
		param = (FrameLayout.LayoutParams)endSelectionIcon.getLayoutParams();
		Point endPoint = new Point(
				param.leftMargin + (int)(selectionIconWidth / 2 + 0.5),
				param.topMargin);
		puffinView.nativeSetHighlight(
				(int)(startPoint.x / zoomFactor + 0.5) + additionalScrollOffset.x,
				(int)(startPoint.y / zoomFactor + 0.5) + additionalScrollOffset.y,
				(int)(endPoint.x / zoomFactor + 0.5) + additionalScrollOffset.x,
				(int)(endPoint.y / zoomFactor + 0.5) + additionalScrollOffset.y);
	}

	public void showSelectionMenu() {
		FrameLayout.LayoutParams param = (FrameLayout.LayoutParams)startSelectionIcon.getLayoutParams();
		// The stored selection points become the icons' top-left margins here.
		selectionStartPoint.set(param.leftMargin, param.topMargin);
		Point startPoint = new Point(
				param.leftMargin + (int)(selectionIconWidth / 2 + 0.5),
				param.topMargin);
		param = (FrameLayout.LayoutParams)endSelectionIcon.getLayoutParams();
		Point endPoint = new Point(
				param.leftMargin + (int)(selectionIconWidth / 2 + 0.5),
				param.topMargin);
		selectionEndPoint.set(param.leftMargin, param.topMargin);
		FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
				selectionMenuWidth, selectionMenuHeight);
		// The menu is centered between the two icon centers and placed just above the higher one.
		layoutParams.leftMargin = (startPoint.x + endPoint.x) / 2 - selectionMenuWidth / 2;
		if (startPoint.y < endPoint.y) {
			layoutParams.topMargin = startPoint.y - selectionMenuHeight;
		} else {
			layoutParams.topMargin = endPoint.y - selectionMenuHeight;
		}
		layoutParams.gravity = Gravity.TOP | Gravity.LEFT;

		if (selectionMenuView.getParent() == null) {
			addView(selectionMenuView, layoutParams);
		} else {
			selectionMenuView.setLayoutParams(layoutParams);
		}
	}

	private void layoutSelectionIcons(float ratio, boolean saveScaledPosition) {
		// Each icon scales around its horizontal center: a left margin of 100, half width 20 and
		// ratio 2 give (120 × 2 − 20) = 220. With saveScaledPosition the result becomes the new
		// base; otherwise the base stays for the next interim ratio.
		if (startSelectionIcon.getParent() != null) {
			FrameLayout.LayoutParams param;
			int halfIconWidth = (int)(selectionIconWidth / 2 + 0.5);

			param = (FrameLayout.LayoutParams)startSelectionIcon.getLayoutParams();
			param.leftMargin =
					(int)((selectionStartPoint.x + halfIconWidth) * ratio - halfIconWidth + 0.5);
			param.topMargin =
					(int)(selectionStartPoint.y * ratio + 0.5);
			startSelectionIcon.setLayoutParams(param);

			param = (FrameLayout.LayoutParams)endSelectionIcon.getLayoutParams();
			param.leftMargin =
					(int)((selectionEndPoint.x + halfIconWidth) * ratio - halfIconWidth + 0.5); 
			param.topMargin =
					(int)(selectionEndPoint.y * ratio + 0.5);
			endSelectionIcon.setLayoutParams(param);

			if (saveScaledPosition) {
				param = (FrameLayout.LayoutParams)startSelectionIcon.getLayoutParams();
				selectionStartPoint.set(param.leftMargin, param.topMargin);
				param = (FrameLayout.LayoutParams)endSelectionIcon.getLayoutParams();
				selectionEndPoint.set(param.leftMargin, param.topMargin);
			}
		}
	}

	private void bringSelectionIconsToFront() {
		// The menu is raised together with the icons, since it only exists while they show.
		if (startSelectionIcon.getParent() != null) {
			startSelectionIcon.bringToFront();
			endSelectionIcon.bringToFront();
			selectionMenuView.bringToFront();
		}
	}

	public float getZoomFactor() {
		return zoomFactor;
	}

	public int getNativeClass() {
		return mNativeClass;
	}

	BrowserFrameContainerView getBrowserFrameContainerView() {
		return containerView;
	}

	public PuffinView getParentPuffinView() {
		if (isMainFrame) {
			return puffinView;
		}
		// Child frames walk up their parents to the root frame that holds the PuffinView; a
		// detached frame gets null.
		BrowserFrameView parent = getParentFrame();
		return parent != null ? parent.getParentPuffinView() : null;
	}

	private void applyZoomAndViewport(float targetZoomFactor, Rect targetViewport) {
		// targetViewport is in pixels at targetZoomFactor. Nothing happens when the committed zoom
		// already matches; puffinView and containerView are used without checks, so both must be
		// set.
		if (zoomFactor == targetZoomFactor) return;

		// animationZoomFactor changes first so the scroll clamp, layout and viewport below all use
		// the new scale; zooming stays true until the end so interim changes do not reach the tile
		// renderer.
		animationZoomFactor = targetZoomFactor;
		refreshContainer();
		Rect serverViewport = 
				FrameRectUtils.scale(targetViewport, 1
						/ animationZoomFactor);
		float oldZoomFactor = zoomFactor;
		zooming = true;
		scrollAnchorX = targetViewport.left;
		scrollAnchorY = targetViewport.top;
		// scrollToClamped takes content units, clamps them and scales back with the new
		// animationZoomFactor.
		scrollToClamped(serverViewport.left, serverViewport.top);
		updateLayoutParams();
		hideSelectionIcons();
		// The zoom is committed before the viewport is sent, so the sent viewport and the zoom
		// agree.
		zoomFactor = animationZoomFactor;
		setViewport(serverViewport);

		// The zoom is passed divided by the density; zoom 4.5 at density 3 goes out as 1.5.
		setZoomFactorInternal(zoomFactor / PuffinView.density);
		Rect scaledViewport = getScaledViewport();
		// Each rescaled embedded, plugin and text child gets as clip the visible area cut to its
		// own frame and shifted to child-local pixels, or an empty clip when they do not overlap.
		for (int i = getChildCount() - 1; i >= 0; --i) {
			View childView = getChildAt(i);
			if (childView instanceof BrowserFrameContainerView) {
				((BrowserFrameContainerView)childView).setScale(animationZoomFactor);
			} else if (childView instanceof EmbeddedObjectView) {
				EmbeddedObjectView embeddedObjectView = (EmbeddedObjectView) childView;
				embeddedObjectView.setScale(animationZoomFactor);
				Rect frameRect = embeddedObjectView.getFrameRectAt(animationZoomFactor);
				Rect clip = new Rect(scaledViewport);
				if (clip.intersect(frameRect)) {
					clip.offset(-frameRect.left, -frameRect.top);
				} else {
					clip.setEmpty();
				}
				embeddedObjectView.updateFrameScaled(clip,
						animationZoomFactor, oldZoomFactor);
			} else if (childView instanceof PepperObjectView) {
				PepperObjectView pepperObjectView = (PepperObjectView) childView;
				pepperObjectView.setScale(animationZoomFactor);
				Rect frameRect = pepperObjectView.getFrameRectAt(animationZoomFactor);
				Rect clip = new Rect(scaledViewport);
				if (clip.intersect(frameRect)) {
					clip.offset(-frameRect.left, -frameRect.top);
				} else {
					clip.setEmpty();
				}
				pepperObjectView.updateFrameScaled(clip,
						animationZoomFactor, oldZoomFactor);
			} else if (childView instanceof TextControl) {
				((TextControl) childView).setScale(animationZoomFactor);
				Rect frameRect =
						((TextControl) childView).getFrameRectAt(animationZoomFactor);
				Rect clip = new Rect(scaledViewport);
				if (clip.intersect(frameRect)) {
					clip.offset(-frameRect.left, -frameRect.top);
				} else {
					clip.setEmpty();
				}
				((TextControl) childView).updateFrameScaled(clip,
						animationZoomFactor, oldZoomFactor);
			} else if (childView instanceof PlayerView) {
				((PlayerView) childView).setScale(animationZoomFactor);
			} else if (childView instanceof PluginCanvasView) {
			}
		}
		// The PuffinView learns the new zoom, and backgrounds are reset only after every child has
		// been rescaled.
		puffinView.setZoomFator(animationZoomFactor);
		zooming = false;
		containerView.resetBackgroundViews();
	}

	public boolean isTheaterHit(Point inWebBrowserViewCoord) {
		// The point is relative to the visible area, the same space as theaterRect.
		if (theaterView != null && theaterRect.contains(
				inWebBrowserViewCoord.x,
				inWebBrowserViewCoord.y)) {
			return true;
		}
		return false;
	}

	/**
	 * Enter theater mode for the given view.
	 * 
	 * @return false if this is not the main frame or the container is null
	 */
	boolean enterTheaterMode(BrowserFrameContainerView targetContainer,
			HTMLView theaterTarget) {
		// Only the main frame supports theater mode; the instanceof test also rejects a null
		// container.
		if (!isMainFrame) {
			return false;
		}
		if (!(targetContainer instanceof BrowserFrameContainerView)) {
			return false;
		}
		setPendingTouchCancel(true);
		puffinView.requestFocus();

		// The target's absolute rect and the current viewport and zoom are captured before any
		// zoom change so exitTheaterMode can return to them.
		theaterTargetRect = theaterTarget.getAbsoluteFrameRect();
		savedTheaterViewport.set(getScaledViewport());
		savedZoomFactor = zoomFactor;
		refreshContainer();

		Rect targetViewport = new Rect();
		// The smaller of the width and height ratios makes the target fit, and the other axis is
		// centered; a 1080 × 1920 view and a 640 × 360 target give ratios 1.6875 and 5.33, so the
		// zoom is 1.6875 and the top is the target top times the zoom minus (1920 − 607.5) / 2.
		float browserZoomFactor = puffinView.getWidth()
				/ (float) theaterTargetRect.width();
		float pageZoomFactor = puffinView.getHeight()
				/ (float) theaterTargetRect.height();
		float targetZoomFactor;
		if (browserZoomFactor > pageZoomFactor) {
			targetZoomFactor = pageZoomFactor;
			// Centering can push the origin below zero, so it is floored at 0; the far edge is the
			// view size away.
			targetViewport.left = Math.max(0,
					(int)(theaterTargetRect.left * targetZoomFactor - (puffinView.getWidth() - theaterTargetRect.width()
							* targetZoomFactor) / 2));
			targetViewport.top = (int) (theaterTargetRect.top * targetZoomFactor);
			targetViewport.right = 
					targetViewport.left + puffinView.getWidth();
			targetViewport.bottom = targetViewport.top + puffinView.getHeight();
		} else {
			targetZoomFactor = browserZoomFactor;
			targetViewport.left = (int) (theaterTargetRect.left * targetZoomFactor);
			targetViewport.top = Math.max(0,
					(int)(theaterTargetRect.top * targetZoomFactor - (puffinView.getHeight() - theaterTargetRect.height()
							* targetZoomFactor) / 2));
			targetViewport.right = 
					targetViewport.left + puffinView.getWidth();
			targetViewport.bottom = targetViewport.top + puffinView.getHeight();
		}
		applyZoomAndViewport(targetZoomFactor, targetViewport);

		// The target at the new zoom minus the new scroll gives its rect inside the visible area.
		theaterRect.left =
				(int) (theaterTargetRect.left * targetZoomFactor + 0.5) - getScrollX();
		theaterRect.top =
				(int) (theaterTargetRect.top * targetZoomFactor + 0.5) - getScrollY();
		theaterRect.right =
				(int) (theaterTargetRect.right * targetZoomFactor + 0.5) - getScrollX();
		theaterRect.bottom =
				(int) (theaterTargetRect.bottom * targetZoomFactor + 0.5) - getScrollY();

		theaterBackground = new TheaterBackgroundView(getContext());
		theaterBackground.setViewRect(theaterRect);
		// The background covers the visible area by being sized to the PuffinView and placed at
		// the current scroll offset.
		FrameLayout.LayoutParams layoutParams = 
				new FrameLayout.LayoutParams(puffinView.getWidth(), puffinView.getHeight());
		layoutParams.gravity = Gravity.TOP | Gravity.LEFT;
		layoutParams.leftMargin = getScrollX();
		layoutParams.topMargin = getScrollY();
		addView(theaterBackground, layoutParams);
		theaterView = theaterTarget;
		if (theaterView instanceof PepperObjectView) {
			((PepperObjectView) theaterView).setInTheaterMode(true);
		}
		return true;
	}

	/**
	 * Restore the zoom factor and the viewport. The children are also
	 * restored accordingly.
	 */
	public boolean exitTheaterMode(BrowserFrameContainerView targetContainer) {
		// Returns false for a child frame or a null container, and true otherwise even when
		// theater mode was not active, in which case only setPendingTouchCancel(false) runs.
		if (!isMainFrame) {
			return false;
		}
		if (!(targetContainer instanceof BrowserFrameContainerView)) {
			return false;
		}
		// Restore the zoom factor
		if (theaterView != null) {
			// The target view is told first that theater mode is over, then theaterView is cleared
			// so isTheaterMode is false before the zoom is restored.
			if (theaterView instanceof PepperObjectView) {
				PepperObjectView pepperObjectView = 
						(PepperObjectView) theaterView;
				pepperObjectView.removeTextControl();
				pepperObjectView.setInTheaterMode(false);
			} else if (theaterView instanceof PlayerView) {
				((PlayerView)theaterView).getPlayer().onTheaterExit();
			}

			// The background view is removed and dropped, so theaterBackground is null outside
			// theater mode.
			theaterView = null;
			this.removeView(theaterBackground);
			theaterBackground = null;

			float minZoomFactor = getParentPuffinView().getMinZoomFactor();
			float targetZoomFactor = savedZoomFactor;
			// If the minimum zoom is now above the saved one, the saved origin is scaled up to
			// match and its size reset to the view; left 400 saved at zoom 0.5 with minimum 1.0
			// becomes 800.
			if (targetZoomFactor < minZoomFactor) {
				savedTheaterViewport.left *= minZoomFactor / targetZoomFactor;
				savedTheaterViewport.top *= minZoomFactor / targetZoomFactor;
				savedTheaterViewport.right = 
						savedTheaterViewport.left + getWidth();
				savedTheaterViewport.bottom = 
						savedTheaterViewport.top + getHeight();
				targetZoomFactor = minZoomFactor;
			}

			// Restore viewport
			applyZoomAndViewport(targetZoomFactor, savedTheaterViewport);

			// When the restored zoom differs from the saved one, the tile renderer is told of the
			// change with the saved zoom as the old value.
			if (tileRenderer != null && targetZoomFactor != savedZoomFactor) {
				Rect scaledViewport = getScaledViewport();
				tileRenderer.updateViewport(
						scaledViewport,
						targetZoomFactor,
						savedZoomFactor);
			}
		}
		setPendingTouchCancel(false);
		return true;
	}

	/**
	 * Refits the zoom after the theater target moved or resized, with the same fit as
	 * enterTheaterMode but clamped to the minimum zoom; the saved viewport stays untouched.
	 */
	public void updateTheaterMode() {
		if (!isTheaterMode()) {
			return;
		}
		Rect playerRect = theaterView.getAbsoluteFrameRect();
		// Ignore small frame sizes
		if (playerRect.width() * playerRect.height() >= 320 * 240) {
			// A target smaller than 76800 square units, the area of 320 × 240, keeps the previous
			// target rect.
			theaterTargetRect.set(playerRect);
		}

		Rect targetViewport = new Rect();
		float browserZoomFactor = puffinView.getWidth()
				/ (float) theaterTargetRect.width();
		float pageZoomFactor = puffinView.getHeight()
				/ (float) theaterTargetRect.height();
		float minZoomFactor = puffinView.getMinZoomFactor();
		float targetZoomFactor;
		if (browserZoomFactor > pageZoomFactor) {
			targetZoomFactor = pageZoomFactor;
			if (targetZoomFactor < minZoomFactor) {
				targetZoomFactor = minZoomFactor;
			}
			targetViewport.left = Math.max(0,
					(int)(theaterTargetRect.left * targetZoomFactor - (puffinView.getWidth() - theaterTargetRect.width()
							* targetZoomFactor) / 2));
			targetViewport.top = (int) (theaterTargetRect.top * targetZoomFactor);
			targetViewport.right = 
					targetViewport.left + puffinView.getWidth();
			targetViewport.bottom = targetViewport.top + puffinView.getHeight();
		} else {
			targetZoomFactor = browserZoomFactor;
			if (targetZoomFactor < minZoomFactor) {
				targetZoomFactor = minZoomFactor;
			}
			targetViewport.left = (int) (theaterTargetRect.left * targetZoomFactor);
			targetViewport.top = Math.max(0,
					(int)(theaterTargetRect.top * targetZoomFactor - (puffinView.getHeight() - theaterTargetRect.height()
							* targetZoomFactor) / 2));
			targetViewport.right = 
					targetViewport.left + puffinView.getWidth();
			targetViewport.bottom = targetViewport.top + puffinView.getHeight();
		}
		applyZoomAndViewport(targetZoomFactor, targetViewport);

		theaterRect.left =
				(int) (theaterTargetRect.left * targetZoomFactor + 0.5) - getScrollX();
		theaterRect.top =
				(int) (theaterTargetRect.top * targetZoomFactor + 0.5) - getScrollY();
		theaterRect.right =
				(int) (theaterTargetRect.right * targetZoomFactor + 0.5) - getScrollX();
		theaterRect.bottom =
				(int) (theaterTargetRect.bottom * targetZoomFactor + 0.5) - getScrollY();

		theaterBackground.setViewRect(theaterRect);

		FrameLayout.LayoutParams layoutParams = 
				(FrameLayout.LayoutParams) theaterBackground.getLayoutParams();
		layoutParams.width = puffinView.getWidth();
		layoutParams.height = puffinView.getHeight();
		layoutParams.gravity = Gravity.TOP | Gravity.LEFT;
		layoutParams.leftMargin = getScrollX();
		layoutParams.topMargin = getScrollY();
		theaterBackground.setLayoutParams(layoutParams);
		// The theater layout runnable is posted so it runs after this layout change.
		handler.post(new TheaterLayoutRunnable(this));
	}

	public boolean isTheaterMode() {
		return theaterView != null;
	}

	/**
	 * @return true if the theater plugin takes the edit text
	 */
	public boolean attachTheaterTextControl(EditText editText) {
		// Only a plugin target with a text control position takes the edit text.
		if (theaterView instanceof PepperObjectView) {
			PepperObjectView pepperObjectView = (PepperObjectView) theaterView;
			if (pepperObjectView.hasTextControlPosition()) {
				pepperObjectView.setDummybTextControl(editText);
				return true;
			}
		}
		return false;
	}

	public boolean handleTap(int x, int y) {
		// Tap coordinates arrive in view pixels; adding the scroll gives pixels over the scaled
		// content.
		Point point = new Point(x, y);
		point.offset(getScrollX(), getScrollY());
		// Players are checked from the topmost child down and get the tap first; a player that
		// does not handle it lets the search go on.
		for (int i = getChildCount() - 1; i >= 0; --i) {
			View view = getChildAt(i);
			if (view instanceof PlayerView) {
				PlayerView playerView = (PlayerView)view;
				Rect frameRect = new Rect(playerView.getFrameRect());
				// The player's frame rect is in content units and is scaled by truncation to match
				// the point.
				frameRect.left = (int)(frameRect.left * zoomFactor);
				frameRect.top = (int)(frameRect.top * zoomFactor);
				frameRect.right = (int)(frameRect.right * zoomFactor);
				frameRect.bottom = (int)(frameRect.bottom * zoomFactor);
				if (frameRect.contains(point.x, point.y)) {
					if (playerView
							.handleTap(point.x - frameRect.left,
									point.y - frameRect.top)) {
						return true;
					}
				}
			}
		}
		// Direct child frames, again topmost first, then get the tap in coordinates relative to
		// their scaled frame.
		for (int i = getChildCount() - 1; i >= 0; --i) {
			View view = getChildAt(i);
			if (view instanceof BrowserFrameView) {
				BrowserFrameView browserFrameView_pChild = (BrowserFrameView)view;
				Rect childFrameRect = 
						browserFrameView_pChild
						.getScaledFrameRect();
				if (childFrameRect.contains(point.x, point.y)) {
					if (browserFrameView_pChild
							.handleTap(point.x - childFrameRect.left,
									point.y - childFrameRect.top)) {
						return true;
					}
				}
			}
		}

		return false;
	}

	public void dispatchPointerDown(int x, int y) {
		Point pt = new Point(x, y);
		pt.offset(getScrollX(), getScrollY());
		// Unlike handleTap, every player under the point reveals its controls and nothing stops
		// the walk; child frames then receive the pointer in their own coordinates.
		for (int i = getChildCount() - 1; i >= 0; --i) {
			View view = getChildAt(i);
			if (view instanceof PlayerView) {
				PlayerView playerView = (PlayerView)view;
				Rect pbr = new Rect(playerView.getFrameRect());
				pbr.left = (int)(pbr.left * zoomFactor);
				pbr.top = (int)(pbr.top * zoomFactor);
				pbr.right = (int)(pbr.right * zoomFactor);
				pbr.bottom = (int)(pbr.bottom * zoomFactor);
				if (pbr.contains(pt.x, pt.y)) {
					playerView.revealControls(
							pt.x - pbr.left, pt.y - pbr.top);
				}
			}
		}
		for (int i = getChildCount() - 1; i >= 0; --i) {
			View view = getChildAt(i);
			if (view instanceof BrowserFrameView) {
				BrowserFrameView bfv = (BrowserFrameView)view;
				Rect cbr = bfv.getScaledFrameRect();
				if (cbr.contains(pt.x, pt.y)) {
					bfv.dispatchPointerDown(pt.x - bfv.getScaledFrameRect().left,
							pt.y - bfv.getScaledFrameRect().top);
					continue;
				}
			}
		}
	}

	/**
	 * Asks the root PuffinView to show the keyboard for the control.
	 */
	public void showKeyboard(TextControl control, int controlType) {
		PuffinView parent = getParentPuffinView();
		parent.showKeyboardFor(control, controlType);
	}

	/**
	 * The root PuffinView, when reachable, is told the keyboard is hidden.
	 */
	public void notifyParentFrameChanged() {
		PuffinView puffinView = getParentPuffinView();
		if (puffinView != null) {
			puffinView.onKeyboardHidden();
		}
	}

	public boolean isNativeFlagSet() {
		return hasNativeFlag();
	}

	public void setParent(PuffinView parent, BrowserFrameContainerView parentContainer) {
		// The container is always replaced, but a null PuffinView keeps any earlier one.
		this.containerView = parentContainer;
		if (parent != null) {
			puffinView = parent;
			puffinView.setZoomFator(zoomFactor);
			// A main frame with no frame rect yet takes the PuffinView size in content units; 1080
			// pixels at density 3 give 360.
			if (isMainFrame && getFrameRect().isEmpty()) {
				onSetFrameRectNativeCallback(
						0,
						0,
						(int) (puffinView.getWidth() / PuffinView.density),
						(int) (puffinView.getHeight() / PuffinView.density));
			}
		}
		// The tile viewport is refreshed unless a zoom is running.
		if (tileRenderer != null && !zooming) {
			tileRenderer.setViewport(getScaledViewport(), zoomFactor);
		}
	}


	//=========================================================================
	// Zooming
	//=========================================================================

	private void postHideCaret() {
		handler.postDelayed(hideCaretRunnable, 1000L);
	}

	/**
	 * Skips when no caret is attached; rounds each scaled value, and with saveScaledPosition makes
	 * the result the new base, so left 100 at ratio 1.5 becomes 150.
	 */
	private void layoutCaret(float ratio, boolean saveScaledPosition) {
		if (caretView.getParent() == null) {
			return;
		}
		int scaledX = (int)(caretRect.left * ratio + 0.5);
		int scaledY = (int)(caretRect.top * ratio + 0.5);
		int scaledWidth = (int)(caretRect.width() * ratio + 0.5);
		int scaledHeight = (int)(caretRect.height() * ratio + 0.5);
		FrameLayout.LayoutParams caretParams = (FrameLayout.LayoutParams) caretView.getLayoutParams();
		caretParams.leftMargin = scaledX;
		caretParams.topMargin = scaledY;
		caretParams.width = scaledWidth;
		caretParams.height = scaledHeight;
		caretParams.gravity = Gravity.TOP;

		caretView.setVisibility(View.VISIBLE);
		caretView.setLayoutParams(caretParams);
		if (saveScaledPosition) {
			caretRect.set(
					scaledX, scaledY,
					scaledX + scaledWidth, scaledY + scaledHeight);
		}
	}

	/**
	 * Returns the scaled viewport at newScaleFactor that keeps the pivot under the gesture center,
	 * clamped into the content; the main frame's visible size uses the density, child frames use
	 * animationZoomFactor.
	 */
	private Rect computeViewportRect(float newScaleFactor) {
		int newContentWidth = (int)(contentWidth * newScaleFactor + 0.5);
		int newContentHeight = (int)(contentHeight * newScaleFactor + 0.5);
		int newILcContentWidth;
		int newILcContentHeight;

		float scaleFactor = isMainFrame ? PuffinView.density : animationZoomFactor; 

		newILcContentWidth = (int)(getFrameRect().width() * scaleFactor + 0.5);
		newILcContentHeight = (int)(getFrameRect().height() * scaleFactor + 0.5);

		// pivotX 500, pivotOffsetX 540 and scale 2 give scroll 460, which fits 1000 units (2000
		// pixels) with a 1080-pixel frame; pivotX 900 would give 1260 and be clamped to 2000 −
		// 1080 = 920.
		int scaledScrollX = (int)(pivotX * newScaleFactor - pivotOffsetX + 0.5);
		int scaledScrollY = (int)(pivotY * newScaleFactor - pivotOffsetY + 0.5);

		// Keep the viewport inside the content
		if (newILcContentWidth + scaledScrollX > newContentWidth) {
			scaledScrollX = newContentWidth - getScaledFrameRect().width();
		}
		// The floor at 0 runs after the far-edge clamp, so content narrower than the frame ends at
		// scroll 0.
		if (scaledScrollX < 0) {
			scaledScrollX = 0;
		}
		if (newILcContentHeight + scaledScrollY > newContentHeight) {
			scaledScrollY = newContentHeight - getScaledFrameRect().height();
		}
		if (scaledScrollY < 0) {
			scaledScrollY = 0;
		}

		return new Rect(scaledScrollX, scaledScrollY,
				scaledScrollX + getScaledFrameRect().width(),
				scaledScrollY + getScaledFrameRect().height());
	}

	/**
	 * Snaps down to 2, 1, 0.5 or 0.25, the levels used for tile prerendering: 1.7 gives 1, 3 gives
	 * 2, 0.3 gives 0.25.
	 */
	public float snapZoomFactor(float z) {
		if (z >= 2) {
			return 2;
		}
		if (z >= 1) {
			return 1;
		}
		if (z >= 0.5) {
			return 0.5f;
		}
		return 0.25f;
	}

	public boolean findHitNode(int x, int y, Rect rect) {
		// x and y are in this frame's content units; child frames are tried first, each with
		// coordinates relative to its frame rect, so the deepest hit wins.
		List<BrowserFrameView> children = 
				(List<BrowserFrameView>) containerView.collectChildFrameViews(true);
		for (BrowserFrameView frameView : children) {
			if (frameView.findHitNode(
					x - frameView.getFrameRect().left,
					y - frameView.getFrameRect().top,
					rect)) {
				return true;
			}
		}

		// On a local hit the bounding-box fields give the rect in this frame's units, and the
		// frame rect of each nested container is added while walking up to the outermost one.
		if (hitTestNode(x, y)) {
			rect.set(
					mHitNodeBoundingBoxX,
					mHitNodeBoundingBoxY,
					mHitNodeBoundingBoxX + mHitNodeBoundingBoxWidth,
					mHitNodeBoundingBoxY + mHitNodeBoundingBoxHeight);
			// Add the offset of each nested container to get absolute
			// coordinates.
			BrowserFrameContainerView tempContainerView = containerView;
			while (tempContainerView.getParent() != null 
					&& tempContainerView.getParent() instanceof BrowserFrameContainerView) {
				BrowserFrameContainerView parentContainerView =
						(BrowserFrameContainerView)tempContainerView.getParent();
				Rect frameRect = tempContainerView.getFrameRect();
				rect.offset(frameRect.left, frameRect.top);
				tempContainerView = parentContainerView;
			}
			return true;
		}
		return false;
	}

	public void beginPinch(int centerX, int centerY) {
		// Marks a zoom in progress and the content dirty; animationZoomFactor starts at the
		// committed zoom, and any earlier anchor rect is dropped.
		zooming = true;
		contentDirty = true;
		animationZoomFactor = zoomFactor;
		zoomAnchorRect.setEmpty();
		if (isMainFrame) {
			pivotOffsetX = centerX;
			pivotOffsetY = centerY;
			// The main frame stores the content-unit point under the pinch center, so scrollX 600,
			// centerX 300 and zoom 2 give pivotX 450; child frames only remember their scroll in
			// content units.
			pivotX =
					(int) ((getScrollX() + centerX) / zoomFactor + 0.5);
			pivotY =
					(int) ((getScrollY() + centerY) / zoomFactor + 0.5);
			pauseEmbeddedObjects();
		} else {
			scrollAnchorX = (int)(getScrollX() / zoomFactor + 0.5);
			scrollAnchorY = (int)(getScrollY() / zoomFactor + 0.5);
		}
		// Nested containers and plugin canvases are told the pinch started, and the tile renderer
		// enters its zoom mode last.
		for (int i = getChildCount() - 1; i >= 0; --i) {
			View tempView = getChildAt(i);
			if (tempView instanceof BrowserFrameContainerView) {
				((BrowserFrameContainerView)tempView).handlePinchDown(
						centerX, centerY);
			} else if (tempView instanceof PluginCanvasView) {
				((PluginCanvasView)tempView).onPinchStart();
			}
		}

		if (tileRenderer != null) {
			tileRenderer.startZoom();
		}
	}

	void setAnimationZoomFactor(float animationZoomFactor) {
		this.animationZoomFactor = animationZoomFactor;
		refreshContainer();
	}

	/**
	 * One pinch step that lays out at targetZoom without committing it; the main frame scrolls to
	 * the pivot-keeping viewport, and child frames re-apply their frame rect and scroll back to
	 * their anchor.
	 */
	public void animateZoomTo(float targetZoom) {
		if (isMainFrame) {
			containerView.setAnimationZoomFactor(targetZoom);
			Rect viewport = computeViewportRect(targetZoom);
			scrollAnchorX = viewport.left;
			scrollAnchorY = viewport.top;
			// scrollAnchorX and scrollAnchorY are pixels at the new zoom and are turned back into
			// content units for scrollToClamped, which scales them again.
			scrollToClamped(
					(int)(scrollAnchorX / animationZoomFactor + 0.5),
					(int)(scrollAnchorY / animationZoomFactor + 0.5));
		} else {
			onSetFrameRectNativeCallback(
					originalFrameRect.left, originalFrameRect.top,
					originalFrameRect.right, originalFrameRect.bottom);
			
			onSetScrollPosNativeCallback(scrollAnchorX, scrollAnchorY);
			refreshContainer();
		}
		updateLayoutParams();
		// Caret and icons use the interim ratio but are not saved, so every step scales from the
		// same base.
		float ratio = animationZoomFactor / zoomFactor;
		layoutCaret(ratio, false);
		layoutSelectionIcons(ratio, false);
		if (selectionMenuView.getParent() != null) {
			removeView(selectionMenuView);
		}
		// Children are rescaled topmost first, and nested containers get handlePinchMove so their
		// frames repeat this step.
		for (int i = getChildCount() - 1; i >= 0; --i) {
			View tempView = getChildAt(i);
			if (tempView instanceof BrowserFrameContainerView) {
				((BrowserFrameContainerView)tempView).handlePinchMove(targetZoom);
			} else if (tempView instanceof EmbeddedObjectView) {
				((EmbeddedObjectView)tempView).setScale(targetZoom);
			} else if (tempView instanceof PepperObjectView) {
				((PepperObjectView)tempView).setScale(targetZoom);
			} else if (tempView instanceof TextControl) {
				((TextControl)tempView).setScale(targetZoom);
			} else if (tempView instanceof PlayerView) {
				((PlayerView)tempView).setScale(targetZoom);
			}
		}

		if (tileRenderer != null && isMainFrame) {
			// The main frame's tiles are prerendered at the snapped level for a viewport moved
			// sideways when needed to keep zoomAnchorRect in view.
			targetZoom = snapZoomFactor(animationZoomFactor);
			Rect viewport = computeViewportRect(targetZoom);
			int offsetX = 0;
			if (!zoomAnchorRect.isEmpty() && viewport.left > zoomAnchorRect.left
					* targetZoom) {
				offsetX =
						(int)(zoomAnchorRect.left
								* targetZoom - viewport.left + 0.5);
			} else if (!zoomAnchorRect.isEmpty() && viewport.left + getWidth() < zoomAnchorRect.right
					* targetZoom) {
				offsetX =
						(int)(zoomAnchorRect.right
								* targetZoom - viewport.left - getWidth() + 0.5);
			}
			viewport.offset(offsetX, 0);
			// Prerender tiles for the snapped zoom factor.
			if (lastTileZoomFactor != targetZoom
					&& (animationZoomFactor <= zoomFactor
					|| zoomFactor <= targetZoom)) {
				// Prerendering happens only at a new snapped level, and only while zooming out
				// from the committed zoom or when the committed zoom is at or below that level.
				tileRenderer.prerender(targetZoom, viewport);
				lastTileZoomFactor = targetZoom;
			}
		}
	}

	/**
	 * Commits a pinch; caret and icons are saved at the final ratio before zoomFactor changes,
	 * since that ratio uses the old committed zoom.
	 */
	public void finishZoomGesture() {
		float zoomRatio = animationZoomFactor / zoomFactor;
		layoutCaret(zoomRatio, true);
		layoutSelectionIcons(zoomRatio, true);
		zooming = false;
		float oldZoomFactor = zoomFactor;
		zoomFactor = animationZoomFactor;
		// The main frame sends the final viewport, built from the scroll anchor and view size in
		// content units, then the new zoom relative to the density.
		if (isMainFrame) {
			int viewportLeft =
					(int) (scrollAnchorX / animationZoomFactor + 0.5);
			int viewportTop =
					(int) (scrollAnchorY / animationZoomFactor + 0.5);
			int viewportWidth =
					(int) (getWidth() / animationZoomFactor + 0.5);
			int viewportHeight =
					(int) (getHeight() / animationZoomFactor + 0.5);

			setViewport(new Rect(
					viewportLeft,
					viewportTop,
					viewportLeft + viewportWidth,
					viewportTop + viewportHeight));
			setZoomFactorInternal(zoomFactor / PuffinView.density);
		}

		// Children are finished with the visible area at the new zoom; text and plugin children
		// get a child-local clip, or an empty one when off screen.
		Rect scaledViewport = getScaledViewport();
		for (int i = getChildCount() - 1; i >= 0; --i) {
			View view = getChildAt(i);
			if (view instanceof BrowserFrameContainerView) {
				((BrowserFrameContainerView)view).handlePinchUp();
			} else if (view instanceof TextControl) {
				Rect frameRect =
						((TextControl) view).getFrameRectAt(animationZoomFactor);
				Rect clip = new Rect(scaledViewport);
				if (clip.intersect(frameRect)) {
					clip.offset(-frameRect.left, -frameRect.top);
				} else {
					clip.setEmpty();
				}
				((TextControl) view).updateFrameScaled(clip,
						animationZoomFactor, oldZoomFactor);
			} else if (view instanceof EmbeddedObjectView) {
				EmbeddedObjectView plugin = (EmbeddedObjectView) view;
				Rect frameRect =
						plugin.getFrameRectAt(animationZoomFactor);
				Rect clip = new Rect(scaledViewport);
				if (clip.intersect(frameRect)) {
					clip.offset(-frameRect.left, -frameRect.top);
				} else {
					clip.setEmpty();
				}

				plugin.updateFrameScaled(clip,
						animationZoomFactor, oldZoomFactor);
			} else if (view instanceof PepperObjectView) {
				PepperObjectView plugin = (PepperObjectView) view;
				Rect frameRect =
						plugin.getFrameRectAt(animationZoomFactor);
				Rect clip = new Rect(scaledViewport);
				if (clip.intersect(frameRect)) {
					clip.offset(-frameRect.left, -frameRect.top);
				} else {
					clip.setEmpty();
				}

				plugin.updateFrameScaled(clip,
						animationZoomFactor, oldZoomFactor);
			} else if (view instanceof PluginCanvasView) {
				PluginCanvasView pluginCanvas = (PluginCanvasView) view;
				pluginCanvas.applyZoomClip(getScaledViewport(), animationZoomFactor, oldZoomFactor);
			}
		}

		if (isMainFrame) {
			resumeEmbeddedObjects();
			containerView.resetBackgroundViews();
		}
		// The tile renderer switches last, with the old zoom so it can map its existing tiles.
		if (tileRenderer != null) {
			tileRenderer.updateViewport(scaledViewport, animationZoomFactor, oldZoomFactor);
		}
	}

	/**
	 * The first branch is the end: newZoomFactor reached or passed the target in the direction of
	 * travel, such as start 1, target 2 and 2.1. It pins to the target, keeps the anchor in view,
	 * drops the step runnable and posts the end runnable and, 500 ms later, the settle runnable;
	 * otherwise it applies newZoomFactor and posts the next step.
	 */
	private void animateZoom(float newZoomFactor) {
		if (newZoomFactor >= targetZoomFactor
				&& targetZoomFactor > startZoomFactor
				|| newZoomFactor <= targetZoomFactor
				&& targetZoomFactor < startZoomFactor) {
			containerView.handlePinchMove(targetZoomFactor);
			// The sideways adjustment keeps zoomAnchorRect in view: anchor left 100 at zoom 2 is
			// 200 pixels, so scrollX 350 moves by -150; if the view's right edge falls short of
			// the anchor's right edge it moves right instead.
			int deltaScrollX = 0;
			if (!zoomAnchorRect.isEmpty() && getScrollX() > zoomAnchorRect.left
					* animationZoomFactor) {
				deltaScrollX =
						(int)(zoomAnchorRect.left
								* animationZoomFactor - getScrollX() + 0.5);
			} else if (!zoomAnchorRect.isEmpty() && getScrollX() + getWidth() < zoomAnchorRect.right
					* animationZoomFactor) {
				deltaScrollX =
						(int)(zoomAnchorRect.right
								* animationZoomFactor - getScrollX() - getWidth() + 0.5);
			}
			scrollBy(deltaScrollX, 0);
			pendingZoomRunnable = null;
			handler.post(new ZoomEndRunnable(this)); 
			handler.postDelayed(new ZoomSettleRunnable(this), 500);
		} else {
			containerView.handlePinchMove(newZoomFactor);
			int deltaScrollX = 0;
			if (!zoomAnchorRect.isEmpty() && getScrollX() > zoomAnchorRect.left
					* animationZoomFactor) {
				deltaScrollX =
						(int)(zoomAnchorRect.left
								* animationZoomFactor - getScrollX() + 0.5);
			} else if (!zoomAnchorRect.isEmpty() && getScrollX() + getWidth() < zoomAnchorRect.right
					* animationZoomFactor) {
				deltaScrollX =
						(int)(zoomAnchorRect.right
								* animationZoomFactor - getScrollX() - getWidth() + 0.5);
			}
			scrollBy(deltaScrollX, 0);
			pendingZoomRunnable = new ZoomStepRunnable(this);
			handler.post(pendingZoomRunnable);
		}
	}

	public void startZoomAnimation(float targetZoom, Point anchorPoint, Rect anchorRect) {
		// contentDirty is set even when no animation follows.
		contentDirty = true;
		if (animationZoomFactor == targetZoom) return;

		// A step still queued from an earlier animation is dropped before the new state is set.
		handler.removeCallbacks(pendingZoomRunnable);
		targetZoomFactor = targetZoom;
		startZoomFactor = animationZoomFactor;
		zoomStartTime = System.currentTimeMillis();
		// The step is the distance from the committed zoom to the target divided by 200, read with
		// the start time through the static getters.
		zoomStep = (targetZoomFactor - zoomFactor) / 200.0f;

		// The anchor point is in content units and becomes a view pixel point by scaling with the
		// committed zoom and removing the scroll.
		containerView.handlePinchDown(
				(int)(anchorPoint.x * zoomFactor + 0.5) - getScrollX(),
				(int)(anchorPoint.y * zoomFactor + 0.5) - getScrollY());
		zoomAnchorRect.set(anchorRect);
		pendingZoomRunnable = new ZoomStartRunnable(this);
		handler.post(pendingZoomRunnable);
	}

	/**
	 * Applies and commits a zoom in one step. The main frame zooms around the top-left of the
	 * visible area, and a child frame re-lays out and keeps its scroll position in content units;
	 * caret and selection icons are rescaled and saved, then children, tile renderer and
	 * backgrounds follow.
	 */
	@Override
	void setScale(float nAnimationZoomFactor) {
		// A call with the current animated zoom does nothing, even if the committed zoom differs.
		if (animationZoomFactor == nAnimationZoomFactor) return;

		zooming = true;
		animationZoomFactor = nAnimationZoomFactor;
		if (isMainFrame) {
			pivotOffsetX = 0;
			pivotOffsetY = 0;
			// The pivot is the current top-left in content units with a zero offset, so scrollX
			// 600 at zoom 2 gives pivotX 300, and at zoom 3 the new scroll is 900.
			pivotX = (int) (getScrollX() / zoomFactor + 0.5);
			pivotY = (int) (getScrollY() / zoomFactor + 0.5);
			Rect viewport = computeViewportRect(animationZoomFactor);
			scrollAnchorX = viewport.left;
			scrollAnchorY = viewport.top;
			scrollToClamped(
					(int)(scrollAnchorX / animationZoomFactor + 0.5),
					(int)(scrollAnchorY / animationZoomFactor + 0.5));            
		} else {
			onSetFrameRectNativeCallback(originalFrameRect.left,
					originalFrameRect.top, originalFrameRect.right,
					originalFrameRect.bottom);
			// The scroll is turned into content units with the old committed zoom, since
			// zoomFactor changes only further down.
			onSetScrollPosNativeCallback(
					(int)(getScrollX() / zoomFactor + 0.5),
					(int)(getScrollY() / zoomFactor + 0.5));
			refreshContainer();
		}
		updateLayoutParams();
		float zoomRatio = animationZoomFactor / zoomFactor;
		layoutCaret(zoomRatio, true);
		layoutSelectionIcons(zoomRatio, true);
		if (selectionMenuView.getParent() != null) {
			removeView(selectionMenuView);
		}
		float oldZoomFactor = zoomFactor;
		zoomFactor = animationZoomFactor;
		if (isMainFrame) {
			Rect frameRect = getScaledFrameRect();

			int viewportLeft =
					(int) (scrollAnchorX / animationZoomFactor + 0.5);
			int viewportTop =
					(int) (scrollAnchorY / animationZoomFactor + 0.5);
			// The viewport size comes from the scaled frame rect here, while finishZoomGesture
			// uses the view size.
			int viewportWidth =
					(int) (frameRect.width() / animationZoomFactor + 0.5);
			int viewportHeight =
					(int) (frameRect.height() / animationZoomFactor + 0.5);

			setViewport(new Rect(
					viewportLeft,
					viewportTop,
					viewportLeft + viewportWidth,
					viewportTop + viewportHeight));
			setZoomFactorInternal(zoomFactor / PuffinView.density);
		}
		// The tile renderer gets the old zoom together with the new one and the new visible area.
		if (tileRenderer != null) {
			Rect scaledViewport = getScaledViewport();
			tileRenderer.updateViewport(
					scaledViewport,
					animationZoomFactor,
					oldZoomFactor);
		}
		// Posted after the tile renderer has the new viewport, so it runs with the zoom already
		// applied.
		handler.post(new ZoomAppliedRunnable(this));

		Rect scaledViewport = getScaledViewport();
		for (int i = getChildCount() - 1; i >= 0; --i) {
			View view = getChildAt(i);
			if (view instanceof BrowserFrameContainerView) {
				((BrowserFrameContainerView)view).setScale(nAnimationZoomFactor);
			} else if (view instanceof EmbeddedObjectView) {
				EmbeddedObjectView plugin = (EmbeddedObjectView)view;
				plugin.setScale(nAnimationZoomFactor);
				Rect frameRect =
						plugin.getFrameRectAt(animationZoomFactor);
				Rect clip = new Rect(scaledViewport);
				if (clip.intersect(frameRect)) {
					clip.offset(-frameRect.left, -frameRect.top);
				} else {
					clip.setEmpty();
				}
				plugin.updateFrameScaled(clip,
						animationZoomFactor, oldZoomFactor);
			} else if (view instanceof PepperObjectView) {
				PepperObjectView plugin = (PepperObjectView)view;
				plugin.setScale(nAnimationZoomFactor);
				Rect frameRect =
						plugin.getFrameRectAt(animationZoomFactor);
				Rect clip = new Rect(scaledViewport);
				if (clip.intersect(frameRect)) {
					clip.offset(-frameRect.left, -frameRect.top);
				} else {
					clip.setEmpty();
				}
				plugin.updateFrameScaled(clip,
						animationZoomFactor, oldZoomFactor);
			} else if (view instanceof TextControl) {
				TextControl textControl = (TextControl)view;
				textControl.setScale(nAnimationZoomFactor);
				Rect frameRect =
						textControl.getFrameRectAt(animationZoomFactor);
				Rect clip = new Rect(scaledViewport);
				if (clip.intersect(frameRect)) {
					clip.offset(-frameRect.left, -frameRect.top);
				} else {
					clip.setEmpty();
				}
				textControl.updateFrameScaled(clip,
						animationZoomFactor, oldZoomFactor);
			} else if (view instanceof PlayerView) {
				PlayerView playerView = (PlayerView)view;
				playerView.setScale(animationZoomFactor);
			} else if (view instanceof PluginCanvasView) {
				PluginCanvasView pluginCanvas = (PluginCanvasView)view;
				pluginCanvas.applyZoomClip(getScaledViewport(),
						animationZoomFactor, oldZoomFactor);
			}
		}
		// zooming is cleared only after all children are updated, and backgrounds are reset last.
		zooming = false;
		if (isMainFrame && containerView != null) {
			containerView.resetBackgroundViews();
		}
	}

	/**
	 * Passes everything unchanged to drawTileScaled, which applies the additional offset.
	 */
	public void drawTileWithOffsetBitmap(Bitmap bmp, int srcX, int srcY,
			int srcWidth, int srcHeight, int dstX, int dstY, int dstWidth, int dstHeight) {
		drawTileScaled(bmp, srcX, srcY, srcWidth, srcHeight, dstX, dstY, dstWidth, dstHeight);
	}

	/**
	 * The destination is turned from pixels into content units with the committed zoom; dstX 300
	 * at zoom 1.5 becomes 200.
	 */
	public void drawBitmapScaled(Bitmap bmp, int srcX, int srcY, int srcWidth,
			int srcHeight, int dstX, int dstY, int dstWidth, int dstHeight) {
		drawTileScaled(bmp, srcX, srcY, srcWidth, srcHeight,
				(int)(dstX / zoomFactor + 0.5),
				(int)(dstY / zoomFactor + 0.5),
				(int)(dstWidth / zoomFactor + 0.5),
				(int)(dstHeight / zoomFactor + 0.5));
	}

	/**
	 * True when tiling is off, or when a tile renderer exists.
	 */
	public boolean hasServerViewportOrTiling() {
		return !tilingEnabled || tileRenderer != null;
	}

	//=========================================================================
	// View & ViewGroup methods
	//=========================================================================

	public void setFrameSize(int w, int h) {
		// The recorded server size is reset so the next content size report is recorded again,
		// then the size goes out through setSizeInternal.
		serverContentWidth = serverContentHeight = 0;
		setSizeInternal(w, h);
	}

	/**
	 * Draws only the canvas clip area: with a tile renderer the tiles at animationZoomFactor,
	 * otherwise the shared bitmap.
	 */
	void drawContent(Canvas canvas) {
		clipBounds = canvas.getClipBounds();
		if (tileRenderer != null) {
			tileRenderer.draw(canvas, clipBounds, animationZoomFactor);
		} else {
			// The shared bitmap is filled for the clip, the callers passing the clip's left, top,
			// right and bottom in the four destination slots, then copied onto the canvas at the
			// clip; during a zoom animationZoomFactor does the conversion, otherwise
			// drawBitmapScaled uses zoomFactor.
			Bitmap bitmap = LemonUtilities.getBitmap();
			if (bitmap != null) {
				if (zooming) {
					drawTileScaled(bitmap, 0, 0, clipBounds.width(), clipBounds.height(),
							(int)(clipBounds.left / animationZoomFactor + 0.5),
							(int)(clipBounds.top / animationZoomFactor + 0.5),
							(int)(clipBounds.right / animationZoomFactor + 0.5),
							(int)(clipBounds.bottom / animationZoomFactor + 0.5));
				} else {
					drawBitmapScaled(bitmap, 0, 0, clipBounds.width(), clipBounds.height(),
							clipBounds.left, clipBounds.top, clipBounds.right,
							clipBounds.bottom);
				}
				canvas.drawBitmap(bitmap, new Rect(0, 0,
						clipBounds.width(), clipBounds.height()), clipBounds, null);
			}
		}
	}

	/**
	 * Visible area in pixels over the scaled content. For a child frame it is cut to the part its
	 * parent shows, recursively up to the root frame, so a child scrolled out of view or detached
	 * gets an empty rect.
	 */
	public Rect getScaledViewport() {

		Rect viewport = getScaledClientViewport();

		if (!isMainFrame) {
			BrowserFrameView pChild_BFV = getParentFrame();
			if (pChild_BFV == null) {
				// The parent has been removed, thus the child should no longer
				// be visible
				viewport.setEmpty();
			} else {
				Rect rect = getScaledFrameRect();
				Rect parentViewport = pChild_BFV.getScaledViewport();
				// The parent's visible area is moved into this frame's scrolled coordinates: minus
				// the frame origin, plus this frame's scroll.
				parentViewport.offset(
						getScrollX() - rect.left,
						getScrollY() - rect.top);
				if (!viewport.intersect(parentViewport))
					viewport.setEmpty();
			}
		}
		return viewport;
	}

	/**
	 * Spans the scroll position over the scaled frame size, minus a locked toolbar's visible
	 * height at the bottom, shifted by the scaled offset; scroll (0,400), size 1080 × 1920 and a
	 * 150-pixel toolbar give (0,400,1080,2170).
	 */
	private Rect getScaledClientViewport() {

		int scrolledY = 0;
		if (isMainFrame && puffinView != null && puffinView.isToolbarLocked()) {
			scrolledY = puffinView.getToolBarVisibleHeight();
		}
		Point size = getScaledSize();
		int left = getScrollX();
		int top = getScrollY();
		int right = getScrollX() + size.x;
		int bottom = getScrollY() + size.y - scrolledY;
		Rect result = new Rect(left, top, right, bottom);
		result.offset(
				(int)(additionalScrollOffset.x * zoomFactor + 0.5),
				(int)(additionalScrollOffset.y * zoomFactor + 0.5));
		return result;
	}

	private Point getScaledSize() {
		// The main frame's rect is scaled by the density and child frame rects by the animated
		// zoom.
		float realZoomFactor =
				(isMainFrame
						? PuffinView.density
								: animationZoomFactor);
		int width =
				(int) (getFrameRect().width() * realZoomFactor + 0.5);
		int height =
				(int) (getFrameRect().height() * realZoomFactor + 0.5);
		int viewWidth = getWidth();
		int viewHeight = getHeight();
		// A size within 10 pixels of the view's actual size takes the view's size, so rounding
		// leaves no thin gap or overhang.
		if (Math.abs(width - viewWidth) < 10) {
			// Handle rounding errors.
			width = viewWidth;
		}
		if (Math.abs(height - viewHeight) < 10) {
			height = viewHeight;
		}
		if (isMainFrame) {
			// Limit the size to the display
			Display display =
					((WindowManager)getContext().getSystemService(
							Context.WINDOW_SERVICE)).getDefaultDisplay();
			width = Math.min(width, display.getWidth());
			height = Math.min(height, display.getHeight());
		}
		return new Point(width, height);
	}

	/**
	 * @return The bounds of the frame in pixels after scaling
	 */
	public Rect getScaledOriginalFrameRect() {
		// Same as getScaledFrameRect but from the rect before the transform translation.
		float realZoomFactor =
				(isMainFrame
						? PuffinView.density
								: animationZoomFactor);
		Point size = getScaledSize();
		Rect result = new Rect();
		result.left =
				(int) (originalFrameRect.left * realZoomFactor + 0.5);
		result.top =
				(int) (originalFrameRect.top * realZoomFactor + 0.5);
		result.right = result.left + size.x;
		result.bottom = result.top + size.y;
		return result;
	}

	/**
	 * @return The bounds of the frame in pixels after scaling
	 */
	@Override
	public Rect getScaledFrameRect() {
		// The origin is scaled from getFrameRect and the size is getScaledSize, so width and
		// height share its rounding and display limit.
		float realZoomFactor =
				(isMainFrame
						? PuffinView.density
								: animationZoomFactor);
		Point size = getScaledSize();
		Rect result = new Rect();
		result.left =
				(int) (getFrameRect().left * realZoomFactor + 0.5);
		result.top =
				(int) (getFrameRect().top * realZoomFactor + 0.5);
		result.right = result.left + size.x;
		result.bottom = result.top + size.y;
		return result;
	}

	@Override
	public Rect getOriginalFrameRect() {
		return originalFrameRect;
	}

	/**
	 * The translated frameRect is used only when apiLevelBeyond(11) holds; otherwise the transform
	 * translation is ignored.
	 */
	@Override
	public Rect getFrameRect() {
		if (LemonUtilities.apiLevelBeyond(11)) {
			return frameRect;
		}
		return originalFrameRect;
	}

	@Override
	public BrowserFrameView getParentFrame() {
		// A frame holding a PuffinView is the root and has no parent frame; a frame without a
		// container is detached.
		if (puffinView != null) {
			return null;
		}
		if (containerView == null) {
			return null;
		}
		HtmlViewParent parent =
				(HtmlViewParent) containerView.getParent();
		if (parent == null) {
			return null;
		}
		// The container sits directly in a parent frame or in one of its render layers; any other
		// parent type raises an Error.
		if (parent instanceof BrowserFrameView) {
			return (BrowserFrameView) parent;
		} else
		if (parent instanceof RenderLayerView) {
			return ((RenderLayerView) parent).getBrowserFrameView();
		}
		throw new Error("unexpected class of parent: " + parent);
	}

	@Override
	public Rect getAbsoluteFrameRect() {
		// The root frame's absolute rect is its full content; other frames are placed in root
		// content units.
		if (isMainFrame) {
			return new Rect(0, 0, contentWidth, contentHeight);
		}
		Rect result = new Rect(getFrameRect());
		Rect rect = getParentFrame().getAbsoluteFrameRect();
		// A non-root parent's absolute origin minus its scroll in content units shifts the rect;
		// for a root parent the rect is already in those units.
		if (!getParentFrame().isMainFrame) {
			// Parent might have been scrolled
			result.offset(
					rect.left - (int)
							(getParentFrame().getScrollX() / getParentFrame().getZoomFactor()),
					rect.top - (int)
							(getParentFrame().getScrollY() / getParentFrame().getZoomFactor()));
		}
		// The result is clipped to the parent's absolute rect and is empty when they do not
		// overlap.
		if (!result.intersect(rect)) {
			// The frame is outside the parent's clipping region
			result.setEmpty();
		}
		return result;
	}

	@Override
	public Rect getFrameRectAt(float versionZoom) {
		return getScaledFrameRect();
	}

	@Override
	public void setClipRect(Rect r) {
		if (renderer != null) {
			renderer.setClipRect(r);
		}
	}

	@Override
	public long getObjectId() {
		return getObjectIdNative();
	}

	@Override
	public void paintContent(Canvas mCanvas) {

	}

	@Override
	public int getZIndex() {
		return getZIndexNative();
	}

	Rect getScaledRectBasedOnRenderLayer() {
		return offsetRectByLayer(getFrameRect(), animationZoomFactor);
	}

	@Override
	void initialize() {
		throw new Error("Not Reached.");
	}

	@Override
	boolean isReady() {
		return isRenderLayer();
	}

	@Override
	long getRenderLayerID() {
		return getRenderLayerIdValue();
	}

	@Override
	Point getPositionBasedOnRenderLayer() {
		return getPositionInRenderLayer();
	}

	private boolean isRenderLayer() {
		return isrl();
	}

	private long getRenderLayerIdValue() {
		return grrli();
	}

	private Point getPositionInRenderLayer() {
		return parsePoint(gpborl());
	}

	//=========================================================================
	// Scrolling
	//=========================================================================

	public void onScrollStarted() {
		// onScreen is set before the dirty rect is replayed, so the replay is drawn instead of
		// stored again.
		onScreen = true;
		// Flush the invalidations collected while off screen
		if (!dirtyRect.isEmpty()) {
			postInvalidateLTRBNativeCallback(
					dirtyRect.left, dirtyRect.top,
					dirtyRect.right, dirtyRect.bottom);
			dirtyRect.setEmpty();
		}
		// The tile renderer is created here for frames that started off screen, then given the
		// current viewport.
		Rect viewport = getScaledViewport();
		if (tilingEnabled) {
			if (tileRenderer == null) {
				tileRenderer = new TileRenderer(
						this, isMainFrame, zoomFactor, false, false);
				tileRenderer.setContentSize(contentWidth, contentHeight);
			}
			tileRenderer.setViewport(viewport, animationZoomFactor);
		}

		// Nested containers are suspended, plugins activated and re-clipped, text controls
		// re-clipped and canvases clipped to the visible area.
		for (int i = getChildCount() - 1; i >= 0; --i) {
			View tempView = getChildAt(i);
			if (tempView instanceof BrowserFrameContainerView) {
				((BrowserFrameContainerView)tempView).suspendRendering();
			} else if (tempView instanceof PepperObjectView) {
				PepperObjectView pepperObjectView = (PepperObjectView)tempView;
				pepperObjectView.setNativeActive(true);
				Rect frameRect =
						pepperObjectView.getFrameRectAt(animationZoomFactor);
				Rect clip = new Rect(viewport);
				if (clip.intersect(frameRect)) {
					clip.offset(-frameRect.left, -frameRect.top);
				} else {
					clip.setEmpty();
				}
				pepperObjectView.updateFrame(clip, zoomFactor);
			} else if (tempView instanceof TextControl) {
				TextControl textControl = (TextControl) tempView;
				Rect frameRect = textControl.getScaledFrameRect();
				Rect clip = new Rect(viewport);
				if (clip.intersect(frameRect)) {
					clip.offset(-frameRect.left, -frameRect.top);
				} else {
					clip.setEmpty();
				}
				textControl.updateFrame(clip, zoomFactor);
			} else if (tempView instanceof PluginCanvasView) {
				((PluginCanvasView)tempView).applyClip(viewport, zoomFactor);
			}
		}
	}

	public void onScrollStopped() {
		// The frame counts as off screen again; nested containers resume rendering and plugins are
		// deactivated.
		onScreen = false;
		for (int i = getChildCount() - 1; i >= 0; --i) {
			View tempView = getChildAt(i);
			if (tempView instanceof BrowserFrameContainerView) {
				((BrowserFrameContainerView)tempView).resumeRendering();
			} else if (tempView instanceof PepperObjectView) {
				PepperObjectView pepperObjectView = (PepperObjectView)tempView;
				pepperObjectView.setNativeActive(false);
			}
		}
	}

	/**
	 * Scrolls by the drag delta and, when the frame cannot move in a requested direction,
	 * hit-tests the point in scaled pixels before reporting mWillResponseTouchEvent; the main
	 * frame first calls pauseEmbeddedObjects.
	 */
	public ScrollResult onPointerDown(int x, int y, float deltaX, float deltaY) {
		if (isMainFrame) {
			pauseEmbeddedObjects();
		}
		Point pt = new Point(x, y);
		pt.offset(getScrollX(), getScrollY());
		ScrollResult result = scrollByDelta(deltaX, deltaY);
		if (deltaX != 0 && !result.canScrollX
				|| deltaY != 0 && !result.canScrollY) {
			hitTestNode(pt.x, pt.y);
		}
		result.handled = mWillResponseTouchEvent;
		return result;
	}

	public ScrollResult onPointerMove(int x, int y, float deltaX, float deltaY) {
		// The point arrives in view pixels and the scroll is added; the active child frame is
		// offered the move first.
		Point pt = new Point(x, y);
		pt.offset(getScrollX(), getScrollY());
		if (activeChildFrame != null) {
			Rect rect = activeChildFrame.getScaledFrameRect();
			// Child rects are shifted back by the scaled additional offset to match the point.
			rect.offset(
					(int)(-additionalScrollOffset.x * zoomFactor + 0.5),
					(int)(-additionalScrollOffset.y * zoomFactor + 0.5));
			ScrollResult result = activeChildFrame.onPointerMove(
					pt.x - rect.left, pt.y - rect.top, deltaX, deltaY);
			// A child that can scroll in neither axis is released and the move falls through to
			// the normal search.
			if (!result.canScrollY && !result.canScrollX) {
				activeChildFrame = null;
			} else {
				return result;
			}
		}
		List<BrowserFrameView> children = 
				(List<BrowserFrameView>) containerView.collectChildFrameViews(true);

		boolean ignoreTap = false;
		ScrollResult result;
		for (BrowserFrameView view : children) {
			Rect rect = view.getScaledFrameRect();
			rect.offset(
					(int)(-additionalScrollOffset.x * zoomFactor + 0.5),
					(int)(-additionalScrollOffset.y * zoomFactor + 0.5));
			if (rect.contains(pt.x, pt.y)) {
				result = view.onPointerMove(pt.x - rect.left, pt.y
						- rect.top, deltaX, deltaY);
				// handled flags from children are kept even when they cannot scroll, so the root
				// frame can still report a handled move.
				ignoreTap |= result.handled;
				// A child that can scroll becomes active and its result is returned without
				// scrolling this frame.
				if (result.canScrollY || result.canScrollX) {
					// Child view will be scrolled
					activeChildFrame = view;
					return result;
				}
			}
		}

		// The root frame returns a result without scrolling itself; any other frame with no
		// scrollable child scrolls itself through onPointerDown.
		if (isMainFrame) {
			result = new ScrollResult(this);
			result.handled = ignoreTap;
			return result;
		} else {
			return onPointerDown(x, y, deltaX, deltaY);
		}
	}

	public void onPointerUp(int x, int y, float vx, float vy) {
		// The first call of a fling marks scrolling and, for the main frame, pauses embedded
		// objects.
		if (!scrolling) {
			scrolling = true;
			if (isMainFrame) {
				pauseEmbeddedObjects();
			}
		}

		for (BrowserFrameView view : (List<BrowserFrameView>) containerView.collectChildFrameViews(true)) {
			Rect rect = new Rect(view.getScaledFrameRect());
			// Here the child rects are moved into view coordinates instead of moving the point.
			rect.offset(-getScrollX(), -getScrollY());
			rect.offset(
					(int)(-additionalScrollOffset.x * zoomFactor + 0.5),
					(int)(-additionalScrollOffset.y * zoomFactor + 0.5));
			if (rect.contains(x, y)) {
				// A child gets the fling only if it can scroll opposite to the velocity, matching
				// startFling's negated velocity.
				if (view.canScrollHorizontally(-vx) || view.canScrollVertically(-vy)) {
					view.onPointerUp(x - rect.left, y - rect.top, vx, vy);
					return;
				}
			}
		}

		// No child took the fling, so this frame flings itself.
		startFling(vx, vy);
	}

	/**
	 * @return true if the view is scrolling.
	 */
	public boolean stopFling() {
		// Stops flings in this frame and all nested frames; returns true if any scroller was still
		// running.
		boolean ret = false;

		List<BrowserFrameView> children = (List<BrowserFrameView>) containerView.getChildFrameViews();
		for (BrowserFrameView browserFrameView_pChild : children) {
			ret |= browserFrameView_pChild.stopFling();
		}
		if (!scroller.isFinished()) {
			scroller.forceFinished(true);
			ret = true;
		}

		return ret;
	}

	private int getMaxScrollX() {
		// Scaled content size minus scaled frame size, floored at 0; 1000 units at 1.5 are 1500
		// pixels, so a 1080-pixel frame gives 420.
		Rect scaledFrameRect = getScaledFrameRect();
		int maxScrollX =
				(int) (contentWidth * animationZoomFactor
						- scaledFrameRect.width() + 0.5);
		return Math.max(maxScrollX, 0);
	}

	private int getMaxScrollY() {
		Rect scaledFrameRect = getScaledFrameRect();
		int maxScrollY =
				(int) (contentHeight * animationZoomFactor
						- scaledFrameRect.height() + 0.5);
		return Math.max(maxScrollY, 0);
	}

	private boolean canScrollHorizontally(float dx) {
		int maxScrollX = getMaxScrollX();
		// A negative dx needs scroll above 0 and a positive dx needs room below the maximum; dx 0
		// is true only strictly between the ends, and at scrollX 0 a dx of -5 gives false.
		return (getScrollX() > 0 || !(dx <= 0)) && 
				(getScrollX() < maxScrollX || !(dx >= 0));
	}

	public boolean canScrollVertically(float dy) {
		// Same rule as canScrollHorizontally on the vertical axis.
		int maxScrollY = getMaxScrollY();
		return (getScrollY() > 0 || !(dy <= 0)) && 
				(getScrollY() < maxScrollY || !(dy >= 0));
	}

	public ScrollResult scrollByDelta(float dx, float dy) {
		if (PuffinView.verboseLogging) {
			Log.i("lemon_java", "BrowserFrameView.onScrollBy: dx="
					+ dx + " dy=" + dy);
		}
		// scrollInProgress is set here and cleared in onScrollFinished.
		scrollInProgress = true;
		awakenScrollBars(ViewConfiguration.getScrollDefaultDelay());
		int maxScrollY = getMaxScrollY();
		// The target is clamped to [0, max]; the cast truncates fractional deltas.
		int destY = getScrollY() + (int) dy;
		if (destY < 0) {
			destY = 0;
		} else if (destY > maxScrollY) {
			destY = maxScrollY;
		}
		int maxScrollX = getMaxScrollX();
		int destX = getScrollX() + (int) dx;
		if (destX < 0) {
			destX = 0;
		} else if (destX > maxScrollX) {
			destX = maxScrollX;
		}

		// Vertical movement is applied only when canScrollVertically allows it, while horizontal
		// movement is always applied after clamping.
		scrollBy(destX - getScrollX(), canScrollVertically(dy) ? destY - getScrollY() : 0);
		ScrollResult result = new ScrollResult(this);
		// canScrollX and canScrollY describe the state after the move, so a frame that just
		// reached its edge reports it can no longer scroll.
		result.canScrollX = canScrollHorizontally(dx);
		result.canScrollY = canScrollVertically(dy);
		result.handled = false;
		int viewportLeft =
				(int) (getScrollX() / animationZoomFactor + 0.5);
		int viewportTop =
				(int) (getScrollY() / animationZoomFactor + 0.5);
		int viewportWidth =
				(int) (getWidth() / animationZoomFactor + 0.5);
		int viewportHeight =
				(int) (getHeight() / animationZoomFactor + 0.5);
		// The viewport is only stored; it is sent when the scroll finishes.
		saveViewport(new Rect(
				viewportLeft,
				viewportTop,
				viewportLeft + viewportWidth,
				viewportTop + viewportHeight));

		return result;
	}

	public void onScrollFinished() {
		if (PuffinView.verboseLogging) {
			Log.i("lemon_java", "BrowserFrameView.onScrollEnd");
		}
		// The active child is forgotten so the next gesture is routed afresh.
		activeChildFrame = null;

		scrollInProgress = false;
		// With a fling running, the pending viewport waits for computeScroll; without tiles
		// nothing is sent here.
		if (tileRenderer != null && !scrolling) {
			restoreSavedViewport();
			if (isMainFrame) {
				resumeEmbeddedObjects();
			}
		}
		List<BrowserFrameView> children = (List<BrowserFrameView>) containerView.getChildFrameViews();
		for (BrowserFrameView browserFrameView : children) {
			browserFrameView.onScrollFinished();
		}
	}

	public void startFling(float vx, float vy) {
		{
			// Detect the major axis swiping gesture
			float absX = Math.abs(vx);
			// A fling more than 20 times stronger on one axis drops the other axis; vx 2100 and vy
			// 100 give 21, so vy becomes 0.
			float absY = Math.abs(vy);
			float ratio =
					(absX > absY) ? Math.abs(absX / absY) : Math
							.abs(absY / absX);
			if (ratio > 20) {
				if (absX > absY) {
					vy = 0;
				} else {
					vx = 0;
				}
			}
		}

		// Show the scroll button for long scroll
		if (isMainFrame && vy != 0) {
			int scrollY = getScrollY();
			boolean checkingForScrollToBottom = vy > 0;
			// For the main frame a fast vertical fling, over 1000 in magnitude, shows the scroll
			// button when it heads toward an end more than 100 pixels away.
			if ((checkingForScrollToBottom && scrollY > 100 ||
					!checkingForScrollToBottom
							&& scrollY < getMaxScrollY() - 100)
					&& Math.abs(vy) > 1000) {
				scrollDown = checkingForScrollToBottom;
				if (puffinView != null) {
					puffinView.showScrollButton(scrollDown);
				}
			}
		}

		// Velocities are negated, so a positive vy lowers scrollY; the fling is bounded by [0,
		// max] on both axes.
		scroller.fling(
				getScrollX(),
				getScrollY(),
				-(int)vx,
				-(int)vy,
				0, // minX
				getMaxScrollX(),
				0, // minY
				getMaxScrollY());
		awakenScrollBars(ViewConfiguration.getScrollDefaultDelay());
		invalidate();
	}

	public void startAutoScroll() {
		// Any fling is stopped and the step count reset, then the first step runs at once.
		stopFling();
		autoScrollStep = 0;
		autoScrolling = true;
		stepAutoScroll();
	}

	private void stepAutoScroll() {
		autoScrollStep++;
		int step = 500;
		// The first ten steps move 500 pixels each and later ones 40000, clamped to the content;
		// with scrollDown, 3000 goes to 2500.
		if (autoScrollStep > 10) {
			step = 40000;
		}
		int ll = getScrollY() + step * (scrollDown ? -1 : 1);
		int maxScroll = getMaxScrollY();
		ll = scrollDown ? Math.max(0, ll) : Math.min(maxScroll, ll);
		scrollTo(getScrollX(), ll);

		// Reaching either end stops the auto scroll; until then steps repeat every 50 ms.
		if (ll <= 0 || ll >= maxScroll) {
			autoScrolling = false;
		}

		if (autoScrolling) {
			handler.postDelayed(new AutoScrollRunnable(this), 50); 
		} else {
			// At the end the viewport is sent, and when moving toward the top the toolbar is
			// expanded.
			updateViewportAfterScroll();
			if (scrollDown && puffinView != null) {
				puffinView.expandToolbar();
			}
		}
	}

	void updateViewportAfterScroll() {
		// The content-unit viewport comes from the current scroll and view size and is sent at
		// once rather than left pending.
		int viewportLeft = (int) (getScrollX() / animationZoomFactor + 0.5);
		int viewportTop = (int) (getScrollY() / animationZoomFactor + 0.5);
		int viewportWidth =
				(int) (getWidth() / animationZoomFactor + 0.5);
		int viewportHeight =
				(int) (getHeight() / animationZoomFactor + 0.5);
		saveViewport(new Rect(
				viewportLeft,
				viewportTop,
				viewportLeft + viewportWidth,
				viewportTop + viewportHeight));
		restoreSavedViewport();
	}

	public void cancelAutoScroll() {
		// Clears the flag that stepAutoScroll checks before posting its next step.
		autoScrolling = false;
	}

	public void pauseEmbeddedObjects() {
		EmbeddedObjectView.initPlugin();
	}

	public void resumeEmbeddedObjects() {
		EmbeddedObjectView.shutdownPlugin();
	}

	/**
	 * Returns a new Point on each call; offset (0,50) at zoom 2 gives (0,100).
	 */
	public final Point getScaledAdditionalScrollOffset() {
		return new Point(
				(int)(additionalScrollOffset.x * zoomFactor + 0.5),
				(int)(additionalScrollOffset.y * zoomFactor + 0.5));
	}

	void saveServerViewport() {
		// Only the main frame keeps a saved server viewport; it is a copy and getServerViewport
		// returns it until clearServerViewport runs.
		if (isMainFrameView()) {
			serverViewport = new Rect(getServerViewport());
		}
	}

	void clearServerViewport() {
		if (isMainFrameView()) {
			serverViewport = null;
		}
	}

	private boolean hasServerViewport() {
		return serverViewport != null;
	}

	/**
	 * Renderer callback for a cached tile; the cached bitmap's handle goes to b unchanged, without
	 * the additional offset.
	 */
	@Override
	public void drawCachedTile(
			CacheBitmap tileBitmap,
			int tileWidth,
			int tileHeight,
			int left,
			int top,
			int clipWithFrameLeft,
			int clipWithFrameTop,
			int clipWithFrameRight,
			int clipWithFrameBottom) {
		b(
				tileBitmap.getNativeClass(),
				tileWidth,
				tileHeight,
				left,
				top,
				clipWithFrameLeft,
				clipWithFrameTop,
				clipWithFrameRight,
				clipWithFrameBottom);
	}

	/**
	 * Passes its nine arguments on in the same order.
	 */
	@Override
	public void drawTileBitmap(Bitmap bitmap, int tileWidth, int tileHeight,
			int left, int top, int clipRectLeft, int clipRectTop,
			int clipRectRight, int clipRectBottom) {
		drawTileWithOffsetBitmap(bitmap, tileWidth, tileHeight, left, top,
				clipRectLeft, clipRectTop, clipRectRight, clipRectBottom);
	}

	@Override
	public void invalidateTile(int left, int top, int right, int bottom) {
		postInvalidate(left, top, right, bottom);
	}

	@Override
	public void postInvalidate(int left, int top, int right, int bottom) {
		// The widget carries the content, so it is invalidated along with this view.
		try {
			super.postInvalidate(left, top, right, bottom);
			if (widget != null) {
				widget.postInvalidate(left, top, right, bottom);
			}
		} catch (NullPointerException np) {
			// A NullPointerException is logged and, the first time only, reported with a dialog
			// asking to update the OS; later ones are swallowed.
			if (!errorReported) {
				errorReported = true;

				Log.e("lemon_java", "BrowserFrameView.postInvalidate: NullPointerException");
				np.printStackTrace();
				new DialogBuilder(getContext())
				.setTitle(StringRes.upgrade_os_title)
				.setMessage(StringRes.upgrade_os_message)
				.setMessage(StringRes.upgrade_os_message)
				.setPositiveButton(StringRes.alert_dialog_ok,
						null).show();
			}
		}
	}

	@Override
	public void postInvalidate() {
		super.postInvalidate();
		if (widget != null) {
			widget.postInvalidate();
		}
	}

	@Override
	public void invalidate() {
		super.invalidate();
		if (widget != null) {
			widget.invalidate();
		}
	}

	/**
	 * Returning false leaves touch events unconsumed here; gestures arrive through the pointer
	 * methods.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Use onPointerDown(), onPointerMove() and onPointerUp().
		return false;
	}

	/**
	 * The scrollbar range is the scaled content size and the extent the scaled frame size, so the
	 * thumb matches what is visible.
	 */
	@Override
	protected int computeHorizontalScrollRange() {
		return (int) (contentWidth * animationZoomFactor + 0.5);
	}

	@Override
	protected int computeHorizontalScrollOffset() {
		return getScrollX();
	}

	@Override
	protected int computeVerticalScrollRange() {
		return (int) (contentHeight * animationZoomFactor + 0.5);
	}

	@Override
	protected int computeVerticalScrollOffset() {
		return getScrollY();
	}

	@Override
	protected int computeHorizontalScrollExtent() {
		return getScaledFrameRect().width();
	}

	@Override
	protected int computeVerticalScrollExtent() {
		return getScaledFrameRect().height();
	}

	/**
	 * Advances a running fling one step per call, and a zoom in progress ends the fling at once.
	 */
	@Override
	public void computeScroll() {

		boolean stillMoving = scroller.computeScrollOffset();
		if (PuffinView.verboseLogging) {
			Log.i("lemon_java", "BrowserFrameView.computeScroll: " + stillMoving);
		}

		if (stillMoving) {
			if (zooming) {
				scroller.forceFinished(true);
				return;
			}
			int x = getScrollX();
			int y = getScrollY();
			int newX = scroller.getCurrX();
			int newY = scroller.getCurrY();
			if (PuffinView.verboseLogging) {
				Log.i("lemon_java", "BrowserFrameView.computeScroll: current: ("
						+ x + "," + y + " call scrollTo (" + newX + ", " + newY
						+ ")");
			}
			// Each moved step stores the viewport in content units and shows the scrollbars;
			// nothing is sent until the fling ends.
			if (x != newX || y != newY) {
				scrollTo(newX, newY);
				int viewportLeft = 
						(int) (scroller.getCurrX()
								/ animationZoomFactor + 0.5);
				int viewportTop = 
						(int) (scroller.getCurrY()
								/ animationZoomFactor + 0.5);
				int viewportWidth =
						(int) (getWidth() / animationZoomFactor + 0.5);
				int viewportHeight =
						(int) (getHeight() / animationZoomFactor + 0.5);
				saveViewport(new Rect(
						viewportLeft,
						viewportTop,
						viewportLeft + viewportWidth,
						viewportTop + viewportHeight
						));

				awakenScrollBars(ViewConfiguration.getScrollDefaultDelay());
			}
		} else {
			// At the end of a fling the pending viewport is sent, the scroll button hidden after a
			// delay and, for the main frame, embedded objects resumed.
			if (scrolling) {
				restoreSavedViewport(); 
				if (puffinView != null) {
					puffinView.hideScrollButtonDelayed();
				}
				scrolling = false;
				if (isMainFrame) {
					resumeEmbeddedObjects();
				}
			}
		}
	}

	@Override
	public void onScrollChanged(int l, int t, int oldl, int oldt) {
		if (PuffinView.verboseLogging) {
			Log.i("lemon_java", "BrowserFrameView.onScrollChanged: (" + oldl + ","
					+ oldt + ") -> (" + l + "," + t + ")");
		}
		if (containerView != null) {
			// Backgrounds are reset only outside a zoom, but render layers always follow the
			// scroll.
			if (!zooming) {
				containerView.resetBackgroundViews();
			}
			if (isMainFrame && puffinView != null) {
				puffinView.refreshValidation();
			}
			containerView.updateRenderLayers();
		}
	}

	/**
	 * Every scroll stores the new viewport in content units for restoreSavedViewport; scroll
	 * (300,600), width 1080 and zoom 1.5 give left 200, top 400, width 720.
	 */
	@Override
	public void scrollTo(int x, int y) {
		if (PuffinView.verboseLogging) {
			if (isMainFrame) {
				LemonUtilities.logStackTraceString("lemon_java",
						"BrowserFrameView.scrollTo(bt): ");
			}
			Log.d("lemon_java", "BrowserFrameView.scrollTo: begin x=" + x
					+ " y=" + y + " (" + getScrollX() + "," + getScrollY()
					+ ") mIsMainFrame=" + isMainFrame);
		}
		super.scrollTo(x, y);
		if (PuffinView.verboseLogging) {
			Log.d("lemon_java", "BrowserFrameView.scrollTo: after super x=" + x
					+ " y=" + y + " (" + getScrollX() + "," + getScrollY()
					+ ") mIsMainFrame=" + isMainFrame);
		}

		int viewportLeft =
				(int) (getScrollX() / animationZoomFactor + 0.5);
		int viewportTop = (int) (getScrollY() / animationZoomFactor + 0.5);
		int viewportWidth = (int) (getWidth() / animationZoomFactor + 0.5);
		int viewportHeight = (int) (getHeight() / animationZoomFactor + 0.5);
		saveViewport(new Rect(
				viewportLeft,
				viewportTop,
				viewportLeft + viewportWidth,
				viewportTop + viewportHeight));
	}

	/**
	 * Like scrollTo, this stores the resulting viewport after the move.
	 */
	@Override
	public void scrollBy(int dx, int dy) {
		if (PuffinView.verboseLogging) {
			Log.d("lemon_java", "BrowserFrameView.scrollBy: begin x=" + dx + " y="
					+ dy + " (" + getScrollX() + "," + getScrollY() + ")");
		}
		super.scrollBy(dx, dy);
		if (PuffinView.verboseLogging) {
			Log.d("lemon_java", "BrowserFrameView.scrollBy: after super x=" + dx
					+ " y=" + dy + " (" + getScrollX() + "," + getScrollY()
					+ ")");
		}
		int viewportLeft = (int) (getScrollX() / animationZoomFactor + 0.5);
		int viewportTop = (int) (getScrollY() / animationZoomFactor + 0.5);
		int viewportWidth = (int) (getWidth() / animationZoomFactor + 0.5);
		int viewportHeight = (int) (getHeight() / animationZoomFactor + 0.5);
		saveViewport(new Rect(
				viewportLeft,
				viewportTop,
				viewportLeft + viewportWidth,
				viewportTop + viewportHeight));
	}

	public void adoptChildView(HTMLView childView) {
		// A view already in this frame is left alone; one elsewhere is removed from its parent
		// first, since addView rejects a view that has a parent.
		ViewGroup parent = (ViewGroup) childView.getParent();
		if (parent != null) {
			if (parent == this) {
				return;
			}
			parent.removeView(childView);
		}

		childView.setHTMLParentView(this);
		addView(childView);
	}
	/**
	 * Child order is drawing order, back to front, so foregroundFirst lists the topmost view
	 * first.
	 */
	public List getChildHTMLViews(boolean foregroundFirst) {
		List children = new ArrayList();
		for (int i = 0; i < getChildCount(); ++i) {
			View child = getChildAt(i);
			if (child instanceof HTMLView) {
				children.add((HTMLView) child);
			}
		}
		if (foregroundFirst) {
			Collections.reverse(children);
		}
		return children;
	}
	@Override
	public void updateChildViewports() {
		// Children are visited topmost first; plugins are marked visible only when their frame,
		// shifted back by the scaled offset, overlaps the visible area.
		Rect viewport = getScaledViewport();
		List children = getChildHTMLViews(false);
		Collections.reverse(children);
		for (Iterator i = children.iterator(); i
				.hasNext();) {
			HTMLView child = (HTMLView) i.next();

			if (child instanceof BrowserFrameContainerView) {
				((BrowserFrameContainerView)child).resetBackgroundViews(); 
			} else if (child instanceof PepperObjectView) {
				// Update the plugins in reverse order
				PepperObjectView pepperObjectView = (PepperObjectView)child;
				Rect frameRect = pepperObjectView.getFrameRectAt(zoomFactor);
				frameRect.offset(
						(int)(-additionalScrollOffset.x * zoomFactor + 0.5),
						(int)(-additionalScrollOffset.y * zoomFactor + 0.5));
				pepperObjectView.setNativeVisible(Rect.intersects(frameRect, viewport));

				pepperObjectView.showPreview();
				Rect clip = new Rect(viewport);
				if (clip.intersect(frameRect)) {
					clip.offset(-frameRect.left, -frameRect.top);
				} else {
					clip.setEmpty();
				}
				pepperObjectView.updateFrame(clip, zoomFactor);
			} else if (child instanceof TextControl) {
				final TextControl textControl = (TextControl) child;
				Rect frameRect = child.getScaledFrameRect();
				Rect clip = new Rect(viewport);
				if (clip.intersect(frameRect)) {
					clip.offset(-frameRect.left, -frameRect.top);
				} else {
					clip.setEmpty();
				}
				textControl.updateFrame(clip, zoomFactor);
			}
		}
		// Plugin canvases, the tile renderer and the renderer overlay follow the same visible
		// area.
		for (int i = getChildCount() - 1; i >= 0; --i) {
			View child = getChildAt(i);
			if (child instanceof PluginCanvasView) {
				((PluginCanvasView)child).applyClip(viewport, zoomFactor);
			}
		}

		if (tileRenderer != null) {
			tileRenderer.setViewport(viewport, zoomFactor);
		}
		if (renderer != null) {
			Rect frameRect = getScaledFrameRect();
			FrameLayout.LayoutParams rendererLayoutParams = (FrameLayout.LayoutParams)renderer.getLayoutParams();
			rendererLayoutParams.width = frameRect.width();
			rendererLayoutParams.height = frameRect.height();
			// The overlay is pinned at the scroll offset so it stays over the visible part while
			// its size matches the frame.
			rendererLayoutParams.leftMargin = getScrollX();
			rendererLayoutParams.topMargin = getScrollY();
			renderer.setLayoutParams(rendererLayoutParams);

		}
	}

	@Override
	public ControlGroup getControlGroup() {
		return HtmlViewUtils.collectControls(getChildHTMLViews(false));
	}

	// The BackgroundLayerView operations, which the container calls, are this frame's own.
	@Override
	public ViewArea getLargestChildArea() {
		return getControlGroup();
	}

	@Override
	public TextControl hitTestTextControl(int x, int y, boolean flag) {
		return findTextControl(x, y, flag);
	}

	@Override
	public void invalidateRect(Rect rect, float zoom) {
		updateFrame(rect, zoom);
	}

	@Override
	public void resetBackground() {
		updateChildViewports();
	}

	@Override
	public TextControl findTextControl(int x, int y, boolean isTrusted) {
		// x and y are in root content units like getAbsoluteFrameRect; points outside the frame
		// give null, and inside it the topmost matching child wins.
		Rect absoluteFrameRect = getAbsoluteFrameRect();
		if (!absoluteFrameRect.contains(x, y)) {
			return null;
		}
		return HtmlViewUtils.findTextControl(x, y, isTrusted, 
				getChildHTMLViews(true));
	}

	private void drawTileScaled(Bitmap bitmap, int srcX, int srcY, int srcWidth, int srcHeight,
			int dstX, int dstY, int dstWidth, int dstHeight) {
		// Callers pass right and bottom in the width and height slots, so all four destination
		// values get the offset.
		dstX += additionalScrollOffset.x;
		dstWidth += additionalScrollOffset.x;

		dstY += additionalScrollOffset.y;
		dstHeight += additionalScrollOffset.y;

		a(
				bitmap,
				srcX, srcY, srcWidth, srcHeight,
				dstX, dstY, dstWidth, dstHeight);
	}

	private void drawTileWithOffset(
			int bitmapHandle,
			int srcX,
			int srcY,
			int srcWidth,
			int srcHeight,
			int dstX,
			int dstY,
			int dstWidth,
			int dstHeight) {
		dstX += additionalScrollOffset.x;
		dstWidth += additionalScrollOffset.x;

		dstY += additionalScrollOffset.y;
		dstHeight += additionalScrollOffset.y;
		b(bitmapHandle, srcX, srcY, srcWidth, srcHeight,
				dstX, dstY, dstWidth, dstHeight);
	}

	public void setSizeInternal(int w, int h) {
		c(w, h);
	}

	public void setZoomFactorInternal(float factor) {
		d(factor);
	}

	void setViewport(Rect viewport) {
		// Works on a copy so the caller's Rect is unchanged, and only the origin takes the
		// additional offset.
		viewport = new Rect(viewport);
		viewport.left += additionalScrollOffset.x;
		viewport.top += additionalScrollOffset.y;
		setViewportNative(
				viewport.left,
				viewport.top,
				viewport.width(),
				viewport.height());
	}

	private void setViewportNative(int left, int top, int width, int height) {
		PuffinView pView = getParentPuffinView();
		// The main frame drops viewport updates while the keyboard shows; they are not queued, so
		// a later scroll has to send a new one.
		if (isMainFrame && pView != null && pView.isKeyboardShowing()) {
			return;
		}

		e(left, top, width, height);
	}

	Rect getClientViewport() {
		return FrameRectUtils.scale(getScaledClientViewport(),
				1 / animationZoomFactor);
	}

	Rect getServerViewport() {

		// A saved server viewport is returned as is, not copied.
		if (hasServerViewport()) {
			return serverViewport;
		}

		// Otherwise the client viewport in content units is passed to gsv and its answer parsed.
		Rect clientViewport = getClientViewport();
		String tempString = gsv(
				clientViewport.left,
				clientViewport.top,
				clientViewport.width(),
				clientViewport.height());
		// A null answer falls back to a fixed 1024 × 600 rect at the origin.
		if (tempString == null) {
			return new Rect(0, 0, 1024, 600);
		}
		return parseRect(tempString);
	}

	private Rect parseRect(String inString) {
		String[] tokens = inString.split(" ");
		// Any count other than four tokens gives an empty rect, and a token that is not an integer
		// throws NumberFormatException.
		if (tokens.length != 4) {
			return new Rect();
		}
		int x1 = Integer.parseInt(tokens[0]);
		int y1 = Integer.parseInt(tokens[1]);
		int x2 = Integer.parseInt(tokens[2]);
		int y2 = Integer.parseInt(tokens[3]);
		return new Rect(x1, y1, x2, y2);
	}

	public boolean hitTestNode(int x, int y) {
		return f(x, y);
	}

	public void runScript(String script) {
		sla(script);
	}

	public void drawElementWithOffset(
			int bitmapHandle,
			int clipX, int clipY, int clipWidth, int clipHeight,
			int srcX, int srcY,
			int dstX, int dstY, long objectId) {

		// Source and destination origins take the offset, while the clip is passed unchanged.
		srcX += additionalScrollOffset.x;
		dstX += additionalScrollOffset.x;

		srcY += additionalScrollOffset.y;
		dstY += additionalScrollOffset.y;

		db(bitmapHandle, clipX, clipY, clipWidth, clipHeight, srcX, srcY, dstX, dstY, objectId);
	}

	public void requestRedraw() {
		ra();
	}

	private int getZIndexNative() {
		return gzi();
	}

	private long getObjectIdNative() {
		return goi();
	}

	private void renderElementBitmap(Bitmap bitmap, int handle) {
		re(bitmap, handle);
	}

	private void setPendingTouchCancel(boolean enabled) {
		stm(enabled);
	}

	private boolean hasNativeFlag() {
		return mriu();
	}

	//=========================================================================
	// Native methods
	//=========================================================================
	private native void db(int bitmapHandle,
			int clipX, int clipY, int clipWidth, int clipHeight,
			int srcX, int srcY,
			int dstX, int dstY,
			long objectId);
	private native long goi();
	private native String gpborl();
	private native long grrli();
	private native int gzi();
	private native boolean isrl();
	private native boolean mriu();
	private native void ra();
	private native void re(Bitmap bitmap, int handle);
	private native void stm(boolean enabled);

	public native void a(
			Bitmap bitmap,
			int x, int y,
			int width, int height,
			int filterX,
			int filterY,
			int filterWidth,
			int filterHeight);
	public native void b(
			int bitmapHandle,
			int x, int y,
			int width, int height,
			int filterX,
			int filterY,
			int filterWidth,
			int filterHeight);
	public native void c(int width, int height);
	public native void d(float factor);
	public native void e(int left, int top, int width, int height);
	public native boolean f(int x, int y);
	public native String gsv(int left, int top, int width, int height);
	public native void sla(String script);

}
