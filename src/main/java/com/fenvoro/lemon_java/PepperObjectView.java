/*
 * Hosts a natively driven plugin object inside a browser frame view. Native code calls the private
 * ...NativeCallback methods to report frame, clip, visibility, z-order, opacity, errors, video
 * info and device requests, and this view turns them into Android layout, drawing and system
 * calls. Geometry is kept in CSS pixels (mFrameRect, mClipRect) and multiplied by mZoomFactor
 * whenever setScale or updateCanvasLayout runs. That places a canvas child and, while the plugin
 * is shown, a render view beneath it. Camera and microphone use depend on runtime permissions, a
 * static camera id shared by every instance and a counter that holds the window's keep-screen-on
 * flag.
 */
package com.fenvoro.lemon_java;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Handler;
import android.util.Log;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.MimeTypeMap;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.fenvoro.puffin.R;
import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;

import unnamed.PluginRenderView;
import unnamed.FrameRectUtils;
import unnamed.FlipCameraReceiver;
import unnamed.MirrorCameraReceiver;
import unnamed.PreviewCloseClickListener;
import unnamed.PreviewClickListener;
import unnamed.HidePreviewRunnable;
import unnamed.ThumbnailUpdateRunnable;
import unnamed.FileStreamCompleteRunnable;
import unnamed.MicPermissionCallback;
import unnamed.CameraPermissionCallback;
import unnamed.CameraCapturer;
import unnamed.PepperCanvasView;
import unnamed.PermissionHelper;

public class PepperObjectView extends HTMLView
{
    private int mNativeClass;
    private BrowserFrameView mBrowserFrame = null;
    /**
     * Set by createFullscreenView and cleared by releaseFullscreen, which first tells it the
     * fullscreen view is gone.
     */
    private ComboPuffinView mComboPuffinView = null;
    /**
     * Copied from the browser frame at construction and replaced by setScale; every CSS-to-screen
     * conversion in this class multiplies by it.
     */
    private float mZoomFactor = 1.0f;
    /**
     * Last z index reported by native code; didSetZIndexNativeCallback acts only when a different
     * value arrives.
     */
    private int mZIndex = 0;
    private String mFrameKey = null;
    private String mLastKey = null;
    private String mLastSource = null;
    private GestureDetector.SimpleOnGestureListener mGestureListener = null;
    /*
     * PepperObject's logical rect: the coordinate and size in terms of CSS pixel
     */
    private Rect mFrameRect;
    /**
     * mRelativeRect and mScaledRect are handed out only through the static accessors below;
     * nothing in this class writes them.
     */
    private Rect mRelativeRect = new Rect();
    private Rect mScaledRect = new Rect();
    /*
     * the coordinate and size of flash need to be offset when flash or parent
     * frame are scrolled.
     */
    private Rect mClipRect = new Rect();
    /**
     * Frame origin minus clip origin in CSS pixels, set by didSetClipRectNativeCallback;
     * updateCanvasLayout scales it to shift the canvas so the clipped view still draws the plugin
     * at its true position.
     */
    private Point mClipOffset = new Point();
    /*
     * Place holder bitmap; replaced by the play button icon when a poster frame is shown.
     */
    public Bitmap mPlaceHolderBitmap = null;
    /**
     * Non-null only between createFullscreenView and releaseFullscreen;
     * setContentFormatNativeCallback tests it to know whether a fullscreen window exists.
     */
    public FullscreenPepperView mFullscreenPepper = null;
    /**
     * Set from outside through the accessor; with a started plugin it makes setScale swap the
     * placeholder for a play icon.
     */
    private boolean mHasPosterFrame;
    private boolean mPendingFrame = false;
    /**
     * Its alpha comes from setOpacityNativeCallback and it is exposed through getOpacityPaint for
     * drawing.
     */
    private Paint mOpacityPaint = new Paint();
    private Paint mTextOverPodPaint;
    private Paint mStrokePaint;
    private Matrix mScaleMatrix = new Matrix();
    private Rect mStrokeRect;
    /*
     * Text field for entering text.
     */
    private EditText mTextControl = null;
    private int mTextControlHeight;
    /**
     * (-1, -1) means no position yet; hasTextControlPosition tests for it and
     * setTextControlRectNativeCallback replaces it.
     */
    private Point mTextControlPosition;
    private int mContentWidth;
    private int mContentHeight;
    /**
     * Number of camera or microphone holds keeping the screen on; maintainKeepScreenOnFlag never
     * lets it drop below zero.
     */
    private int mKeepScreenOnCounter;

    private static final String LOGTAG = "lemon_java";

    /**
     * Static accessors and setters give outside code access to private fields and methods; each
     * setter returns the value it stored, and createPlayIcon delegates to createBitmap with a size
     * in screen pixels.
     */
    public static Bitmap createPlayIcon(PepperObjectView view, float size)
    {
        return view.createBitmap(size);
    }

    public static Rect getRelativeRect(PepperObjectView view)
    {
        return view.mRelativeRect;
    }

    public static String setFrameKey(PepperObjectView view, String frameKey)
    {
        view.mFrameKey = frameKey;
        return frameKey;
    }

    public static boolean setHasPosterFrame(PepperObjectView view, boolean hasPosterFrame)
    {
        view.mHasPosterFrame = hasPosterFrame;
        return hasPosterFrame;
    }

    public static Rect getScaledRect(PepperObjectView view)
    {
        return view.mScaledRect;
    }

    public static boolean setPendingFrame(PepperObjectView view, boolean pendingFrame)
    {
        view.mPendingFrame = pendingFrame;
        return pendingFrame;
    }

    public static float getZoomFactor(PepperObjectView view)
    {
        return view.mZoomFactor;
    }

    /**
     * True makes showPreview return false and stops setScale from resizing the preview views.
     */
    public static boolean setPreviewDisabled(PepperObjectView view, boolean previewDisabled)
    {
        view.mPreviewDisabled = previewDisabled;
        return previewDisabled;
    }

    public static boolean hasPosterFrame(PepperObjectView view)
    {
        return view.mHasPosterFrame;
    }

    /**
     * False makes the next enable request be declined once and re-armed, see
     * setAudioMicEnabledNativeCallback.
     */
    public static boolean setAudioMicEnabled(PepperObjectView view, boolean enabled)
    {
        view.mAudioMicEnabled = enabled;
        return enabled;
    }

    public static Paint getOpacityPaint(PepperObjectView view)
    {
        return view.mOpacityPaint;
    }

    /**
     * False makes the next camera enable request be skipped once and re-armed, see
     * setVideoCameraEnabledNativeCallback.
     */
    public static boolean setVideoCameraEnabled(PepperObjectView view, boolean enabled)
    {
        view.mVideoCameraEnabled = enabled;
        return enabled;
    }

    public static Rect getStrokeRect(PepperObjectView view)
    {
        return view.mStrokeRect;
    }

    public static Paint getStrokePaint(PepperObjectView view)
    {
        return view.mStrokePaint;
    }

    public static boolean isPendingFrame(PepperObjectView view)
    {
        return view.mPendingFrame;
    }

    public static int getErrorCode(PepperObjectView view)
    {
        return view.mErrorCode;
    }

    public static String getFrameKey(PepperObjectView view)
    {
        return view.mFrameKey;
    }

    public static String getLastKey(PepperObjectView view)
    {
        return view.mLastKey;
    }

    public static Paint getTextOverPodPaint(PepperObjectView view)
    {
        return view.mTextOverPodPaint;
    }

    public static String getLastSource(PepperObjectView view)
    {
        return view.mLastSource;
    }

    public static Paint getLabelPaint(PepperObjectView view)
    {
        return view.mLabelPaint;
    }

    public static Matrix getScaleMatrix(PepperObjectView view)
    {
        return view.mScaleMatrix;
    }

    public static BroadcastReceiver getFlipCameraReceiver(PepperObjectView view)
    {
        return view.mFlipCameraReceiver;
    }

    public static String getFlipCameraAction(PepperObjectView view)
    {
        return view.mFlipCameraAction;
    }

    public static BroadcastReceiver getMirrorCameraReceiver(PepperObjectView view)
    {
        return view.mMirrorCameraReceiver;
    }

    public static String getMirrorCameraAction(PepperObjectView view)
    {
        return view.mMirrorCameraAction;
    }

    public static Runnable getHideRunnable(PepperObjectView view)
    {
        return view.mHideRunnable;
    }

    public static Handler getPreviewHandler(PepperObjectView view)
    {
        return view.mHandler;
    }

    /**
     * Detaches the preview view created by showPreview when it is attached, keeping it for reuse.
     */
    public static void hidePreview(PepperObjectView view)
    {
        view.removePreview();
    }

    public static void startNativePlayer(PepperObjectView view)
    {
        view.launchNativePlayer();
    }

    public static BrowserFrameView getBrowserFrame(PepperObjectView view)
    {
        return view.mBrowserFrame;
    }

    public static void enableVideoCamera(PepperObjectView view)
    {
        view.setVideoCameraEnabledNativeCallback(true);
    }

    /**
     * Builds the view at CSS rect (x, y, width, height), registers it with the frame, sets the
     * paints for the current zoom and adds a canvas child sized to the scaled frame. The clip rect
     * starts equal to the frame rect, so the clip offset stays (0, 0) until native code sends a
     * clip.
     */
    public PepperObjectView(Context context, BrowserFrameView frame, int x, int y, int width, int height)
    {
        super(context);

        mBrowserFrame = frame;
        mFrameRect = new Rect(x, y, x + width, y + height);
        mClipRect.set(mFrameRect);
        mZoomFactor = mBrowserFrame.getZoomFactor();
        mTextControlPosition = new Point(-1, -1);

        mBrowserFrame.addChildView(this);

        mTextOverPodPaint = new Paint();
        mTextOverPodPaint.setTextSize(12 * mZoomFactor);
        mTextOverPodPaint.setColor(android.graphics.Color.GRAY);

        mScaleMatrix.setScale(mZoomFactor, mZoomFactor);

        mStrokePaint = new Paint();
        mStrokePaint.setStyle(Paint.Style.STROKE);
        mStrokePaint.setColor(0xffcccccc);

        // Stroke width is the zoom rounded to nearest and never below 2: zoom 3.0 gives (int)(3.0
        // + 0.5) = 3, and zoom 0.5 gives 1, which is raised to 2.
        int frameColorStrokeWidth = (int) ((mZoomFactor > 1.0 ? 1.0 * mZoomFactor : 1.0) + 0.5);
        frameColorStrokeWidth = Math.max(2, frameColorStrokeWidth); // Force to draw at least 1 pixel border.

        mStrokePaint.setStrokeWidth(frameColorStrokeWidth);

        Rect scaledFrameRect = this.getFrameRectAt(mZoomFactor);
        // Inset by half the stroke width so a centered stroke stays inside the scaled frame; width
        // 3 gives an inset of 1 on each side.
        mStrokeRect = new Rect(frameColorStrokeWidth / 2,
                frameColorStrokeWidth / 2,
                scaledFrameRect.width() - frameColorStrokeWidth / 2,
                scaledFrameRect.height() - frameColorStrokeWidth / 2);

        mCameraCapturer = null;
        // sCameraId is static, so once any view has chosen an id, later views skip this and reuse
        // it.
        if (-1 == sCameraId)
            setDefaultCameraId();
        mKeepScreenOnCounter = 0;

        mFrameKey = null;
        // Default placeholder; didSetErrorNativeCallback reloads it and setScale may replace it
        // with a play icon.
        mPlaceHolderBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.flashplayer);

        // The canvas starts at the origin at full scaled size; updateCanvasLayout later moves it
        // by the clip offset.
        mCanvasView = new PepperCanvasView(this, context);
        mCanvasView.setPadding(0, 0, 0, 0);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(scaledFrameRect.width(), scaledFrameRect.height());
        layoutParams.leftMargin = 0;
        layoutParams.topMargin = 0;
        layoutParams.gravity = Gravity.LEFT | Gravity.TOP;
        this.addView(mCanvasView, layoutParams);
    }

    public static PepperObjectView createNativeCallback(Context context, BrowserFrameView browserFrameView, int x, int y, int width, int height)
    {
        return new PepperObjectView(context, browserFrameView, x, y, width, height);
    }

    public int getNativeClass()
    {
        return mNativeClass;
    }

    public boolean hasTextControlPosition()
    {
        return mTextControlPosition.x != -1 && mTextControlPosition.y != -1;
    }

    /**
     * Adds the EditText at the stored text-control position scaled to screen pixels, 50 px wide
     * and as tall as the scaled control height plus 5 px above and below; height 20 at zoom 1.5
     * gives 30 + 10 = 40. Only one control is tracked, so a new call overwrites mTextControl.
     */
    public void setDummybTextControl(EditText text)
    {
        int controlWidth = 50;
        int controlHeight = (int) (mTextControlHeight * mZoomFactor) + 5 * 2;

        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(controlWidth, controlHeight);
        layoutParams.leftMargin = (int) (mTextControlPosition.x * mZoomFactor);
        layoutParams.topMargin = (int) (mTextControlPosition.y * mZoomFactor);
        layoutParams.gravity = Gravity.LEFT | Gravity.TOP;

        this.addView(text, layoutParams);
        mTextControl = text;
    }

    /**
     * Reapplies the geometry of setDummybTextControl after the native text rect changes; does
     * nothing when no control is attached.
     */
    private void updateTextControlLayout()
    {
        if (mTextControl != null)
        {
            int controlWidth = 50;
            int controlHeight = (int) (mTextControlHeight * mZoomFactor) + 5 * 2;

            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(controlWidth, controlHeight);
            layoutParams.leftMargin = (int) (mTextControlPosition.x * mZoomFactor);
            layoutParams.topMargin = (int) (mTextControlPosition.y * mZoomFactor);
            layoutParams.gravity = Gravity.LEFT | Gravity.TOP;
            mTextControl.setLayoutParams(layoutParams);
        }
    }

    public void removeTextControl()
    {
        if (mTextControl != null)
        {
            removeView(mTextControl);
            mTextControl = null;
        }
    }

    /**
     * Records the requested state. The parent view is told to show or hide theater mode only while
     * this view's mode is active (set by didEnterTheaterModeNativeCallback), and hiding also ends
     * the active state so a later enter callback can start it again.
     */
    public void setInTheaterMode(boolean inTheaterMode)
    {
        mInTheaterMode = inTheaterMode;
        if (mTheaterModeActive)
        {
            if (inTheaterMode)
            {
                mBrowserFrame.getParentPuffinView().onTheaterModeShown();
            }
            else
            {
                mBrowserFrame.getParentPuffinView().onTheaterModeHidden();
                mTheaterModeActive = false;
            }
        }
    }

    /**
     * On finger down, converts the touch from screen to CSS pixels, rounding to nearest, and asks
     * the native hit test; a hit shows the keyboard with flag 1. x = 300 at zoom 1.5 gives 200.5,
     * stored as 200. Every event still goes on to the superclass.
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev)
    {
        if (ev.getAction() == MotionEvent.ACTION_DOWN)
        {
            int bx = (int) (ev.getX() / mBrowserFrame.getZoomFactor() + 0.5);
            int by = (int) (ev.getY() / mBrowserFrame.getZoomFactor() + 0.5);

            if (this.hitTestPoint(bx, by))
            {
                mBrowserFrame.showKeyboard((TextControl) null, 1);
            }
        }
        return super.onTouchEvent(ev);
    }

    /**
     * Both this and getOriginalFrameRect return the live mFrameRect, so callers see later native
     * updates, and changes they make to it change this view's frame.
     */
    @Override
    public Rect getFrameRect()
    {
        return mFrameRect;
    }

    @Override
    public Rect getOriginalFrameRect()
    {
        return mFrameRect;
    }

    @Override
    public BrowserFrameView getParentFrame()
    {
        return mBrowserFrame;
    }

    /**
     * Returns the frame rect in absolute CSS pixels, clipped to the parent frame's absolute rect,
     * or an empty rect when they do not overlap. In a subframe the rect moves by the parent's
     * origin minus its scroll converted to CSS pixels: parent top 40, scrollY 300 at zoom 1.5 and
     * rect top 250 give 250 + 40 - 200 = 90. In the main frame the rect is used as it is.
     */
    @Override
    public Rect getAbsoluteFrameRect()
    {
        Rect rect = new Rect(mFrameRect);
        Rect parentAbsoluteRect = mBrowserFrame.getAbsoluteFrameRect();
        boolean parentIsMainFrame = this.getParentFrame().isMainFrame;
        if (!parentIsMainFrame)
        {
            rect.offset(parentAbsoluteRect.left - (int) (mBrowserFrame.getScrollX() / mBrowserFrame.getZoomFactor()),
                    parentAbsoluteRect.top - (int) (mBrowserFrame.getScrollY() / mBrowserFrame.getZoomFactor()));
        }
        if (!rect.intersect(parentAbsoluteRect))
            rect.setEmpty();

        return rect;
    }

    /*
     * Frame rect scaled by the given zoom factor.
     */
    @Override
    public Rect getFrameRectAt(float zoomFactor)
    {
        return FrameRectUtils.scale(mFrameRect, zoomFactor);
    }

    /**
     * A new rect on each call, scaled from the CSS frame rect by the current zoom.
     */
    @Override
    public Rect getScaledFrameRect()
    {
        return FrameRectUtils.scale(mFrameRect, mZoomFactor);
    }

    @Override
    public long getObjectId()
    {
        return this.getNativeObjectId();
    }

    /**
     * Page painting is delegated to the canvas child.
     */
    @Override
    public void paintContent(Canvas canvas)
    {
        mCanvasView.drawContent(canvas);
    }

    /**
     * Takes a rect in screen pixels relative to this view; does nothing before updateVideoOverlay
     * has created the render view.
     */
    @Override
    public void setFrameRect2(Rect rect)
    {
        if (actRenderer != null)
            actRenderer.setFrameRect(rect);
    }

    private long getNativeObjectId()
    {
        return goi();
    }

    private native long goi();

    @Override
    public int getZIndex()
    {
        return mZIndex;
    }

    /**
     * Positions this view over the visible clip rect. When native code reports a render layer, the
     * scaled rect comes from offsetRectByLayer; otherwise the scaled clip rect is shifted back by
     * the frame's additional scroll offset, so an offset of (0, 120) moves the view up 120 px.
     */
    @Override
    void initialize()
    {
        FrameLayout.LayoutParams layoutParams;
        if (isReady())
        {
            Rect scaledRect = offsetRectByLayer(mClipRect, mZoomFactor);
            layoutParams = layoutParamsFromRect((FrameLayout.LayoutParams) getLayoutParams(), scaledRect);
        }
        else
        {
            Rect scaledRect = FrameRectUtils.scale(mClipRect, mZoomFactor);
            layoutParams = layoutParamsFromRect((FrameLayout.LayoutParams) getLayoutParams(), scaledRect);
            Point additionalScrollOffset = mBrowserFrame.getScaledAdditionalScrollOffset();
            layoutParams.leftMargin += -additionalScrollOffset.x;
            layoutParams.topMargin += -additionalScrollOffset.y;
        }

        setLayoutParams(layoutParams);
    }

    /**
     * Ready means native code reports a render layer, which decides how initialize positions the
     * view.
     */
    @Override
    boolean isReady()
    {
        return isNativeRenderLayer();
    }

    @Override
    long getRenderLayerID()
    {
        return getRenderLayerNativeId();
    }

    @Override
    Point getPositionBasedOnRenderLayer()
    {
        return getRenderLayerPosition();
    }

    private boolean isNativeRenderLayer()
    {
        return isrl();
    }

    private long getRenderLayerNativeId()
    {
        return grrli();
    }

    private Point getRenderLayerPosition()
    {
        // Native code returns the position as a string, which parsePoint turns into a Point.
        String pos = gpborl();
        return parsePoint(pos);
    }

    private native boolean isrl();
    private native long grrli();
    private native String gpborl();

    /**
     * Keeps the render view in step with native visibility. While the plugin is shown, the render
     * view is created once, added at the origin with the scaled frame size and kept below the
     * canvas. When the plugin is hidden, it is destroyed and removed, so the next show builds a
     * fresh one.
     */
    private void updateVideoOverlay()
    {
        if (isPluginShown())
        {
            // create the render view to show the plugin
            Rect actRect = getFrameRectAt(mZoomFactor);

            if (actRenderer == null)
            {
                actRenderer = new PluginRenderView(getContext(), this, getNativeObjectId(), mZoomFactor);

                FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(actRect.width(), actRect.height());
                layoutParams.leftMargin = 0;
                layoutParams.topMargin = 0;
                layoutParams.gravity = Gravity.LEFT | Gravity.TOP;

                addView(actRenderer, layoutParams);

                // bringToFront moves the canvas after the render view in child order so the canvas
                // draws on top.
                mCanvasView.bringToFront();
            }

            // the render view is placed at the origin of this view
            actRect.offset(-actRect.left, -actRect.top);
            setFrameRect2(actRect);
        }
        else
        {
            // remove the render view when the plugin is not shown
            if (actRenderer != null)
            {
                actRenderer.destroy();
                removeView(actRenderer);
                actRenderer = null;
            }
        }
    }

    /**
     * Re-runs initialize for this view's own position, then sizes the canvas to the full scaled
     * frame and shifts it by the scaled clip offset, rounded. Frame left 80, clip left 100 and
     * zoom 2 give a margin of -40, so the clipped-away part hangs outside this view. The render
     * view copies the canvas layout so both line up.
     */
    private void updateCanvasLayout()
    {
        initialize();

        Rect canvasRect = getFrameRectAt(mZoomFactor);
        FrameLayout.LayoutParams layoutParams = layoutParamsFromRect((FrameLayout.LayoutParams) mCanvasView.getLayoutParams(), canvasRect);
        layoutParams.leftMargin = Math.round(mClipOffset.x * mZoomFactor);
        layoutParams.topMargin = Math.round(mClipOffset.y * mZoomFactor);
        mCanvasView.setLayoutParams(layoutParams);

        if (actRenderer != null) {
            layoutParams = copyLayoutParams(layoutParams, (FrameLayout.LayoutParams) actRenderer.getLayoutParams());
            actRenderer.setLayoutParams(layoutParams);
        }
    }

    /*
     * Recalculate the frame rect with zoom factor and update related paints' size,
     * the stroke rect, and set place holder bitmap.
     */
    @Override
    void setScale(float zoomFactor)
    {
        mZoomFactor = zoomFactor;
        
        // A 45 CSS px play icon replaces the placeholder only when the plugin has started and has
        // a poster frame; otherwise the current bitmap is kept.
        if (this.isPluginStarted() && mHasPosterFrame == true)
            mPlaceHolderBitmap = this.createBitmap(45 * mZoomFactor);

        // Runs first so this view, the canvas and the render view take the new zoom before the
        // paints are resized.
        updateCanvasLayout();

        Rect scaledFrameRect = this.getFrameRectAt(mZoomFactor);
        mTextOverPodPaint.setTextSize(12 * mZoomFactor);

        if (mLabelPaint != null)
            mLabelPaint.setTextSize(12 * mZoomFactor);

        // Draw border around frame color.
        int frameColorStrokeWidth = (int) ((mZoomFactor > 1.0 ? 1.0 * mZoomFactor : 1.0) + 0.5);
        frameColorStrokeWidth = Math.max(2, frameColorStrokeWidth); // Force to draw at least 1 pixel border.

        mStrokePaint.setStrokeWidth(frameColorStrokeWidth);

        mStrokeRect.set(frameColorStrokeWidth / 2,
                frameColorStrokeWidth / 2,
                scaledFrameRect.width() - frameColorStrokeWidth / 2,
                scaledFrameRect.height() - frameColorStrokeWidth / 2);

        // Repeats showPreview's size math for the new zoom (see the worked numbers there); it runs
        // only after showPreview has inflated the views and while previews are enabled.
        if (mThumbnailView != null && !mPreviewDisabled) {
            int w = (int) (mThumbnail.getWidth() * mZoomFactor + 0.5);
            int h = (int) (mThumbnail.getHeight() * mZoomFactor + 0.5);
            int offset = (int) (4.0f * mZoomFactor + 0.5);

            RelativeLayout.LayoutParams lp;
            lp = (RelativeLayout.LayoutParams) mThumbnailView.getLayoutParams();
            lp.width = w;
            lp.height = h;
            mThumbnailView.setLayoutParams(lp);

            lp = (RelativeLayout.LayoutParams) mPlayButton.getLayoutParams();
            lp.width = w / 3;
            lp.height = h / 3;
            mPlayButton.setLayoutParams(lp);

            lp = (RelativeLayout.LayoutParams) mCloseButton.getLayoutParams();
            lp.width = w / 4;
            lp.height = h / 4;
            mCloseButton.setLayoutParams(lp);

            mPreviewText.setTextSize(TypedValue.COMPLEX_UNIT_PX, 16 * mZoomFactor);

            lp = (RelativeLayout.LayoutParams) mThumbnailBoxContainer.getLayoutParams();
            lp.width = w + offset;
            lp.height = h + offset;
            mThumbnailBoxContainer.setLayoutParams(lp);

            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(w + offset * 2,
                        h + offset * 2);
            layoutParams.leftMargin = offset;
            layoutParams.topMargin = offset;
            layoutParams.gravity = Gravity.LEFT | Gravity.TOP;
            mPreview.setLayoutParams(layoutParams);
        }
    }

    // Create the play icon bitmap.
    private Bitmap createBitmap(float size)
    {
        // Square bitmap rounded to the nearest pixel: size 45 gives 45 x 45 with a line width of
        // 2.5. The translucent dark disc and the white ring share the radius size/2 minus the line
        // width, so the outer edge of the stroke stays inside the bitmap.
        Bitmap bm = Bitmap.createBitmap((int) (size + 0.5), (int) (size + 0.5), Bitmap.Config.ARGB_8888);
        Canvas cv = new Canvas(bm);
        float lineWidth = size / 18.0f;

        Paint paint = new Paint();
        paint.setAntiAlias(true);

        // draw background of play icon
        paint.setColor(0x88000000);
        cv.drawCircle(size / 2.0f, size / 2.0f, size / 2.0f - lineWidth, paint);

        // draw border of play icon
        paint.setColor(0xffffffff);
        paint.setStrokeWidth(lineWidth);
        paint.setStyle(Paint.Style.STROKE);
        cv.drawCircle(size / 2.0f, size / 2.0f, size / 2.0f - lineWidth, paint);

        // draw play icon
        Path path = new Path();
        // The triangle sits on a 7-unit grid at (3,2), (3,5), (5,3.5) times size/7 and points
        // right; for size 45 that is about (19.3,12.9), (19.3,32.1) and (32.1,22.5).
        float distance = size / 7;
        path.moveTo(distance * 3, distance * 2);
        path.lineTo(distance * 3, distance * 5);
        path.lineTo(distance * 5, distance * 7 / 2);
        path.lineTo(distance * 3, distance * 2);
        paint.setStyle(Paint.Style.FILL);
        cv.drawPath(path, paint);

        return bm;
    }

    /**
     * Built by setExternalVideoInfoNativeCallback; showPreview needs it, and
     * willDeleteNativeCallback drops it.
     */
    private Bitmap mThumbnail = null;
    private int mVideoWidth;
    private int mVideoHeight;
    /**
     * Values 1 and 2 select native playback in launchNativePlayer; other values start nothing.
     */
    private int mPlayerType;
    private String mCodec;
    private int mDuration;
    private String mOriginUrl;
    private String mUrl;
    private String mMime;

    private View mPreview = null;
    private View mThumbnailBoxContainer = null;
    private ImageView mThumbnailView = null;
    private TextView mPreviewText = null;
    private ImageView mPlayButton = null;
    private ImageView mCloseButton = null;
    private boolean mPreviewDisabled = false;
    /**
     * Created on the thread that builds the view; it runs the posted thumbnail and file-stream
     * updates and the preview hide timer.
     */
    private Handler mHandler = new Handler();

    private Runnable mHideRunnable = new HidePreviewRunnable(this);

    /**
     * Returns false with nothing shown when there is no thumbnail or previews are disabled. The
     * preview is inflated once and reused, and it is sized and added only when not already
     * attached; only that case returns true. Every call, first or repeated, restarts the 12-second
     * hide timer.
     */
    public boolean showPreview()
    {
        boolean firstShow = false;
        if (mThumbnail == null || mPreviewDisabled)
            return false;

        if (mPreview == null)
        {
            LayoutInflater factory = LayoutInflater.from(getContext());
            mPreview = factory.inflate(R.layout.video_preview, null);
            mThumbnailBoxContainer = mPreview.findViewById(R.id.video_preview_containter);
            mThumbnailView = (ImageView) mPreview.findViewById(R.id.video_preview_thumbnail);
            mPlayButton = (ImageView) mPreview.findViewById(R.id.video_preview_play_btn);
            mCloseButton = (ImageView) mPreview.findViewById(R.id.video_preview_close_btn);
            mPreviewText = (TextView) mPreview.findViewById(R.id.video_preview_text);

            mCloseButton.setOnClickListener(new PreviewCloseClickListener(this));

            mPreview.setOnClickListener(new PreviewClickListener(this));
        }

        mThumbnailView.setImageBitmap(mThumbnail);

        if (mPreview.getParent() == null)
        {
            // Worked sizes: a 160 x 120 thumbnail at zoom 2 gives w = 320, h = 240 and offset =
            // (int)(8.5) = 8, so a 106 x 80 play button, an 80 x 60 close button, a 328 x 248
            // container and a 336 x 256 preview placed 8 px from the top left.
            int w = (int) (mThumbnail.getWidth() * mZoomFactor + 0.5);
            int h = (int) (mThumbnail.getHeight() * mZoomFactor + 0.5);
            int offset = (int) (4.0f * mZoomFactor + 0.5);

            RelativeLayout.LayoutParams lp;
            lp = (RelativeLayout.LayoutParams) mThumbnailView.getLayoutParams();
            lp.width = w;
            lp.height = h;
            mThumbnailView.setLayoutParams(lp);

            lp = (RelativeLayout.LayoutParams) mPlayButton.getLayoutParams();
            lp.width = w / 3;
            lp.height = h / 3;
            mPlayButton.setLayoutParams(lp);

            lp = (RelativeLayout.LayoutParams) mCloseButton.getLayoutParams();
            lp.width = w / 4;
            lp.height = h / 4;
            mCloseButton.setLayoutParams(lp);

            mPreviewText.setTextSize(TypedValue.COMPLEX_UNIT_PX, 16 * mZoomFactor);

            lp = (RelativeLayout.LayoutParams) mThumbnailBoxContainer.getLayoutParams();
            lp.width = w + offset;
            lp.height = h + offset;
            mThumbnailBoxContainer.setLayoutParams(lp);

            final FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(w + offset * 2,
                        h + offset * 2);
            layoutParams.leftMargin = offset;
            layoutParams.topMargin = offset;
            layoutParams.gravity = Gravity.LEFT | Gravity.TOP;
            addView(mPreview, layoutParams);
            firstShow = true;
        }
        
        // remove previewView after 12 seconds
        mHandler.removeCallbacks(mHideRunnable);
        mHandler.postDelayed(mHideRunnable, 12000);
        return firstShow;
    }

    /**
     * Detaches the preview when attached, keeping the inflated views for showPreview to reuse.
     */
    private void removePreview()
    {
        if (mPreview.getParent() != null)
        {
            removeView(mPreview);
        }
    }

    /**
     * Starts the native player activity with the stored video info at origin (0, 0). Type 1 sends
     * HLS 0, type 2 sends HLS 1, and any other type starts nothing.
     */
    private void launchNativePlayer()
    {
        if (mPlayerType == 1)
        {
            Context ctx = getContext();
            Intent intent = new Intent(ctx, NativePlayerActivity.class);
            
            intent.putExtra("originalUrl", mOriginUrl);
            intent.putExtra("url", mUrl);
            intent.putExtra("x", 0);
            intent.putExtra("y", 0);
            intent.putExtra("width", mVideoWidth);
            intent.putExtra("height", mVideoHeight);
            intent.putExtra("duration", mDuration);
            intent.putExtra("HLS", 0);
            ctx.startActivity(intent);
        }
        else if (mPlayerType == 2)
        {
            Context ctx = getContext();
            Intent intent = new Intent(ctx, NativePlayerActivity.class);
            
            intent.putExtra("originalUrl", mOriginUrl);
            intent.putExtra("url", mUrl);
            intent.putExtra("x", 0);
            intent.putExtra("y", 0);
            intent.putExtra("width", mVideoWidth);
            intent.putExtra("height", mVideoHeight);
            intent.putExtra("duration", mDuration);
            intent.putExtra("HLS", 1);
            ctx.startActivity(intent);
        }
    }
    
    /**
     * Records the running capturer, adds one keep-screen-on hold and broadcasts the enabled state
     * locally. onCameraStopped gives the hold back, so one start and one stop leave the counter
     * where it was.
     */
    public void onCameraStarted(CameraCapturer capturer)
    {
        Log.d(LOGTAG, "onCameraStarted() called");
        mCameraCapturer = capturer;
        keepScreenOn();

        Intent stateChangedMessage = new Intent("lemon-java-camera-enabled-state-changed");
        stateChangedMessage.putExtra("isCameraEnabled", true);
        LocalBroadcastManager.getInstance(this.getContext()).sendBroadcast(stateChangedMessage);
    }

    /**
     * A capturer other than the current one is only logged; the current reference is cleared
     * anyway. The capturer is cleared and the hold released before a pending restart runs, so the
     * restart begins with no capturer recorded.
     */
    public void onCameraStopped(CameraCapturer capturer)
    {
        Log.d(LOGTAG, "onCameraStopped() called");
        if (capturer != mCameraCapturer)
            Log.d(LOGTAG, "WARNING: stopped camera capturer not equal to current camera capturer");

        Intent stateChangedMessage = new Intent("lemon-java-camera-enabled-state-changed");
        stateChangedMessage.putExtra("isCameraEnabled", false);
        LocalBroadcastManager.getInstance(this.getContext()).sendBroadcast(stateChangedMessage);

        mCameraCapturer = null;
        Log.d(LOGTAG, "mCameraCapturer released");

        allowScreenOff();

        if (mIsCameraRestartPending)
        {
            Log.d(LOGTAG, "camera stopped, restarting...");
            mIsCameraRestartPending = false;
            setVideoCameraEnabledNativeCallback(true);
        }
    }

    /**
     * Shared by every instance; -1 means no id has been chosen yet.
     */
    private static int sCameraId = -1;
    private CameraCapturer mCameraCapturer;
    /**
     * Set by setVideoCameraId while it stops a running camera; onCameraStopped reads and clears
     * it.
     */
    private boolean mIsCameraRestartPending = false;
    
    private native void sais();
    private native void au();
    private native void uvcf(byte[] frameBuffer, int offset, boolean isInterpolatedFrame);

    /**
     * Does nothing when the id is unchanged; with no running capturer, the new id simply waits for
     * the next enable.
     */
    public void setVideoCameraId(int cameraId)
    {
        // sCameraId is static, so a change applies to every instance. A running camera is
        // restarted in steps: stopping it leads to onCameraStopped, which sees the pending flag
        // and enables the camera again with the new id.
        if (sCameraId != cameraId)
        {
            sCameraId = cameraId;
            boolean performCameraRestart = mCameraCapturer != null;
            if (performCameraRestart) {
                Log.d(LOGTAG, "performing camera restart...");
                mIsCameraRestartPending = true;
                this.setVideoCameraEnabledNativeCallback(false);
            }
        }
    }

    public int getNumberOfCameras()
    {
        return Camera.getNumberOfCameras();
    }

    /**
     * Picks the first front-facing camera; only when none is found and no id was set before does
     * it fall back to index 0. With cameras [back, front], sCameraId becomes 1.
     */
    public void setDefaultCameraId()
    {
        Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
        int count = getNumberOfCameras();
        for (int index = 0; index < count; index++) {
            Camera.getCameraInfo(index, cameraInfo);
            if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT)
            {
                sCameraId = index;
                break;
            }
        }

        if (-1 == sCameraId)
            sCameraId = 0;
    }
    
    private static boolean sInitialized = false;
    /**
     * Intent action strings for the flip and mirror receivers, exposed through the static
     * accessors.
     */
    private String mFlipCameraAction = "lemon-java-flip-camera";
    private String mMirrorCameraAction = "lemon-java-mirror-camera";
    /**
     * Set back to true each time a disable, or an enable skipped by this flag, passes through
     * setVideoCameraEnabledNativeCallback.
     */
    private boolean mVideoCameraEnabled = true;
    private boolean mAudioMicEnabled = true;

    /**
     * Last URLs logged as mic and camera feature events, so repeated enables from the same URL are
     * logged only once in a row.
     */
    private String mLastMicState = "";
    private String mLastCameraState = "";

    private void keepScreenOn()
    {
        maintainKeepScreenOnFlag(1);
    }

    private void allowScreenOff()
    {
        maintainKeepScreenOnFlag(-1);
    }

    /**
     * Adds diff to the hold count, clamping at zero, then sets the window's keep-screen-on flag
     * while the count is positive and clears it otherwise. Start, start, stop gives 1, 2, 1 and
     * the flag stays; a stop at 0 stays at 0 and clears it. The view's context must be an
     * Activity, and synchronized on this view keeps concurrent updates to the counter from being
     * lost.
     */
    private synchronized void maintainKeepScreenOnFlag(int diff)
    {
        mKeepScreenOnCounter += diff;
        if (mKeepScreenOnCounter < 0)
            mKeepScreenOnCounter = 0;

        Log.d(LOGTAG, "maintainKeepScreenOnFlag(): mKeepingScreenOnCounter = " + mKeepScreenOnCounter);
        if (mKeepScreenOnCounter > 0)
        {
            Activity activity = (Activity) this.getContext();
            activity.getWindow().addFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            Log.d(LOGTAG, "maintainKeepScreenOnFlag(): add FLAG_KEEP_SCREEN_ON");
        }
        else
        {
            Activity activity = (Activity) this.getContext();
            activity.getWindow().clearFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            Log.d(LOGTAG, "maintainKeepScreenOnFlag(): clear FLAG_KEEP_SCREEN_ON");
        }
    }

    /**
     * Passes the bitmap and both rectangles to native code as given and returns its result.
     */
    public boolean drawBitmapToPlugin(Bitmap bitmap, int srcLeft, int srcTop, int srcWidth, int srcHeight, 
                                      int dstLeft, int dstTop, int dstWidth, int dstHeight) 
    {
        return od(bitmap, srcLeft, srcTop, srcWidth, srcHeight, dstLeft, dstTop, dstWidth, dstHeight);
    }
    private native boolean od(Bitmap bitmap, int srcLeft, int srcTop, int srcWidth, int srcHeight, 
                              int dstLeft, int dstTop, int dstWidth, int dstHeight);

    /**
     * The short public methods that follow pass their arguments to native methods on this object
     * and return any result.
     */
    public boolean isPluginShown() { return it(); }
    private native boolean it();
    
    public void setNativeVisible(boolean status) 
    {
        siv(status);
    }
    private native void siv(boolean status);
    
    public void setNativeActive(boolean status)
    {
        sia(status);
    }
    private native void sia(boolean status);
   
    public void setNativeFlag(boolean flag, String key)
    {
        uf(flag, key);
    }
    private native void uf(boolean flag, String key);
   
    public void updateFileStream(boolean opend, String filename, InputStream stream, long datasize)
    {
        ufs(opend, filename, stream, datasize);
    }
    private native void ufs(boolean opend, String filename, InputStream stream, long datasize);
    
    public void updateAudio()
    {
        au();
    }

    public void setRecordingState(boolean status)
    {
        orcr(status);
    }
    private native void orcr(boolean status);
    
    public boolean hitTestPoint(int x, int y)
    {
        return clc(x, y);
    }
    private native boolean clc(int x, int y);
    
    public boolean isPluginStarted()
    {
        return iss();
    }
    private native boolean iss();

    /**
     * The width argument fills the native method's offset parameter.
     */
    public void updateVideoChunk(byte[] frameBuffer, int videoWidth, boolean isInterpolatedFrame)
    {
        uvcf(frameBuffer, videoWidth, isInterpolatedFrame);
    }

    /**
     * Logs, then delegates to notifyWillClose, which tells native code.
     */
    public void willClose()
    {
        Log.d(LOGTAG, "willClose called");
        notifyWillClose();
    }
        
    public void notifyWillClose()
    {
        wc();
    }
    private native void wc();
    
    public void sendAudioInit()
    {
        sais();
    }

    /**
     * Native code sends origin and size in CSS pixels, which become a left/top/right/bottom rect:
     * (10, 20, 300, 150) becomes (10, 20, 310, 170). setScale then redoes layout, paints, stroke
     * and preview at the current zoom, and the frame re-evaluates theater mode.
     */
    private void didSetFrameRectNativeCallback(int x, int y, int width, int height)
    {
        mFrameRect.set(x, y, x + width, y + height);
        
        setScale(mZoomFactor);
        if (mBrowserFrame != null)
        {
            mBrowserFrame.updateTheaterMode();
        }
    }
    
    // extension
    private BroadcastReceiver mFlipCameraReceiver = new FlipCameraReceiver(this);
    private BroadcastReceiver mMirrorCameraReceiver = new MirrorCameraReceiver(this);

    /**
     * Steps to the next camera index and wraps around: id 1 of 2 cameras gives (1 + 1) % 2 = 0.
     * setVideoCameraId restarts a running camera, and the new id is shared by every instance.
     */
    public void flipCamera()
    {
        int newCameraId = (sCameraId + 1) % this.getNumberOfCameras();
        Log.d(LOGTAG, "onFlipCamera(): switch to camera id " + newCameraId);
        this.setVideoCameraId(newCameraId);
    }

    /**
     * Toggles mirroring on the running capturer; ignored when no camera runs.
     */
    public void mirrorCamera()
    {
        Log.d(LOGTAG, "onMirrorCamera() called");
        if (mCameraCapturer != null)
            mCameraCapturer.toggleMirror();
    }

    /**
     * Visibility changes reach native code as a recording-state flag.
     */
    void setVisibleInternal(boolean visible)
    {
        setRecordingState(visible);
    }

    /**
     * mInTheaterMode holds the latest setInTheaterMode value; mTheaterModeActive is true from
     * didEnterTheaterModeNativeCallback until setInTheaterMode(false).
     */
    private boolean mInTheaterMode = false;
    private boolean mTheaterModeActive = false;
    /**
     * Shows the view or collapses it to GONE, which also frees its layout space. Hiding while
     * theater mode is requested but not yet active tells the parent view to exit theater mode.
     */
    private void didSetVisibleNativeCallback(boolean visible)
    {
        if (visible)
        {
            this.setVisibility(View.VISIBLE);
        }
        else
        {
            this.setVisibility(View.GONE);
            
            if (mInTheaterMode && !mTheaterModeActive)
            {
                mBrowserFrame.getParentPuffinView().exitTheaterMode();
            }
        }
    }

    /**
     * Acts only on a new value: the frame is asked to reattach this view without animation, and a
     * requested but inactive theater mode is cancelled, as when hiding.
     */
    private void didSetZIndexNativeCallback(int zIndex)
    {
        if (mZIndex != zIndex)
        {
            mZIndex = zIndex;
            if (mBrowserFrame != null)
                mBrowserFrame.attachChildViewWithoutAnimation(this);
            
            if (mInTheaterMode && !mTheaterModeActive)
            {
                mBrowserFrame.getParentPuffinView().exitTheaterMode();
            }
        }
    }

    /**
     * Starts at 1 and is replaced by native error callbacks; readable through getErrorCode.
     */
    private int mErrorCode = 1;
    /**
     * Records the code, forgets the frame key and restores the default placeholder. It then reruns
     * updateVideoOverlay, which removes the render view when the plugin is no longer shown, and
     * redraws.
     */
    private void didSetErrorNativeCallback(int newErrorCode)
    {
        mErrorCode = newErrorCode;
        mFrameKey = null;
        mPlaceHolderBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.flashplayer);
        updateVideoOverlay();
        invalidate();
    }
    
    /**
     * The floats are truncated toward zero, and the third and fourth values become the rect's
     * right and bottom. The offset is frame origin minus clip origin: frame top 50 and clip top 80
     * give -30, which updateCanvasLayout scales to shift the canvas up.
     */
    private void didSetClipRectNativeCallback(float x, float y, float width, float height)
    {
        mClipRect.set((int)x, (int)y, (int)width, (int)height);
        mClipOffset.x = mFrameRect.left - mClipRect.left;
        mClipOffset.y = mFrameRect.top - mClipRect.top;
        
        updateCanvasLayout();
    }

    /**
     * The old frame must be told before mBrowserFrame is replaced, because after the assignment it
     * can no longer be reached from here. Passing the same frame removes and re-adds this view.
     */
    private void onReattachParentFrameNativeCallback(BrowserFrameView webFrameView)
    {
        // remove from old parent
        mBrowserFrame.removeChildView(this);

        // set current frame to new parent frame
        mBrowserFrame = webFrameView;

        // attach to new parent
        webFrameView.addChildView(this);
    }
    
    /**
     * Native request to refresh: the render view is brought in step with plugin visibility, then
     * the view redraws.
     */
    private void needUpdateNativeCallback()
    {
        updateVideoOverlay();
        invalidate();
    }
    
    /**
     * The render view is destroyed and removed, this view leaves its parent, and the thumbnail is
     * dropped, so a later showPreview returns false.
     */
    private void willDeleteNativeCallback()
    {
        // Remove children views added for extensions
        if (actRenderer != null) {
            actRenderer.destroy();
            removeView(actRenderer);
            actRenderer = null;
        }

        removeFromParent();
        mThumbnail = null;
    }
    
    /**
     * Maps opacity 0..1 to alpha 0..255 with truncation, so 0.5 gives 127; only the canvas child
     * is redrawn.
     */
    private void setOpacityNativeCallback(float opacity)
    {
        mOpacityPaint.setAlpha((int) (255 * opacity));
        mCanvasView.invalidate();
    }
    
    /**
     * After an API-level gate, stores the video info and reads a raw frame of videoWidth x
     * videoHeight x 4 bytes from frame-1.ppm in the data path, e.g. 307,200 bytes for 320 x 240.
     * For player type 1 or 2 with a non-zero size, a 160 x 120 ARGB thumbnail copies pixels from
     * the start of that buffer; it needs 76,800 bytes, and a failure is only logged. The update is
     * posted even when no thumbnail was built, but a missing or unreadable file returns without
     * posting; finally closes the stream in every case.
     */
    private void setExternalVideoInfoNativeCallback(String url, String mime, String codec,
            int videoWidth, int videoHeight, int playerType, int duration, String originUrl) 
    {
        if (LemonUtilities.apiLevelBeyond11() == false) {
            return;
        }

        mVideoWidth = videoWidth;
        mVideoHeight = videoHeight;
        mPlayerType = playerType;
        mDuration = duration;
        mOriginUrl = originUrl;
        mUrl = url;
        mMime = mime;
        mCodec = codec;
        
        String frameFile = LemonUtilities.getDataPath() + "frame-1.ppm";
        InputStream istream = null;
        try
        {
            istream = new BufferedInputStream(new FileInputStream(frameFile));
            byte[] frameBuffer = new byte[videoWidth * videoHeight * 4];
            istream.read(frameBuffer);
            
            if ((playerType == 1 || playerType == 2) && 
                    videoWidth != 0 && videoHeight != 0) 
            {
                try 
                {
                    mThumbnail = Bitmap.createBitmap(160, 120, Bitmap.Config.ARGB_8888);
                    ByteBuffer buffer =ByteBuffer.wrap(frameBuffer);
                    mThumbnail.copyPixelsFromBuffer(buffer);
                }
                catch (Exception e) {
                    Log.d(LOGTAG, "thumbnail copy failed: " + e);
                }
            }
            
            mHandler.post(new ThumbnailUpdateRunnable(this));
        }
        catch (FileNotFoundException e)
        {
            return;
        } catch (IOException e) {
            return;
        } finally {
            if (istream != null) {
                try {
                    istream.close();
                } catch (IOException e) {
                }
            }
        }
    }
    
    /**
     * Stores the position in CSS pixels and height minus y as the control height (y 100 and height
     * 130 give 30), then re-lays out an attached control.
     */
    private void setTextControlRectNativeCallback(int x, int y, int width, int height)
    {
        mTextControlPosition.set(x, y);
        mTextControlHeight = height - y;
        
        updateTextControlLayout();
    }
    
    /**
     * Flag 0 only tells the parent frame it changed. Any other flag is passed on to
     * showKeyboard.
     */
    private void showKeyboardNativeCallback(int flag)
    {
        if (flag == 0) {
            {
                mBrowserFrame.notifyParentFrameChanged();
            }
        } else {
            {
                mBrowserFrame.showKeyboard((TextControl) null, flag);
            }
        }
    }

    private void showFileChooserNativeCallback(boolean isMultiSelect, String acceptTypes)
    {
        String[] acceptTypesList = acceptTypes.split(",");
        String acttualAcceptTypes = "";
        
        for (int i = 0; i < acceptTypesList.length; i++) {
            int dotPos = acceptTypesList[i].indexOf(".");
            int pos = dotPos + 1;
            String exten = acceptTypesList[i].substring(pos);
            exten = exten.toLowerCase();
            MimeTypeMap m = MimeTypeMap.getSingleton();
            String result = m.getMimeTypeFromExtension(exten);
            
            if (result != null) {
                int slashPos = result.indexOf("/");
                result = result.substring(0, slashPos);
                if (!acttualAcceptTypes.contains(result) && result != null) {
                    if (acttualAcceptTypes.length() != 0) {
                        acttualAcceptTypes += ",";
                    }
                    acttualAcceptTypes += result + "/*";
                }
            }
        }
        mBrowserFrame.getParentPuffinView().setPepperUpload(this, !isMultiSelect, acttualAcceptTypes);
    }

    /**
     * Upload progress is passed on to the parent view unchanged.
     */
    private void onFileStreamUpdateProgressNativeCallback(int progress)
    {
        mBrowserFrame.getParentPuffinView().onFileStreamAckSendDataNativeCallback(progress);
    }
    
    /**
     * Completion is posted to mHandler instead of being handled on the calling thread.
     */
    private void onFileStreamCompleteNativeCallback(boolean isCanceled)
    {
        mHandler.post(new FileStreamCompleteRunnable(this, isCanceled));
    }
    
    /**
     * Stores the content size for createFullscreenView, then creates the fullscreen window when
     * theater mode turns on and none is open, and releases it when theater mode turns off and one
     * is open; repeating the same flag changes nothing.
     */
    private void setContentFormatNativeCallback(int width, int height, boolean b360p, boolean theaterMode)
    {
        mContentWidth = width;
        mContentHeight = height;

        if (mFullscreenPepper == null && theaterMode) {
            createFullscreenView();
        } else if (mFullscreenPepper != null && !theaterMode) {
            releaseFullscreen();
        }
    }
    
    /**
     * Removes the fullscreen window from the WindowManager and destroys it, then notifies the
     * combined view captured at creation; both parts check for null, so a second call does
     * nothing.
     */
    public void releaseFullscreen() {
        if (mFullscreenPepper != null) {
            WindowManager mgr = (WindowManager)getContext().getSystemService(Context.WINDOW_SERVICE);
            mgr.removeView(mFullscreenPepper);
            mFullscreenPepper.destroyView();
            mFullscreenPepper = null;
        }
        if (mComboPuffinView != null) {
            mComboPuffinView.onFullscreenViewReleased();
            mComboPuffinView = null;
        }
    }
    
    /**
     * Adds a fullscreen window sized from the content width and height stored by
     * setContentFormatNativeCallback, which stay 0 until that callback runs. The combined view is
     * captured so releaseFullscreen can notify it.
     */
    public void createFullscreenView() {
        mFullscreenPepper = new FullscreenPepperView(getContext(), this, mContentWidth, mContentHeight);
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        lp.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
        WindowManager mgr = (WindowManager)getContext().getSystemService(Context.WINDOW_SERVICE);
        mgr.addView(mFullscreenPepper, lp);
        mComboPuffinView = mBrowserFrame.getParentPuffinView().getComPuffinView();
        if (mComboPuffinView != null) {
            mComboPuffinView.onFullscreenViewCreated();
        }
    }
    
    /**
     * Logs a server feature event only when the mic is enabled for a URL different from the last
     * one logged; disabling keeps the remembered URL, so re-enabling on the same URL logs nothing.
     */
    private void onPepperSetAudioMicEnabledNativeCallback(boolean enabled, String url)
    {
        Log.d(LOGTAG, "onPepperSetAudioMicEnabled(" + enabled + ", " + url + ") called");

        if (enabled && !mLastMicState.equals(url)) {
            mLastMicState = url;
            Log.d(LOGTAG, "log feature event: " + "flash_mic " + url + " _");
            LemonUtilities.writeServerLog("flash_mic", url + " _");
        }
    }

    /**
     * Same deduplicated logging as the mic, for the camera, after the early return on the
     * LemonUtilities check.
     */
    private void onPepperSetVideoCameraEnabledNativeCallback(boolean enabled, String url)
    {
        if (LemonUtilities.isPuffinAcademy()) {
            return;
        }
        
        Log.d(LOGTAG, "onPepperSetVideoCameraEnabled(" + enabled + ", " + url + ") called");

        if (enabled && !mLastCameraState.equals(url)) {
            mLastCameraState = url;
            Log.d(LOGTAG, "log feature event: " + "flash_camera " + url + " _");
            LemonUtilities.writeServerLog("flash_camera", url + " _");
        }

    }
    
    /**
     * Enabling with the flag set asks for RECORD_AUDIO, passing MicPermissionCallback to the
     * permission helper. It returns false when the helper reports the permission not held;
     * otherwise it adds a keep-screen-on hold and returns true. Any other call (disable, or enable
     * with the flag cleared) re-arms the flag, releases one hold and returns false.
     */
    private boolean setAudioMicEnabledNativeCallback(boolean enabled)
    {
        if (enabled && mAudioMicEnabled) {
            final String[] audioPermissions = new String[] { Manifest.permission.RECORD_AUDIO };
            if (!PermissionHelper.checkOrRequestPermissions((Activity) getContext(),
                    audioPermissions,
                    new MicPermissionCallback(this)))
                return false;
            keepScreenOn();
            return true;
        } else {
            mAudioMicEnabled = true;
            allowScreenOff();
        }

        return false;
    }

    /**
     * Ignored under the LemonUtilities check or on a device with no cameras. Enabling with the
     * flag set requests CAMERA and, when the helper reports it held, constructs a capturer for
     * this view with the shared camera id; mCameraCapturer is filled in only by onCameraStarted. A
     * permission not yet held returns with nothing started.
     */
    private void setVideoCameraEnabledNativeCallback(boolean enabled)
    {
        if (LemonUtilities.isPuffinAcademy()) {
            return;
        }

        if (this.getNumberOfCameras() == 0)
        {
            Log.i(LOGTAG, "device has no camera, ignore video camera enabling");
            return;
        }

        if (enabled && mVideoCameraEnabled) {
            final String[] audioPermissions = new String[] { Manifest.permission.CAMERA };
            if (!PermissionHelper.checkOrRequestPermissions((Activity) getContext(),
                    audioPermissions, new CameraPermissionCallback(this)))
                return;

            CameraCapturer capturer = new CameraCapturer(this, this, sCameraId);
        } else {
            // As with the mic, disabling re-arms mVideoCameraEnabled to true. A running capturer
            // is stopped, which leads to onCameraStopped.
            mVideoCameraEnabled = true;
            if (mCameraCapturer != null) {
                mCameraCapturer.stop();
            }
        }
    }
    
    /**
     * Enters theater mode once; repeats are ignored until setInTheaterMode(false) clears the
     * active state.
     */
    private void didEnterTheaterModeNativeCallback()
    {
        if (mTheaterModeActive == false)
        {
            mTheaterModeActive = true;
            mBrowserFrame.getParentPuffinView().enterTheaterModeFor(this);
        }
    }
    
    /**
     * Exit is passed to the parent view every time, without touching mTheaterModeActive.
     */
    private void didExitTheaterModeNativeCallback()
    {
        mBrowserFrame.getParentPuffinView().exitTheaterMode();
    }

    private View mSelectionView = null;

    /**
     * Child canvas drawn above the render view; paintContent delegates to it.
     */
    private PepperCanvasView mCanvasView;
    /**
     * Present only while the plugin is shown; created by updateVideoOverlay and destroyed there or
     * in willDeleteNativeCallback.
     */
    private PluginRenderView actRenderer = null;
    private Paint mLabelPaint;
}
