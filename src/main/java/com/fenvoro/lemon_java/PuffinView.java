package com.fenvoro.lemon_java;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Build;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.print.PrintManager;
import android.text.ClipboardManager;
import android.util.Log;
import android.util.Patterns;
import android.util.TypedValue;
import android.view.ContextMenu;
import android.view.Display;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.HapticFeedbackConstants;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ZoomButtonsController;

import com.fenvoro.puffin.R;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;

import unnamed.ProgressListener;
import unnamed.AnimationMode;
import unnamed.PadType;
import unnamed.NativeObject;
import unnamed.PermissionHelper;
import unnamed.ProgressTimeoutTask;
import unnamed.HighlightTimeoutTask;
import unnamed.ShowKeyboardTask;
import unnamed.HideKeyboardTask;
import unnamed.CaretScrollTask;
import unnamed.PopupMenuDoneListener;
import unnamed.PopupMenuMultiClickListener;
import unnamed.PopupMenuSingleClickListener;
import unnamed.PopupMenuCancelListener;
import unnamed.BlockedUrlOpenListener;
import unnamed.CertificateProceedListener;
import unnamed.InputEventTimeoutTask;
import unnamed.UploadCancelListener;
import unnamed.AuthCancelListener;
import unnamed.AuthNegativeListener;
import unnamed.AuthPositiveListener;
import unnamed.OpenLinkMenuListener;
import unnamed.OpenInNewWindowMenuListener;
import unnamed.OpenInBackgroundMenuListener;
import unnamed.CopyLinkMenuListener;
import unnamed.CopySelectionListener;
import unnamed.BookmarkLinkMenuListener;
import unnamed.SetHomepageMenuListener;
import unnamed.ZoomButtonsListener;
import unnamed.SaveLinkMenuListener;
import unnamed.SaveImageMenuListener;
import unnamed.ShareImageMenuListener;
import unnamed.SelectTextMenuListener;
import unnamed.SavePermissionCallback;
import unnamed.SaveFileTask;
import unnamed.DownloadToDeviceMenuListener;
import unnamed.DownloadToDropboxMenuListener;
import unnamed.DownloadToGoogleDriveMenuListener;
import unnamed.DownloadHelpMenuListener;
import unnamed.GamePadOverlayClickListener;
import unnamed.DownloadCancelMenuListener;
import unnamed.KeyboardHiddenTask;
import unnamed.KeyboardShownTask;
import unnamed.SizeChangedTask;
import unnamed.GamePadRestoreTask;
import unnamed.PageSizeUpdateTask;
import unnamed.RefineViewHideTask;
import unnamed.ScrollButtonClickListener;
import unnamed.ScrollButtonHideTask;
import unnamed.ShowZoomTask;
import unnamed.HideZoomTask;
import unnamed.ScrollHelper;
import unnamed.GestureListener;
import unnamed.PopupMenuAdapter;
import unnamed.PageDocumentAdapter;
import unnamed.ScaleListener;
import unnamed.StringRes;
import unnamed.DownloadInfo;
import unnamed.ShadowDrawable;
import unnamed.DialogBuilder;

/**
 * The annotation silences lint errors for calls above the minimum API level. The code checks the
 * level at runtime where it uses such calls, for example LemonUtilities.apiLevelBeyond around
 * setBackground and a Build.VERSION check before PrintManager, and create picks the HoneyComb
 * subclass the same way.
 */
@SuppressLint("NewApi")
public class PuffinView extends FrameLayout implements ProgressListener, View.OnTouchListener {

    /**
     * Static, so every instance shares one value; each constructor resets it to the device density
     * and onBrowserPageDidSetViewportInfoNativeCallback may change it. Screen pixels are divided
     * by it to get the units sent to the page, and the default zoom limits are multiples of it, so
     * a change made for one page affects the conversions of every view.
     */
    public static float density;
    /**
     * Pad size in pixels. This class only reads these: showGamePads uses both for the pads' layout
     * params, and gamePadHeight also decides the pads' top edge.
     */
    public static int gamePadWidth;
    public static int gamePadHeight;
    /**
     * When true, onTouchEvent logs every event together with logDebugState.
     */
    public static boolean verboseLogging = false;
    /**
     * Debug switches that start false and are never set in this class; clickDebugLogging gates the
     * left-click wrapper logs, keyboardDebugLogging the keyboard-state logs, and static getters
     * expose the scroll and keyboard switches.
     */
    private static boolean clickDebugLogging = false;
    private static boolean scrollDebugLogging = false;
    private static boolean keyboardDebugLogging = false;
    /**
     * -1 turns the input-event and progress timeouts off: onConnecting, inputText and
     * onBrowserPageUpdateProgressNativeCallback all compare against -1 before posting or
     * cancelling. setInputEventTimeout is the only setter and also creates the timestamp map.
     * Otherwise it is a delay in milliseconds handed to postDelayed.
     */
    private static int inputEventTimeoutMs = -1;
    /**
     * Maps an input event id, autoboxed to Long, to the wall-clock time it was sent. It is null
     * until setInputEventTimeout runs, and startInputEventTimeout and clearInputEventTimeout
     * dereference it directly, so that call has to come first.
     */
    private static Map inputEventTimestamps = null;
    /**
     * Shared by all views. Each place here that clears it (clearInputEventTimeout, onDisconnected,
     * onBrowserPageUpdateProgressNativeCallback) first checks that it was set and then reports
     * false to comboView.setInputPending, so comboView hears of each clear once.
     */
    private static boolean inputEventPending = false;
    /**
     * Default zoom limits as multiples of density: at density 2.0 the constructor gives maxZoom
     * 6.0 and minZoom 0.5. updateZoomLimits and the viewport callback fall back to these when the
     * page sets no limit of its own.
     */
    private static float maxZoomScale = 3.0F;
    private static float minZoomScale = 0.25F;
    /**
     * Static and reassigned in every constructor from the device layout size before the pad is
     * created, so the 400x300 starting values never reach a layout, and all views share the size
     * computed last.
     */
    private static int mousePadWidth = 400;
    private static int mousePadHeight = 300;
    /**
     * In dp; setMouseIconPoint and showMouseIcon multiply it by the display density, so at density
     * 2.0 the pointer is 64x64 px.
     */
    private static int mouseIconSize = 32;

    /**
     * Set true by onTouchEvent when a second pointer arrives outside theater mode; other code
     * reads and writes it through the static accessors.
     */
    private boolean touchCancelled;
    private boolean pendingTouchCancel;
    /**
     * A copy of the child's event, taken with MotionEvent.obtain in onTouch for each event while a
     * registered touch target is chosen.
     */
    private MotionEvent nativeTouchEvent;
    /**
     * Chosen on ACTION_DOWN in onTouch by identity among touchTargets and kept for the rest of
     * that gesture; onTouchEvent resets it to null at the start of each event it receives.
     */
    private NativeObject touchTarget;
    private TextView validationMessageView;
    private String downloadUrl;
    private View gamePadOverlay;
    private TextView gamePadHintView;
    private ImageView scrollButton;
    /**
     * Set by markCaretScroll and consumed by adjustZoomForInput, which clears it after acting;
     * onSizeChanged also clears it when the view grows back, so the request is not applied after
     * the keyboard closes.
     */
    private boolean needsCaretScroll;
    /**
     * While non-null, upload results go to this plugin view instead of nativeSetUploadResult or
     * nativeStreamUpload. setPepperUpload sets it; it is cleared whenever the upload view is
     * dropped and at the start of every onTouchEvent.
     */
    private PepperObjectView pepperView;
    /**
     * Whether this view has asked for or been told of a visible keyboard. Besides the keyboard
     * paths, it blocks nativeScrollTo, gates scheduleCaretScroll and stops key forwarding in
     * dispatchKeyEvent.
     */
    private boolean keyboardVisible;
    /**
     * True from onKeyboardHidden until a later show path or onKeyboardDidHide clears it.
     */
    private boolean keyboardJustHidden;
    /**
     * The open popup-menu dialog, or null; onBrowserPageDidClosePopupMenuNativeCallback dismisses
     * and clears it.
     */
    private AlertDialog popupMenuDialog;
    /**
     * The checked array passed to onBrowserPageDidShowPopupMenuNativeCallback, kept by reference,
     * so the click listeners and computeCheckedIndices see the same flags.
     */
    private boolean[] popupMenuChecked;
    /**
     * The four highlight fields are overwritten together by
     * onBrowserPageDidSetHighlightInfoNativeCallback, even when no highlight box is drawn, and
     * they feed the context menu and saveToFile. A highlightImageId of 0 means no image items are
     * offered.
     */
    private String highlightText;
    private String highlightHref;
    private String highlightSrc;
    private long highlightImageId;
    /**
     * The web URL a load started from; loadUrl stores null when the URL does not match
     * Patterns.WEB_URL, and some URL-change types reset it to null.
     */
    private String originalUrl;
    /**
     * True after adjustZoomForInput changed the zoom for a text field; a load start or a new
     * navigation clears it.
     */
    private boolean zoomAdjusted;
    private ScrollHelper scrollHelper;
    /**
     * Copy of the latest event seen by onInterceptTouchEvent. onTouch reads it instead of the
     * child's event for gesture detection, touch-target choice and the theater hit test, so it
     * relies on interception having run first for the same event.
     */
    private MotionEvent interceptedEvent;
    /**
     * Null until onChildFrameViewCreatedNativeCallback and again after
     * onChildFrameDeletedNativeCallback. mainFrameView is set and cleared in the same two places,
     * which is why methods test only the container before using the frame view.
     */
    public BrowserFrameContainerView mainFrameContainer;
    public LinearLayout refineView;
    /**
     * Cleared to 0 by onBrowserPageWillCloseNativeCallback; isNativeDetached treats 0 as detached,
     * and onTouchEvent then stops passing touches on.
     */
    private int mNativeClass;
    private BrowserFrameView mainFrameView;
    /**
     * Once true, setActivation and onConnected no longer call createPendingPage. The constructor
     * sets it whenever the client is ready, even when it opens no page because initFromLocal is
     * false.
     */
    private boolean started = false;
    private Handler handler = new Handler();
    /**
     * Limits from the page's viewport, or -1 until the viewport callback stores them;
     * updateZoomLimits treats only positive values as set.
     */
    private float viewportMaxZoom = -1.0F;
    private float viewportMinZoom = -1.0F;
    private boolean rememberZoom = false;
    /**
     * Already multiplied by density when stored, -1 until the viewport callback runs.
     * updateZoomLimits uses it as the fixed zoom for pages that are not user-scalable.
     */
    public float viewportInitialZoom = -1.0F;
    /**
     * userScalable is the effective switch read by onTouchEvent and onSizeChanged; defaultScalable
     * keeps the page's own wish, which updateZoomLimits applies only when the override_zoom_scale
     * preference is off.
     */
    private boolean userScalable = true;
    private boolean defaultScalable = true;
    /**
     * Handed out by reference through getLongPressPoint and not written in this class. Here it is
     * the anchor for the theater hit test in onTouchEvent, for the long-press move distance, and
     * for the caret point when showKeyboardFor gets no text control.
     */
    private Point longPressPoint = new Point();
    /**
     * Held in document coordinates: getLastTouchPoint converts a copy with toScreenPoint, while
     * onCreateContextMenu passes the stored values straight to hitTestTextControl.
     */
    private Point lastTouchPoint = new Point();
    private boolean longPressing = false;
    /**
     * While either scrolling flag is set, updateFrameLayout does not send the page size;
     * finishScroll clears both and sends it.
     */
    private boolean scrolling = false;
    private boolean scrollingToolbar = false;
    private boolean theaterMode = false;
    /**
     * Whether the page's own menu bar was last asked to show (showMenu) rather than to hide.
     */
    private boolean menuShowing = false;
    private boolean dragging = false;
    private boolean animateHighlight = true;
    private boolean highlightSuppressed = false;
    private boolean startTouching = false;
    /**
     * URL waiting for the page to be opened. createPendingPage consumes it and sets it back to
     * null, and setActivation treats non-null as a page still to open.
     */
    private String pendingUrl = null;
    private String currentUrl = null;
    private String pageTitle = null;
    private int progress = 0;
    /**
     * -1 until known. When the client is not ready the constructor keeps the id it was given for
     * createPendingPage; after a page opens, nativeGetPageId replaces it.
     */
    private int pageId = -1;
    private boolean pendingDisplayUpdate = false;
    /**
     * Set on the first touch while comboView has input active; the rest of that gesture is
     * swallowed until ACTION_UP clears it, in both onTouch and onTouchEvent.
     */
    private boolean requestingFocus = false;
    private Point mouseIconPoint = new Point();
    private LinearLayout validationLayout = null;
    /**
     * The field's rectangle in document coordinates, kept so updateValidationPosition can place
     * the message again after zoom, scroll or toolbar changes.
     */
    private Rect validationRect = new Rect();
    private boolean initFromLocal = false;
    /**
     * The last history the page reported, or one given to restoreNavigationHistory before the
     * client was ready; onBrowserPageDidCreateNativeCallback and
     * onBrowserPageDidRecreateNativeCallback replay it.
     */
    private NavigationHistoryInfo navigationHistory = null;
    /**
     * Set by showDownloadMenu so that the next onCreateContextMenu builds the download menu;
     * buildDownloadMenu clears it.
     */
    private boolean downloadMenuPending = false;
    private DownloadInfo downloadInfo = null;
    private AlertDialog authDialog = null;
    /**
     * Public scratch point reused by every mouse and touch path for the document conversion. Each
     * use overwrites it, so its value holds only until the next call.
     */
    public Point tempPoint = new Point();
    /**
     * One instance each, so removeCallbacks in onBrowserPageUpdateProgressNativeCallback cancels
     * what onConnecting posted, and repeated input-timeout posts share one Runnable.
     */
    private final Runnable progressTimeoutRunnable = new ProgressTimeoutTask(this);
    private Runnable inputEventTimeoutRunnable = new InputEventTimeoutTask(this);
    /**
     * Driven only by onKeyboardDidShow and onKeyboardDidHide, apart from keyboardVisible.
     */
    private boolean keyboardShowing = false;
    private Runnable showZoomTask = new ShowZoomTask(this);
    private Runnable hideZoomTask = new HideZoomTask(this);
    /**
     * Set to the long-press point when showKeyboardFor has no text control, and to (-1, -1) when
     * onSizeChanged sees the keyboard open or close.
     */
    private Point caretPoint = new Point();
    private TextControl currentTextControl = null;
    /**
     * Set when adjustZoomForInput zooms; finishCaretScroll then schedules one caret scroll and
     * clears it.
     */
    private boolean pendingCaretRestore = false;
    private UploadProgressView uploadProgressView = null;
    /**
     * Starts true; onBrowserPageStartUploadNativeCallback clears it before adding the progress
     * view. Other code reads it through isShowUploadProgress.
     */
    private boolean showUploadProgress = true;
    /**
     * The last plugin view touched, recorded in onTouch; onSizeChanged hides it while the view
     * shrinks for the keyboard and shows it again when the view grows back.
     */
    private PepperObjectView lastPepperView = null;
    private Runnable pendingRunnable = null;
    /**
     * Screen pixels per page unit. It starts at density, so one unit is one dp, and every
     * conversion between screen and document points scales by it.
     */
    private float currentZoom;
    private Activity activity;
    private ComboPuffinView comboView;
    public BrowserClient browserClient;
    /**
     * In pixels per page unit, already multiplied by density; the viewport callback and
     * updateZoomLimits recompute both.
     */
    private float maxZoom;
    private float minZoom;
    private ScaleGestureDetector scaleDetector;
    private GestureDetector gestureDetector;
    private ZoomButtonsController zoomButtons;
    private ImageView highlightView;
    private MousePadView mousePadView;
    private ImageView mouseIconView;
    private GamePadView directionPad;
    private GamePadView buttonPad;
    private TextView tooltipView;
    private LinearLayout tooltipLayout;
    /**
     * Views that take native touch handling; onTouch matches the touched view against these by
     * identity on ACTION_DOWN.
     */
    private HashSet touchTargets;

    /**
     * The static methods from here down to getUiHandler take the view as their first argument and
     * read or write its private fields, or call its private methods, for code outside the class;
     * each setter returns the value it stored.
     */
    public static Runnable getShowZoomTask(PuffinView view) {
        return view.showZoomTask;
    }

    public static boolean isZoomAdjusted(PuffinView view) {
        return view.zoomAdjusted;
    }

    public static boolean isKeyboardJustHidden(PuffinView view) {
        return view.keyboardJustHidden;
    }

    public static TextControl getTextControl(PuffinView view) {
        return view.currentTextControl;
    }

    /**
     * Builds a new array on every call from popupMenuChecked; see computeCheckedIndices.
     */
    public static int[] getCheckedIndices(PuffinView view) {
        return view.computeCheckedIndices();
    }

    public static AlertDialog getPopupMenuDialog(PuffinView view) {
        return view.popupMenuDialog;
    }

    public static boolean[] getPopupMenuChecked(PuffinView view) {
        return view.popupMenuChecked;
    }

    public static Activity getActivity(PuffinView view) {
        return view.activity;
    }

    public static PepperObjectView getPepperView(PuffinView view) {
        return view.pepperView;
    }

    public static boolean isShowUploadProgress(PuffinView view) {
        return view.showUploadProgress;
    }

    public static UploadProgressView getUploadProgressView(PuffinView view) {
        return view.uploadProgressView;
    }

    public static String getHighlightText(PuffinView view) {
        return view.highlightText;
    }

    public static String getHighlightHref(PuffinView view) {
        return view.highlightHref;
    }

    public static GamePadView getButtonPad(PuffinView view) {
        return view.buttonPad;
    }

    public static String getHighlightSrc(PuffinView view) {
        return view.highlightSrc;
    }

    public static long getHighlightImageId(PuffinView view) {
        return view.highlightImageId;
    }

    public static DownloadInfo getDownloadInfo(PuffinView view) {
        return view.downloadInfo;
    }

    public static void callUpdatePageSizeToServer(PuffinView view) {
        view.updatePageSizeToServer();
    }

    public static boolean isLongPressing(PuffinView view) {
        return view.longPressing;
    }

    public static void callAdjustZoomForInput(PuffinView view) {
        view.adjustZoomForInput();
    }

    /**
     * Stores the zoom only; the container's scale is left as it is.
     */
    public static float setCurrentZoom(PuffinView view, float zoom) {
        view.currentZoom = zoom;
        return zoom;
    }

    public static long callHitTest(PuffinView view, int screenX, int screenY, int docX, int docY, boolean flag) {
        return view.hitTest(screenX, screenY, docX, docY, flag);
    }

    public static long setHighlightImageId(PuffinView view, long imageId) {
        view.highlightImageId = imageId;
        return imageId;
    }

    public static NativeObject setTouchTarget(PuffinView view, NativeObject target) {
        view.touchTarget = target;
        return target;
    }

    public static ScrollHelper setScrollHelper(PuffinView view, ScrollHelper helper) {
        view.scrollHelper = helper;
        return helper;
    }

    public static DownloadInfo setDownloadInfo(PuffinView view, DownloadInfo info) {
        view.downloadInfo = info;
        return info;
    }

    public static AlertDialog setPopupMenuDialog(PuffinView view, AlertDialog dialog) {
        view.popupMenuDialog = dialog;
        return dialog;
    }

    public static ComboPuffinView getComboView(PuffinView view) {
        return view.comboView;
    }

    public static PepperObjectView setPepperView(PuffinView view, PepperObjectView pepper) {
        view.pepperView = pepper;
        return pepper;
    }

    public static UploadProgressView setUploadProgressView(PuffinView view, UploadProgressView progressView) {
        view.uploadProgressView = progressView;
        return progressView;
    }

    public static String setHighlightText(PuffinView view, String text) {
        view.highlightText = text;
        return text;
    }

    public static void callShowClickFeedback(PuffinView view, int x, int y) {
        view.showClickFeedback(x, y);
    }

    public static void callLeftClickPreview(PuffinView view, int screenX, int screenY, int docX, int docY) {
        view.nativeLeftClickPreview(screenX, screenY, docX, docY);
    }

    public static void callToScreenPoint(PuffinView view, Point point) {
        view.toScreenPoint(point);
    }

    public static boolean setTouchCancelled(PuffinView view, boolean cancelled) {
        view.touchCancelled = cancelled;
        return cancelled;
    }

    public static boolean isInputEventPending() {
        return inputEventPending;
    }

    /**
     * Null until setInputEventTimeout has run.
     */
    public static Map getInputEventTimestamps() {
        return inputEventTimestamps;
    }

    public static int getInputEventTimeout() {
        return inputEventTimeoutMs;
    }

    public static boolean isScrollDebugLogging() {
        return scrollDebugLogging;
    }

    public static boolean isKeyboardDebugLogging() {
        return keyboardDebugLogging;
    }

    /**
     * Compound assignment: the product is stored and returned, for example 2.0 times 1.25 gives
     * 2.5. The container's scale is not changed here.
     */
    public static float multiplyCurrentZoom(PuffinView view, float factor) {
        return view.currentZoom *= factor;
    }

    public static AlertDialog setAuthDialog(PuffinView view, AlertDialog dialog) {
        view.authDialog = dialog;
        return dialog;
    }

    public static String setHighlightHref(PuffinView view, String href) {
        view.highlightHref = href;
        return href;
    }

    public static void callSetMouseIconPosition(PuffinView view, int x, int y) {
        view.setMouseIconPosition(x, y);
    }

    public static void callLeftClickExecute(PuffinView view, int screenX, int screenY, int docX, int docY,
            boolean doubleClick) {
        view.nativeLeftClickExecute(screenX, screenY, docX, docY, doubleClick);
    }

    public static void callStartInputEventTimeout(PuffinView view, long time) {
        view.startInputEventTimeout(time);
    }

    public static boolean isUserScalable(PuffinView view) {
        return view.userScalable;
    }

    public static boolean setPendingTouchCancel(PuffinView view, boolean pending) {
        view.pendingTouchCancel = pending;
        return pending;
    }

    public static BrowserFrameView getMainFrameView(PuffinView view) {
        return view.mainFrameView;
    }

    public static String setHighlightSrc(PuffinView view, String src) {
        view.highlightSrc = src;
        return src;
    }

    public static void callShowLongClickAnimation(PuffinView view, int x, int y) {
        view.showLongClickAnimation(x, y);
    }

    public static boolean setAnimateHighlight(PuffinView view, boolean animate) {
        view.animateHighlight = animate;
        return animate;
    }

    public static float getCurrentZoom(PuffinView view) {
        return view.currentZoom;
    }

    public static void callRequestSave(PuffinView view, String url) {
        view.requestSave(url);
    }

    public static boolean setHighlightSuppressed(PuffinView view, boolean suppressed) {
        view.highlightSuppressed = suppressed;
        return suppressed;
    }

    public static float getMaxZoom(PuffinView view) {
        return view.maxZoom;
    }

    public static void callSaveToFile(PuffinView view, String url) {
        view.saveToFile(url);
    }

    public static boolean setDragging(PuffinView view, boolean value) {
        view.dragging = value;
        return value;
    }

    public static ZoomButtonsController getZoomButtons(PuffinView view) {
        return view.zoomButtons;
    }

    public static boolean setLongPressing(PuffinView view, boolean value) {
        view.longPressing = value;
        return value;
    }

    /**
     * Writes the static flag, so it applies to every view; comboView is not told here.
     */
    public static boolean setInputEventPending(boolean pending) {
        PuffinView.inputEventPending = pending;
        return pending;
    }

    public static void callUpdateValidationPosition(PuffinView view) {
        view.updateValidationPosition();
    }

    public static boolean setScrolling(PuffinView view, boolean value) {
        view.scrolling = value;
        return value;
    }

    public static ImageView getScrollButton(PuffinView view) {
        return view.scrollButton;
    }

    public static boolean setScrollingToolbar(PuffinView view, boolean value) {
        view.scrollingToolbar = value;
        return value;
    }

    public static Point getLongPressPoint(PuffinView view) {
        return view.longPressPoint;
    }

    public static boolean setStartTouching(PuffinView view, boolean value) {
        view.startTouching = value;
        return value;
    }

    public static Point getTouchPoint(PuffinView view) {
        return view.lastTouchPoint;
    }

    public static boolean setZoomAdjusted(PuffinView view, boolean adjusted) {
        view.zoomAdjusted = adjusted;
        return adjusted;
    }

    public static NativeObject getTouchTarget(PuffinView view) {
        return view.touchTarget;
    }

    public static boolean setRememberZoom(PuffinView view, boolean value) {
        view.rememberZoom = value;
        return value;
    }

    public static MotionEvent getNativeTouchEvent(PuffinView view) {
        return view.nativeTouchEvent;
    }

    public static boolean setKeyboardJustHidden(PuffinView view, boolean value) {
        view.keyboardJustHidden = value;
        return value;
    }

    public static boolean isTheaterMode(PuffinView view) {
        return view.theaterMode;
    }

    public static boolean setKeyboardVisible(PuffinView view, boolean value) {
        view.keyboardVisible = value;
        return value;
    }

    public static boolean isPendingTouchCancel(PuffinView view) {
        return view.pendingTouchCancel;
    }

    public static boolean isTouchCancelled(PuffinView view) {
        return view.touchCancelled;
    }

    public static boolean isDragging(PuffinView view) {
        return view.dragging;
    }

    public static void callHideHighlightImage(PuffinView view) {
        view.hideHighlightImage();
    }

    public static ScrollHelper getScrollHelper(PuffinView view) {
        return view.scrollHelper;
    }

    public static void callLogDebugState(PuffinView view) {
        view.logDebugState();
    }

    public static boolean isStartTouching(PuffinView view) {
        return view.startTouching;
    }

    public static void callUpdateZoomButtons(PuffinView view) {
        view.updateZoomButtons();
    }

    public static boolean isScrolling(PuffinView view) {
        return view.scrolling;
    }

    public static boolean isScrollingToolbar(PuffinView view) {
        return view.scrollingToolbar;
    }

    public static void callFinishScroll(PuffinView view) {
        view.finishScroll();
    }

    public static Runnable getHideZoomTask(PuffinView view) {
        return view.hideZoomTask;
    }

    public static Handler getUiHandler(PuffinView view) {
        return view.handler;
    }

    /**
     * When the page opens here, width and height go to openPage unchanged, while createPendingPage
     * works out its own size in page units from the laid-out view.
     */
    public PuffinView(
        Activity activity,
        BrowserClient browserClient,
        boolean initFromLocal,
        ComboPuffinView comboView,
        int width,
        int height,
        String url,
        int pageId) {
        super(activity);
        // FrameLayout skips its own drawing by default; clearing willNotDraw lets the draw pass
        // run for this view.
        this.setWillNotDraw(false);
        this.setFocusable(true);
        this.setFocusableInTouchMode(true);
        this.setClickable(true);
        this.setLongClickable(true);
        this.initFromLocal = initFromLocal;
        // The zoom starts at the device density, so one page unit is one dp; the same line also
        // resets the static density shared by all views.
        this.currentZoom = density = LemonUtilities.getDeviceDensity();
        this.activity = activity;
        this.comboView = comboView;
        this.browserClient = browserClient;
        this.currentUrl = url;
        // Registered for connection events until onBrowserPageWillCloseNativeCallback removes it.
        this.browserClient.addConnectionListener(this);
        // With the client ready, the page opens now only if initFromLocal is set; started is set
        // either way, so a later setActivation or onConnected will not open it through
        // createPendingPage.
        if (this.browserClient.isReady()) {
            this.started = true;
            if (initFromLocal) {
                this.browserClient.openPage(this, width, height, url, pageId, this.comboView.getBrowserMode());
                this.pageId = nativeGetPageId();
                this.setOriginalUrl(url);
            }
        } else {
            // The URL and id wait here; createPendingPage opens the page with them once the client
            // is ready and the view active or connected.
            this.pendingUrl = url;
            this.pageId = pageId;
        }
        // Default limits; at density 2.0 they are 6.0 and 0.5. The viewport callback may replace
        // them.
        this.maxZoom = density * maxZoomScale;
        this.minZoom = density * minZoomScale;
        // Both listeners get this view; onTouch and onTouchEvent feed the detectors, the scale one
        // for several pointers and the gesture one for a single pointer.
        this.scaleDetector = new ScaleGestureDetector(activity, new ScaleListener(this, null));
        this.gestureDetector = new GestureDetector(this.getContext(), new GestureListener(this, null));
        // Hidden until updateZoomButtons decides the device should show them.
        this.zoomButtons = new ZoomButtonsController(this);
        this.zoomButtons.setVisible(false);
        this.zoomButtons.setOnZoomListener(new ZoomButtonsListener(this));
        // Created once and reused: the highlight callback adds it for each box and
        // hideHighlightImage removes it.
        this.highlightView = new ImageView(activity);
        this.highlightView.setBackgroundColor(570425344);
        // Large and extra-large layouts get the larger pad. Sizes are in dp times density; for
        // example, 300 dp at density 2.0 gives a 600 px wide pad.
        switch (LemonUtilities.getDeviceLayoutSize()) {
            case Configuration.SCREENLAYOUT_SIZE_LARGE:
            case Configuration.SCREENLAYOUT_SIZE_XLARGE:
                mousePadWidth = (int) (300.0F * LemonUtilities.getDeviceDensity());
                mousePadHeight = (int) (250.0F * LemonUtilities.getDeviceDensity());
                break;
            default:
                mousePadWidth = (int) (200.0F * LemonUtilities.getDeviceDensity());
                mousePadHeight = (int) (160.0F * LemonUtilities.getDeviceDensity());
                break;
        }
        // Uses the same API test as create, so the HoneyComb pad pairs with the HoneyComb view.
        mousePadView = ((!LemonUtilities.apiLevelBeyond12()) ? new MousePadView(activity, this)
            : new MousePadViewHoneyComb(activity, this));
        this.mouseIconView = new ImageView(activity);
        this.mouseIconView.setImageResource(R.drawable.mouse_pointer);
        // Both pads receive this view; showGamePads and hideGamePads add and remove them.
        this.directionPad = new GamePadView(this.getContext(), this, PadType.TYPE_DIRECTION);
        this.buttonPad = new GamePadView(this.getContext(), this, PadType.TYPE_BUTTONS);
        this.tooltipView = new TextView(this.getContext());
        this.tooltipView.setTextColor(Color.BLACK);
        this.tooltipView.setPadding(5, 1, 5, 1);
        this.tooltipView.setBackgroundColor(Color.argb(255, 220, 220, 220));
        this.tooltipLayout = new LinearLayout(this.getContext());
        this.tooltipLayout.setOrientation(LinearLayout.HORIZONTAL);
        this.tooltipLayout.setPadding(1, 1, 10, 10);
        // setBackground exists from API 16; the older setBackgroundDrawable call covers earlier
        // levels with the same drawable.
        if (LemonUtilities.apiLevelBeyond(Build.VERSION_CODES.JELLY_BEAN))
            this.tooltipLayout.setBackground(new ShadowDrawable(10, 10, 8));
        else
            this.tooltipLayout.setBackgroundDrawable(new ShadowDrawable(10, 10, 8));
        LinearLayout.LayoutParams innerTooltipParams = new LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        innerTooltipParams.leftMargin = 0;
        innerTooltipParams.topMargin = 0;
        innerTooltipParams.gravity = Gravity.CENTER_VERTICAL;
        this.tooltipLayout.addView(this.tooltipView, innerTooltipParams);
        FrameLayout.LayoutParams tooltipFrameParams = new FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        tooltipFrameParams.leftMargin = 0;
        tooltipFrameParams.topMargin = 0;
        // Added once here and afterwards only shown, hidden and moved through its layout params by
        // onBrowserPageSetTooltipTextNativeCallback and hideMouseIcon.
        this.addView(this.tooltipLayout, tooltipFrameParams);
        this.tooltipLayout.setVisibility(View.GONE);
        // Starts empty; registerTouchTarget and unregisterTouchTarget maintain it.
        this.touchTargets = new HashSet<>();
    }

    /**
     * Both branches pass the same arguments; only the class differs, chosen by the same API test
     * the constructor uses for the mouse pad.
     */
    public static PuffinView create(
        Activity activity,
        BrowserClient browserClient,
        boolean initFromLocal,
        ComboPuffinView comboView,
        int width,
        int height,
        String url,
        int pageId) {
        PuffinView view;
        if (LemonUtilities.apiLevelBeyond12()) {
            view = new PuffinViewHoneyComb(activity, browserClient, initFromLocal, comboView, width, height, url, pageId);
        } else {
            view = new PuffinView(activity, browserClient, initFromLocal, comboView, width, height, url, pageId);
        }
        return view;
    }

    /**
     * Turns the timeouts on and starts an empty timestamp map, forgetting any events already
     * tracked. The delay is read again at each post, so a new value applies to later events only.
     */
    public static void setInputEventTimeout(int timeoutMs) {
        inputEventTimeoutMs = timeoutMs;
        inputEventTimestamps = new HashMap<>();
    }

    public ComboPuffinView getComPuffinView() {
        return this.comboView;
    }

    public boolean isInitFromLocal() {
        return this.initFromLocal;
    }

    public void setInitFromLocal(boolean val) {
        this.initFromLocal = val;
    }

    /**
     * currentUrl always takes the new value, and originalUrl keeps it only if it matches
     * Patterns.WEB_URL, otherwise null. Before the client is ready the URL waits in pendingUrl and
     * is not navigated; createPendingPage later opens the page with it.
     */
    public void loadUrl(String url) {
        this.currentUrl = url;
        this.setOriginalUrl(Patterns.WEB_URL.matcher(url).matches() ? url : null);
        if (!this.browserClient.isReady()) {
            this.pendingUrl = url;
        } else {
            this.navigate(url);
        }
    }

    public void restoreNavigationHistory(NavigationHistoryInfo history) {
        // Before the client is ready the history is kept for replay when the page is created;
        // afterwards it goes straight to nativeSetOptions and navigationHistory is left as it was.
        if (!this.browserClient.isReady()) {
            this.navigationHistory = history;
        } else {
            this.nativeSetOptions(history.mCurrentIndex, history.mTitle, history.mUrl);
        }
    }

    /**
     * Read from the history the page last reported (or the one waiting to be replayed). Without
     * one there is nowhere to go.
     */
    public boolean canGoBack() {
        return this.navigationHistory != null && this.navigationHistory.mCurrentIndex > 0;
    }

    public boolean canGoForward() {
        // True while an entry follows the current one: with 3 URLs and index 1 the test is 2 < 3,
        // true; at index 2 it is 3 < 3, false.
        return this.navigationHistory != null
            && this.navigationHistory.mCurrentIndex + 1 < this.navigationHistory.mUrl.length;
    }

    /**
     * Steps the kept history back one entry and asks the page for that entry. The page then
     * reports its new history through onBrowserUpdateNavigationHistoryNativeCallback.
     */
    public void goBack() {
        if (this.canGoBack()) {
            this.navigationHistory.onNavigationBack();
            int index = this.navigationHistory.mCurrentIndex;
            this.updateNavigation(this.navigationHistory.mTitle[index], this.navigationHistory.mUrl[index], index);
        }
    }

    /**
     * Mirror of goBack: moves the kept index forward one step and asks the page for that entry
     * through updateNavigation.
     */
    public void goForward() {
        if (this.canGoForward()) {
            this.navigationHistory.onNavigationNext();
            int index = this.navigationHistory.mCurrentIndex;
            this.updateNavigation(this.navigationHistory.mTitle[index], this.navigationHistory.mUrl[index], index);
        }
    }

    /**
     * Converts a point within the frame from screen pixels to document units in place: add the
     * frame's scroll, divide by currentZoom rounding half up, then add additionalScrollOffset.
     * With scroll (200, 0), zoom 2.0 and a zero offset, (100, 50) becomes (300, 50) and then (150,
     * 25). Without a frame the point is left unchanged.
     */
    public void toDocumentPoint(Point point) {
        if (this.mainFrameContainer != null) {
            point.offset(this.mainFrameView.getScrollX(), this.mainFrameView.getScrollY());
            point.x = (int) (point.x / this.currentZoom + 0.5) + this.mainFrameView.additionalScrollOffset.x;
            point.y = (int) (point.y / this.currentZoom + 0.5) + this.mainFrameView.additionalScrollOffset.y;
        }
    }

    private void toScreenPoint(Point point) {
        if (this.mainFrameContainer != null) {
            point.x -= this.mainFrameView.additionalScrollOffset.x;
            point.y -= this.mainFrameView.additionalScrollOffset.y;
            point.x = (int) (point.x * this.currentZoom + 0.5);
            point.y = (int) (point.y * this.currentZoom + 0.5);
            point.offset(-this.mainFrameView.getScrollX(), -this.mainFrameView.getScrollY());
        }
    }

    /**
     * Applies toScreenPoint's steps to each edge, so a document rectangle becomes its
     * frame-relative screen rectangle; callers add the toolbar height themselves.
     */
    private void toScreenRect(Rect rect) {
        if (this.mainFrameContainer != null) {
            rect.offset(-this.mainFrameView.additionalScrollOffset.x, -this.mainFrameView.additionalScrollOffset.y);
            rect.left = (int) (rect.left * this.currentZoom + 0.5);
            rect.top = (int) (rect.top * this.currentZoom + 0.5);
            rect.right = (int) (rect.right * this.currentZoom + 0.5);
            rect.bottom = (int) (rect.bottom * this.currentZoom + 0.5);
            rect.offset(-this.mainFrameView.getScrollX(), -this.mainFrameView.getScrollY());
        }
    }

    /**
     * Returns the zoom at which the content's width fills the view. The scroll ranges divided by
     * currentZoom give the content size in document units, and the view width over that width is
     * the factor: a 2000 px range at zoom 2.0 is 1000 units, and an 800 px view gives 0.8. Only
     * when the override_zoom_scale preference is off is the result raised to minZoom. Without a
     * frame, or with a zero content size, it returns currentZoom.
     */
    public float getMinZoomFactor() {
        float minFactor = this.currentZoom;
        if (this.mainFrameContainer != null) {
            boolean deviceBuiltInOverrideZoom = PreferenceManager.getDefaultSharedPreferences(this.getContext())
                    .getBoolean("override_zoom_scale", true);
            float myWidth = this.mainFrameView.computeHorizontalScrollRange() / this.currentZoom;
            float myHeight = this.mainFrameView.computeVerticalScrollRange() / this.currentZoom;
            if (myWidth != 0.0F && myHeight != 0.0F) {
                minFactor = this.getWidth() / myWidth;
                if (minFactor < this.minZoom && !deviceBuiltInOverrideZoom)
                    minFactor = this.minZoom;
            }
        }
        return minFactor;
    }

    /**
     * Works on a copy, so lastTouchPoint stays in document coordinates.
     */
    Point getLastTouchPoint() {
        Point point = new Point(this.lastTouchPoint);
        this.toScreenPoint(point);
        return point;
    }

    /**
     * Records the send time under the event id and posts the shared timeout Runnable after
     * inputEventTimeoutMs. The map has to exist, so setInputEventTimeout must have run.
     */
    private void startInputEventTimeout(long time) {
        inputEventTimestamps.put(time, System.currentTimeMillis());
        this.handler.postDelayed(this.inputEventTimeoutRunnable, inputEventTimeoutMs);
    }

    private void clearInputEventTimeout(long time) {
        // Long.valueOf matches the autoboxed key that startInputEventTimeout stored, so the entry
        // is found. The pending flag is cleared and comboView told only when the map becomes
        // empty.
        inputEventTimestamps.remove(Long.valueOf(time));
        if (inputEventTimestamps.isEmpty() && inputEventPending) {
            inputEventPending = false;
            this.comboView.setInputPending(this, inputEventPending);
        }
    }

    /**
     * Returns only whether the frame container reports a visible video; false without a frame.
     */
    public boolean canScrollPage() {
        return this.mainFrameContainer == null ? false : this.mainFrameContainer.hasVisibleVideo();
    }

    public void enterTheaterMode() {
        this.enterTheaterModeFor((HTMLView) null);
    }

    /**
     * A plugin's own theater mode came on: the window keeps the screen on and goes full screen as
     * for video.
     */
    public void onTheaterModeShown() {
        // Guarded by theaterMode, so a repeated call adds no flags and does not notify comboView
        // again.
        if (!this.theaterMode) {
            this.activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            this.activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            this.theaterMode = true;
            this.comboView.onEnterTheaterMode();
        }
    }

    public void onTheaterModeHidden() {
        this.exitTheaterMode();
    }

    /**
     * Theater mode starts only if playback starts. It also keeps the screen on and goes full
     * screen.
     */
    void enterTheaterModeFor(HTMLView view) {
        // The window flags and comboView are touched only when startVideoPlayback returns true, so
        // a frame that does not start playback leaves theater mode off.
        if (this.mainFrameContainer != null && this.mainFrameContainer.startVideoPlayback(view)) {
            this.activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            this.activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            this.theaterMode = true;
            this.comboView.onEnterTheaterMode();
        }
    }

    /**
     * Does nothing unless theater mode is on. comboView is told before the flag clears; then the
     * two window flags set on entry are cleared and, with a frame, restoreFrame runs.
     */
    public void exitTheaterMode() {
        if (this.theaterMode) {
            this.comboView.onExitTheaterMode();
            this.theaterMode = false;
            this.activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            this.activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            if (this.mainFrameContainer != null) {
                this.mainFrameContainer.restoreFrame();
            }
        }
    }

    /**
     * Returns only the frame view's own theater-mode state; false without a frame.
     */
    public boolean isFrameScrollable() {
        return this.mainFrameContainer != null ? this.mainFrameContainer.getBrowserFrameView().isTheaterMode() : false;
    }

    /**
     * The pad counts as shown exactly while it has a parent, since showMousePad and
     * setMousePadPoint add it and hideMousePad removes it.
     */
    public boolean isMousePadShown() {
        return this.mousePadView.getParent() != null;
    }

    /**
     * Recomputes the limits from the viewport values and the override_zoom_scale preference, then
     * clamps currentZoom. With the preference on, its default, maxZoom is the larger of the
     * default and the page's maximum: at density 2.0 a page maximum of 5 gives max(6, 10) = 10,
     * and an unset -1 gives max(6, -2) = 6. The preference also keeps userScalable true.
     */
    public void updateZoomLimits() {

        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this.getContext());
        boolean deviceBuiltInOverrideZoom = pref.getBoolean("override_zoom_scale", true);

        if (this.viewportMaxZoom > 0.0F && !deviceBuiltInOverrideZoom)
            this.maxZoom = density * this.viewportMaxZoom;
        else
            this.maxZoom = Math.max(density * maxZoomScale, density * this.viewportMaxZoom);

        // minZoom takes the page's minimum only when it is positive, otherwise the default
        // multiple of density.
        if (this.viewportMinZoom > 0.0F)
            this.minZoom = density * this.viewportMinZoom;
        else
            this.minZoom = density * minZoomScale;

        if (deviceBuiltInOverrideZoom)
            this.userScalable = true;
        else
            this.userScalable = this.defaultScalable;

        float minAcceptableZoomFactor = this.getMinZoomFactor();
        // A page that is not user-scalable is pinned to its initial zoom, or to the fill-width
        // factor when it gave none.
        if (!this.userScalable) {
            if (this.viewportInitialZoom > 0.0F) {
                this.currentZoom = this.viewportInitialZoom;
            } else {
                this.currentZoom = minAcceptableZoomFactor;
            }

            this.mainFrameContainer.setScale(this.currentZoom);
        }

        // The zoom is then raised to the fill-width factor and lowered to maxZoom, the latter only
        // when maxZoom is above that factor, so the lower bound wins when the two cross.
        if (this.currentZoom < minAcceptableZoomFactor) {
            this.currentZoom = minAcceptableZoomFactor;
            this.mainFrameContainer.setScale(this.currentZoom);
        }

        if (this.currentZoom > this.maxZoom && this.maxZoom > this.getMinZoomFactor()) {
            this.currentZoom = this.maxZoom;
            this.mainFrameContainer.setScale(this.currentZoom);
        }
    }

    /**
     * Places the pad by pixel margins from the view's corner, adding it on first use and otherwise
     * bringing it to the front.
     */
    public void setMousePadPoint(Point point) {
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(mousePadWidth, mousePadHeight);
        params.leftMargin = point.x;
        params.topMargin = point.y;
        params.gravity = 51;
        if (this.mousePadView.getParent() == null) {
            this.addView(this.mousePadView, params);
        } else {
            this.mousePadView.setLayoutParams(params);
            this.mousePadView.bringToFront();
        }

    }

    /**
     * Reads back the margins set by setMousePadPoint or showMousePad, so the pad needs layout
     * params from one of those.
     */
    public Point getMousePadPoint() {
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) this.mousePadView.getLayoutParams();
        Point point = new Point();
        point.x = params.leftMargin;
        point.y = params.topMargin;
        return point;
    }

    /**
     * point.y is in view coordinates and is kept at or below the toolbar's bottom, whereas
     * setMouseIconPosition takes a frame-relative y. The local density is the display's, not the
     * static value the viewport callback may change, so the pointer's size stays fixed.
     */
    public void setMouseIconPoint(Point point) {
        float density = this.getResources().getDisplayMetrics().density;
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams((int) (mouseIconSize * density), (int) (density * mouseIconSize));
        params.leftMargin = point.x;
        int toolbarHeight = this.getToolBarVisibleHeight();
        params.topMargin = point.y >= toolbarHeight ? point.y : toolbarHeight;
        params.gravity = 51;
        if (this.mouseIconView.getParent() == null) {
            this.addView(this.mouseIconView, params);
        } else {
            this.mouseIconView.setLayoutParams(params);
            this.mouseIconView.bringToFront();
        }

    }

    /**
     * Returns the pointer position relative to the frame, with the toolbar height taken off the
     * top margin; (0, 0) when the pointer is not shown.
     */
    public Point getMouseIconPoint() {
        Point point;
        if (this.mouseIconView.getParent() != null) {
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) this.mouseIconView.getLayoutParams();
            point = new Point();
            point.x = params.leftMargin;
            point.y = params.topMargin - this.getToolBarVisibleHeight();
        } else {
            point = new Point(0, 0);
        }

        return point;
    }

    /**
     * Starts the pointer 100 px from the left and 200 dp from the top, and records that spot in
     * mouseIconPoint.
     */
    public void showMouseIcon() {
        float density = this.getResources().getDisplayMetrics().density;
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams((int) (mouseIconSize * density), (int) (density * mouseIconSize));
        params.leftMargin = 100;
        params.topMargin = (int) (200.0F * LemonUtilities.getDeviceDensity());
        params.gravity = 51;
        this.mouseIconPoint.set(params.leftMargin, params.topMargin);
        if (this.mouseIconView.getParent() == null) {
            this.addView(this.mouseIconView, params);
        } else {
            this.mouseIconView.setLayoutParams(params);
            this.mouseIconView.bringToFront();
        }

    }

    public void hideMouseIcon() {
        this.removeView(this.mouseIconView);
        this.tooltipLayout.setVisibility(View.GONE);
    }

    /**
     * Moves the pointer by a pixel delta and keeps it on screen: x from 0 to width - 10 and y from
     * the toolbar's bottom to height - 10. With width 1080, a pointer at 1060 moved by +50 stops
     * at 1070. updateFrameLayout calls it with a zero delta just to re-clamp after the toolbar
     * height changes.
     */
    private void moveMouseIcon(float dx, float dy) {
        if (this.mouseIconView.getParent() != null) {
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) this.mouseIconView.getLayoutParams();
            params.leftMargin = (int) (params.leftMargin + dx);
            params.topMargin = (int) (params.topMargin + dy);
            if (params.leftMargin < 0) {
                params.leftMargin = 0;
            } else if (params.leftMargin > this.getWidth() - 10) {
                params.leftMargin = this.getWidth() - 10;
            }

            int toolbarHeight = this.getToolBarVisibleHeight();
            if (params.topMargin < toolbarHeight) {
                params.topMargin = toolbarHeight;
            } else if (params.topMargin > this.getHeight() - 10) {
                params.topMargin = this.getHeight() - 10;
            }

            this.mouseIconPoint.set(params.leftMargin, params.topMargin);
            this.mouseIconView.setLayoutParams(params);
        }
    }

    /**
     * Takes a frame-relative point and adds the toolbar height, the inverse of getMouseIconPoint;
     * nothing happens if the pointer is not shown.
     */
    private void setMouseIconPosition(int x, int y) {
        if (this.mouseIconView.getParent() != null) {
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) this.mouseIconView.getLayoutParams();
            params.leftMargin = x;
            params.topMargin = this.getToolBarVisibleHeight() + y;
            this.mouseIconPoint.set(params.leftMargin, params.topMargin);
            this.mouseIconView.setLayoutParams(params);
        }
    }

    private boolean hasGamePadOverlay() {
        return this.gamePadOverlay != null;
    }

    /**
     * Takes focus first. The overlay and hint are built once, and a repeated call while they are
     * shown only requests focus. The hint sits its line height plus 40 px above the button pad,
     * which is brought back to the front so it stays above the overlay.
     */
    public void showGamePadOverlay() {
        this.requestFocus();
        if (this.gamePadOverlay == null) {
            this.gamePadOverlay = new View(this.getContext());
            this.gamePadOverlay.setBackgroundColor(-1426063361);
            this.gamePadOverlay.setOnClickListener(new GamePadOverlayClickListener(this));
            FrameLayout.LayoutParams overlayParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            this.addView(this.gamePadOverlay, overlayParams);
            this.gamePadHintView = new TextView(this.getContext());
            this.gamePadHintView.setText(StringRes.gamepad_setting_hint);
            this.gamePadHintView.setTextColor(Color.BLACK);
            this.gamePadHintView.setTextSize(20.0F);
            this.gamePadHintView.setPadding(20, 20, 20, 20);
            FrameLayout.LayoutParams hintParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            hintParams.rightMargin = 0;
            hintParams.topMargin = this.buttonPad.getTop() - this.gamePadHintView.getLineHeight() - 40;
            hintParams.gravity = 53;
            this.addView(this.gamePadHintView, hintParams);
            this.buttonPad.bringToFront();
        }
    }

    /**
     * Clears both references so the next showGamePadOverlay builds them again; onKeyUp treats a
     * non-null overlay as the pad menu being open.
     */
    public void hideGamePadOverlay() {
        if (this.gamePadOverlay != null) {
            this.removeView(this.gamePadOverlay);
            this.removeView(this.gamePadHintView);
            this.gamePadOverlay = null;
            this.gamePadHintView = null;
        }

    }

    public void hideComboToolbar() {
        this.comboView.hideToolbar();
    }

    public boolean isDirectionPadShown() {
        return this.directionPad.getParent() != null;
    }

    /**
     * Adds both pads unconditionally. Calling this while they are already shown makes addView
     * throw, so check isDirectionPadShown first. On layouts above normal the pads sit higher by a
     * fifth of their height; for example, a 1200 px view with 300 px pads puts their top at 840.
     */
    public void showGamePads() {
        int padTop;
        if (LemonUtilities.getDeviceLayoutSize() > Configuration.SCREENLAYOUT_SIZE_NORMAL) {
            padTop = (int) (this.getHeight() - gamePadHeight * 1.2);
        } else {
            padTop = this.getHeight() - gamePadHeight;
        }

        FrameLayout.LayoutParams directionPadParams = new FrameLayout.LayoutParams(gamePadWidth, gamePadHeight);
        directionPadParams.leftMargin = 0;
        directionPadParams.topMargin = padTop;
        directionPadParams.gravity = 51;
        this.addView(this.directionPad, directionPadParams);
        FrameLayout.LayoutParams buttonPadParams = new FrameLayout.LayoutParams(gamePadWidth, gamePadHeight);
        buttonPadParams.leftMargin = this.getWidth() - gamePadWidth;
        buttonPadParams.topMargin = padTop;
        buttonPadParams.gravity = 51;
        this.addView(this.buttonPad, buttonPadParams);
    }

    /**
     * Removes the overlay and hint as well as both pads.
     */
    public void hideGamePads() {
        this.hideGamePadOverlay();
        this.removeView(this.directionPad);
        this.removeView(this.buttonPad);
    }

    /**
     * Puts the pad in the bottom-right corner, 10 px from both edges, then shows the pointer at
     * its start position.
     */
    public void showMousePad() {
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(mousePadWidth, mousePadHeight);
        params.leftMargin = this.getWidth() - mousePadWidth - 10;
        params.topMargin = this.getHeight() - mousePadHeight - 10;
        params.gravity = 51;
        if (this.mousePadView.getParent() == null) {
            this.addView(this.mousePadView, params);
        } else {
            this.mousePadView.setLayoutParams(params);
            this.mousePadView.bringToFront();
        }

        this.showMouseIcon();
    }

    public void hideMousePad() {
        this.removeView(this.mousePadView);
        this.hideMouseIcon();
    }

    public void startMouseDrag() {
        if (!this.theaterMode && !this.dragging) {
            this.mouseIconView.setImageResource(R.drawable.mouse_drag_pointer);
            Point mouseIconPoint = this.getMouseIconPoint();
            this.tempPoint.set(mouseIconPoint.x, mouseIconPoint.y);
            this.toDocumentPoint(this.tempPoint);
            this.nativeMouseDown((int) (mouseIconPoint.x / density + 0.5), (int) (mouseIconPoint.y / density + 0.5), this.tempPoint.x, this.tempPoint.y);
        }
    }

    /**
     * Pad deltas are tripled before moving the pointer, so a delta of 10 moves it 30 px; the new
     * position then goes to nativeMouseMove in both unit systems.
     */
    public void moveMouseDragging(float dx, float dy) {
        if (!this.theaterMode) {
            this.dragging = true;
            this.moveMouseIcon(dx * 3.0F, 3.0F * dy);
            Point mouseIconPoint = this.getMouseIconPoint();
            this.tempPoint.set(mouseIconPoint.x, mouseIconPoint.y);
            this.toDocumentPoint(this.tempPoint);
            this.nativeMouseMove((int) (mouseIconPoint.x / density + 0.5), (int) (mouseIconPoint.y / density + 0.5), this.tempPoint.x, this.tempPoint.y);
        }
    }

    /**
     * Ends the drag at the pointer's current position and restores the normal pointer image.
     */
    public void endMouseDrag() {
        if (!this.theaterMode) {
            this.dragging = false;
            this.mouseIconView.setImageResource(R.drawable.mouse_pointer);
            Point mouseIconPoint = this.getMouseIconPoint();
            this.tempPoint.set(mouseIconPoint.x, mouseIconPoint.y);
            this.toDocumentPoint(this.tempPoint);
            this.nativeMouseUp((int) (mouseIconPoint.x / density + 0.5), (int) (mouseIconPoint.y / density + 0.5), this.tempPoint.x, this.tempPoint.y);
        }
    }

    /**
     * In theater mode the click goes through only when the pointer is on the theater area. It
     * shows click feedback, sends the click with doubleClick true and then tells comboView.
     */
    public void clickMouseIcon() {
        Point iconPoint = this.getMouseIconPoint();
        if (!this.theaterMode || this.mainFrameContainer.getBrowserFrameView().isTheaterHit(iconPoint)) {
            this.showClickFeedback(iconPoint.x, iconPoint.y);
            this.tempPoint.set(iconPoint.x, iconPoint.y);
            this.toDocumentPoint(this.tempPoint);
            this.nativeLeftClickExecute((int) (iconPoint.x / density + 0.5), (int) (iconPoint.y / density + 0.5), this.tempPoint.x, this.tempPoint.y, true);
            this.comboView.onMouseClicked();
        }

    }

    public void fillTextInput(String key, String value) {
        this.nativeSetFormValue(key, value);
    }

    /**
     * The frame view's handleTap gets the tap first; only if it does not take it is the page told,
     * a double click through nativeSetFrameRect and a single one through nativeLeftClickExecute
     * with doubleClick false. comboView hears of the click in both cases.
     */
    public void performMouseClick(boolean isDoubleClick) {
        Point iconPoint = this.getMouseIconPoint();
        if (!this.theaterMode || this.mainFrameContainer.getBrowserFrameView().isTheaterHit(iconPoint)) {
            this.showClickFeedback(iconPoint.x, iconPoint.y);
            if (this.mainFrameContainer == null || !this.mainFrameContainer.getBrowserFrameView().handleTap(iconPoint.x, iconPoint.y)) {
                this.tempPoint.set(iconPoint.x, iconPoint.y);
                this.toDocumentPoint(this.tempPoint);
                if (isDoubleClick) {
                    this.nativeSetFrameRect((int) (iconPoint.x / density + 0.5), (int) (iconPoint.y / density + 0.5), this.tempPoint.x, this.tempPoint.y);
                } else {
                    this.nativeLeftClickExecute((int) (iconPoint.x / density + 0.5), (int) (iconPoint.y / density + 0.5), this.tempPoint.x, this.tempPoint.y, false);
                }
            }

            this.comboView.onMouseClicked();
        }

    }

    /**
     * Moves the pointer by tripled deltas first; then, when the theater test allows it, dispatches
     * a pointer down to the frame view and sends nativeMouseOver at the new spot.
     */
    public void mouseMoveAndPress(float dx, float dy) {
        this.moveMouseIcon(dx * 3.0F, 3.0F * dy);
        Point iconPoint = this.getMouseIconPoint();
        if (!this.theaterMode || this.mainFrameContainer.getBrowserFrameView().isTheaterHit(iconPoint)) {
            if (this.mainFrameContainer != null) {
                this.mainFrameContainer.getBrowserFrameView().dispatchPointerDown(iconPoint.x, iconPoint.y);
            }

            this.tempPoint.set(iconPoint.x, iconPoint.y);
            this.toDocumentPoint(this.tempPoint);
            this.nativeMouseOver((int) (iconPoint.x / density + 0.5), (int) (iconPoint.y / density + 0.5), this.tempPoint.x, this.tempPoint.y);
        }
    }

    /**
     * Sends the wheel deltas at the pointer's position in screen and document units; nothing is
     * sent in theater mode.
     */
    public void mouseScroll(float x, float y) {
        if (!this.theaterMode) {
            Point iconPoint = this.getMouseIconPoint();
            this.tempPoint.set(iconPoint.x, iconPoint.y);
            this.toDocumentPoint(this.tempPoint);
            this.nativeMouseWheel((int) (iconPoint.x / density + 0.5), (int) (iconPoint.y / density + 0.5), this.tempPoint.x, this.tempPoint.y, x, y);
        }

    }

    /**
     * Haptic feedback fires whenever there is a frame. The view is inflated and centered only if
     * none is showing and the frame's native flag is set, and RefineViewHideTask is posted to run
     * one second later.
     */
    public void showRefineView() {
        if (this.mainFrameContainer != null) {
            boolean isNativeFlagSet = this.mainFrameContainer.getBrowserFrameView().isNativeFlagSet();
            this.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS, HapticFeedbackConstants.FLAG_IGNORE_VIEW_SETTING);
            if (this.refineView == null && isNativeFlagSet) {
                this.refineView = (LinearLayout) LayoutInflater.from(this.getContext()).inflate(R.layout.img_refine_view, null);
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                params.gravity = Gravity.CENTER;
                this.addView(this.refineView, params);
                this.handler.postDelayed(new RefineViewHideTask(this), 1000L);
            }

        }
    }

    /**
     * The button is created once; each call sets the to-top or to-bottom image, and it is added
     * only when not already attached.
     */
    public void showScrollButton(boolean isTop) {
        if (this.scrollButton == null) {
            this.scrollButton = new ImageView(this.getContext());
            this.scrollButton.setBackgroundColor(Color.TRANSPARENT);
            this.scrollButton.setOnClickListener(new ScrollButtonClickListener(this));
        }

        this.scrollButton.setImageResource(isTop ? R.drawable.button_to_top : R.drawable.button_to_bottom);
        if (this.scrollButton.getParent() == null) {
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.gravity = 21;
            this.addView(this.scrollButton, params);
        }

    }

    /**
     * Posts the hide task 700 ms later, and only while the button is attached.
     */
    public void hideScrollButtonDelayed() {
        if (this.scrollButton != null && this.scrollButton.getParent() != null) {
            this.handler.postDelayed(new ScrollButtonHideTask(this), 700L);
        }

    }

    /**
     * Calls the frame view's startAutoScroll; nothing happens without a frame.
     */
    public void clearFrameSelection() {
        if (this.mainFrameContainer != null) {
            this.mainFrameContainer.getBrowserFrameView().startAutoScroll();
        }
    }

    /**
     * Scrolls the main frame's content by dy pixels (positive toward the bottom), kept within the
     * content, and sends the new viewport to the page at once. A running fling is stopped first.
     * Returns whether the content moved; without a frame nothing moves.
     */
    public boolean scrollContentBy(int dy) {
        if (this.mainFrameContainer == null) {
            return false;
        }

        int oldScrollY = this.mainFrameView.getScrollY();
        this.mainFrameView.stopFling();
        this.mainFrameView.scrollByDelta(0.0F, (float) dy);
        if (this.mainFrameView.getScrollY() == oldScrollY) {
            return false;
        }

        BrowserFrameView.sendCurrentViewport(this.mainFrameView);
        return true;
    }

    /**
     * One page is the frame's visible height.
     */
    public void pageUp() {
        if (this.mainFrameContainer != null) {
            this.scrollContentBy(-this.mainFrameView.getHeight());
        }
    }

    public void pageDown() {
        if (this.mainFrameContainer != null) {
            this.scrollContentBy(this.mainFrameView.getHeight());
        }
    }

    /**
     * The delta is minus the current scroll, so a scrollY of 1200 asks for -1200 and ends at the
     * top.
     */
    public void scrollToTop() {
        if (this.mainFrameContainer != null) {
            this.scrollContentBy(-this.mainFrameView.getScrollY());
        }
    }

    /**
     * The whole scroll range is asked for; scrolling stops at the end of the content.
     */
    public void scrollToBottom() {
        if (this.mainFrameContainer != null) {
            this.scrollContentBy(this.mainFrameView.computeVerticalScrollRange());
        }
    }

    boolean isToolbarLocked() {
        return this.comboView.isToolbarLocked();
    }

    /**
     * Passes the toolbar height plus 100 px to comboView.expandToolbar.
     */
    void expandToolbar() {
        int controlBottom = this.comboView.getToolBarHeight() + 100;
        this.comboView.expandToolbar(controlBottom);
    }

    /**
     * 0 in full screen, so every offset that adds this height collapses there.
     */
    public int getToolBarVisibleHeight() {
        return this.comboView.isFullScreen() ? 0 : this.comboView.getToolBarVisibleHeight();
    }

    /**
     * Keeps the frame's top edge at the visible toolbar's bottom. The page size is sent only when
     * no scroll is running and the view has a width. A zero-delta moveMouseIcon re-clamps the
     * pointer to the new toolbar bottom, and the validation message is repositioned even without a
     * frame.
     */
    public void updateFrameLayout() {
        if (this.mainFrameContainer != null) {
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) this.mainFrameContainer.getLayoutParams();
            params.topMargin = this.getToolBarVisibleHeight();
            this.mainFrameContainer.setLayoutParams(params);
            this.requestLayout();
            if (!this.scrolling && !this.scrollingToolbar && this.getWidth() != 0) {
                this.nativeScrollTo((int) Math.ceil(this.getWidth() / density), this.getPageHeight());
            }

            this.moveMouseIcon(0.0F, 0.0F);
        }

        this.updateValidationPosition();
    }

    /**
     * Height below the toolbar in page units, rounded up and never negative: 1920 px with a 160 px
     * toolbar at density 3.0 gives ceil(586.67) = 587.
     */
    private int getPageHeight() {
        int toolBarHeight = this.getToolBarVisibleHeight();
        int pageHeight = (int) Math.ceil((this.getHeight() - toolBarHeight) / density);
        return pageHeight < 0 ? 0 : pageHeight;
    }

    /**
     * A width or height of -1 means the container's own size. about:speeddial, in any case, and
     * URLs starting with about:startpage get a bundled image. Otherwise a white RGB_565 bitmap is
     * drawn only when the frame view reports server viewport or tiling; the larger of the two
     * ratios scales both axes, so a 1080x1920 container drawn into 270x480 uses 0.25. In every
     * other case it returns null.
     */
    public Bitmap captureScreenshot(int width, int height) {
        Bitmap bitmap = null;
        if (this.mainFrameContainer != null) {
            if (width == -1 || height == -1) {
                width = this.mainFrameContainer.getWidth();
                height = this.mainFrameContainer.getHeight();
            }

            if (this.getUrl() != null
                    && (this.getUrl().equalsIgnoreCase("about:speeddial") || this.getUrl().startsWith("about:startpage"))) {
                bitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.speed_dial_screenshot);
            } else if (this.mainFrameView.hasServerViewportOrTiling()) {
                bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
                bitmap.eraseColor(Color.WHITE);
                Canvas canvas = new Canvas(bitmap);
                float xScale = (float) width / this.mainFrameContainer.getWidth();
                float yScale = (float) height / this.mainFrameContainer.getHeight();
                float scale = xScale > yScale ? xScale : yScale;
                canvas.scale(scale, scale);
                canvas.translate(-this.mainFrameContainer.getScrollX(), -this.mainFrameContainer.getScrollY());
                this.mainFrameContainer.draw(canvas);
            }
        }
        return bitmap;
    }

    public String getUrl() {
        return this.currentUrl;
    }

    public void setOriginalUrl(String url) {
        this.originalUrl = url;
    }

    public String getOriginalUrl() {
        return this.originalUrl;
    }

    public String getDisplayTitle() {
        String displayTitle = this.pageTitle;
        if (displayTitle == null || displayTitle.isEmpty()) {
            displayTitle = this.currentUrl;
            if (displayTitle.startsWith("http://")) {
                displayTitle = displayTitle.substring(7);
            } else if (displayTitle.startsWith("https://")) {
                displayTitle = displayTitle.substring(8);
            }
        }
        return displayTitle;
    }

    public int getProgress() {
        return this.progress;
    }

    public boolean isBarVisible() {
        return this.comboView.isBarVisible();
    }

    public boolean isShowZoomButtonEnabled() {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this.getContext());
        return pref.getBoolean("show_zoom_button", false);
    }

    /**
     * The buttons are shown only on devices without multitouch or with show_zoom_button on. Zoom
     * in is disabled when the zoom equals maxZoom and zoom out when it equals the fill-width
     * factor, both by exact equality, so a zoom just short of a limit keeps its button on.
     */
    private void updateZoomButtons() {
        if (!this.getContext().getPackageManager()
            .hasSystemFeature(PackageManager.FEATURE_TOUCHSCREEN_MULTITOUCH)
            || this.isShowZoomButtonEnabled()) {
            this.zoomButtons.setZoomInEnabled(this.currentZoom != this.maxZoom);
            this.zoomButtons.setZoomOutEnabled(this.currentZoom != this.getMinZoomFactor());
            this.zoomButtons.setVisible(true);
        }
    }

    /**
     * The same step as the zoom-in button: x1.25 around the middle of the frame, kept within the
     * zoom limits.
     */
    public void zoomIn() {
        new ZoomButtonsListener(this).onZoom(true);
    }

    /**
     * The zoom-out step of the same listener, as the zoom-out button uses.
     */
    public void zoomOut() {
        new ZoomButtonsListener(this).onZoom(false);
    }

    /**
     * Same device and preference test as updateZoomButtons, so it hides only buttons that method
     * could have shown.
     */
    private void hideZoomButtons() {
        if (!this.getContext().getPackageManager()
            .hasSystemFeature(PackageManager.FEATURE_TOUCHSCREEN_MULTITOUCH)
            || this.isShowZoomButtonEnabled()) {
            this.zoomButtons.setVisible(false);
        }
    }

    /**
     * The theater pair maps to the same two toolbar calls as hideMenu and showMenu.
     */
    public void nativeEnterTheater() {
        this.nativeScrollToolbar();
    }

    public void nativeExitTheater() {
        this.nativeShowToolbar();
    }

    /**
     * The page's own menu bar: shown by the page at the top of its area, where the host's toolbar
     * was hidden for it. Hiding scrolls it away as entering theater mode does.
     */
    public void showMenu() {
        this.menuShowing = true;
        this.nativeShowToolbar();
    }

    /**
     * Does nothing unless the menu was shown, so the page is not asked again.
     */
    public void hideMenu() {
        if (this.menuShowing) {
            this.menuShowing = false;
            this.nativeScrollToolbar();
        }
    }

    public boolean isMenuShowing() {
        return this.menuShowing;
    }

    /**
     * The local clipboard is handed over first, then nativeSyncClipboard runs.
     */
    public void syncAndNotifyClipboard() {
        this.syncClipboardToRemote();
        this.nativeSyncClipboard();
    }

    /**
     * Puts the page's selected text on the device clipboard and ends the selection, as the copy
     * button of the frame's selection menu does.
     */
    public void copySelection() {
        if (this.mainFrameContainer != null) {
            new CopySelectionListener(this.mainFrameView).onClick(this);
        }
    }

    /**
     * An empty clipboard is sent as an empty string, never null; the text is passed to
     * browserClient.closeSession.
     */
    public void syncClipboardToRemote() {
        Log.i("lemon_java", "PuffinView.synchronizedLocalClipboardToRemote");
        ClipboardManager cm = (ClipboardManager) this.getContext().getSystemService(Context.CLIPBOARD_SERVICE);
        String text = cm.getText() != null ? cm.getText().toString() : "";
        this.browserClient.closeSession(text);
    }

    public void showCursor() {
        this.nativeShowCursor();
    }

    /**
     * Marks the keyboard as shown and starts a frame gesture on the container; onKeyboardDidHide
     * ends it.
     */
    public void onKeyboardDidShow() {
        if (keyboardDebugLogging) {
            Log.i("lemon_java", "---onKeyboardDidShow");
        }

        this.keyboardShowing = true;
        this.keyboardJustHidden = false;
        if (this.mainFrameContainer != null) {
            this.mainFrameContainer.startFrameGesture();
        }

    }

    /**
     * Takes focus back and clears all three keyboard flags before ending the frame gesture.
     */
    public void onKeyboardDidHide() {
        this.requestFocus();
        this.keyboardShowing = false;
        if (keyboardDebugLogging) {
            Log.i("lemon_java", "---onKeyboardDidHide mIsKeyboardShow = false");
        }

        this.keyboardVisible = false;
        this.keyboardJustHidden = false;
        if (this.mainFrameContainer != null) {
            this.mainFrameContainer.endFrameGesture();
        }

    }

    public boolean isTouchVisualEffectsEnabled() {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this.getContext());
        return pref.getBoolean("touch_visual_effects", true);
    }

    /**
     * Adds an expanding ClickAnimationView centered on a frame-relative (x, y): it is twice
     * baseRadius wide and the toolbar height is added to its top. Unlike showClickFeedback it
     * ignores the touch_visual_effects preference.
     */
    private void showLongClickAnimation(int x, int y) {
        FrameLayout.LayoutParams clickLayoutParams = new FrameLayout.LayoutParams(
            ClickAnimationView.baseRadius * 2, ClickAnimationView.baseRadius * 2);
        clickLayoutParams.leftMargin = x - ClickAnimationView.baseRadius;
        clickLayoutParams.topMargin = y - ClickAnimationView.baseRadius + this.getToolBarVisibleHeight();
        clickLayoutParams.gravity = 51;
        ClickAnimationView clickView = new ClickAnimationView(this.getContext());
        clickView.setMode(AnimationMode.ANIMATION_EXPAND);
        this.addView(clickView, clickLayoutParams);
    }

    /**
     * Only when touch_visual_effects is on, its default. The view is centered like
     * showLongClickAnimation but sized from initialRadius, and it is skipped when its top would
     * fall at or below the view's bottom.
     */
    private void showClickFeedback(int x, int y) {
        if (this.isTouchVisualEffectsEnabled()) {
            FrameLayout.LayoutParams clickLayoutParams = new FrameLayout.LayoutParams(
                ClickAnimationView.initialRadius * 2, ClickAnimationView.initialRadius * 2);
            clickLayoutParams.leftMargin = x - ClickAnimationView.initialRadius;
            clickLayoutParams.topMargin = y - ClickAnimationView.initialRadius + this.getToolBarVisibleHeight();
            clickLayoutParams.gravity = 51;
            if (clickLayoutParams.topMargin < this.getHeight()) {
                this.addView(new ClickAnimationView(this.getContext()), clickLayoutParams);
            }
        }

    }

    /**
     * Calls startAnimation on each ClickAnimationView child; onSizeChanged and page deactivation
     * use it.
     */
    private void stopClickAnimations() {
        for (int i = 0; i < this.getChildCount(); i++) {
            View view = this.getChildAt(i);
            if (view instanceof ClickAnimationView) {
                ((ClickAnimationView) view).startAnimation();
            }
        }

    }

    public void setSearchText(String searchWord, boolean findForward, boolean findNext) {
        this.nativeSetSearchText(searchWord, findForward, findNext);
    }

    public void focusAndAssist() {
        this.requestFocus();
        this.nativeFocusInput();
    }

    /**
     * Text typed on the host's own keyboard (no text control is showing) goes to the page's
     * focused input as one input event. Its id is the send time; when the page takes it, it is
     * watched by the input timeout like the other input events.
     */
    public void inputText(String text) {
        long eventId = System.currentTimeMillis();
        if (this.nativeDispatchInput(eventId, text) && inputEventTimeoutMs != -1) {
            this.startInputEventTimeout(eventId);
        }
    }

    /**
     * Composing (not yet committed) text from an input method is handed to the page without
     * waiting for it.
     */
    public void setComposingText(String text) {
        this.nativeDispatchAsync(System.currentTimeMillis(), text);
    }

    /**
     * A HashSet, so registering the same object twice keeps one entry.
     */
    public void registerTouchTarget(NativeObject nativeObject) {
        this.touchTargets.add(nativeObject);
    }

    public void unregisterTouchTarget(NativeObject nativeObject) {
        this.touchTargets.remove(nativeObject);
    }

    /**
     * Sets highlightSuppressed first, so later highlight info is still stored but not drawn until
     * setHighlightSuppressed clears the flag.
     */
    private void hideHighlightImage() {
        this.highlightSuppressed = true;
        if (this.highlightView.getParent() != null) {
            this.removeView(this.highlightView);
        }

    }

    /**
     * Posts HighlightTimeoutTask 200 ms later, and only while the box is attached.
     */
    public void showHighlightAfterDelay() {
        if (this.highlightView.getParent() != null) {
            this.handler.postDelayed(new HighlightTimeoutTask(this), 200L);
        }
    }

    /**
     * With timeouts on, a progress timeout starts now and the next progress callback cancels it.
     * Any upload view and plugin target are dropped, and nativeClearState runs last.
     */
    @Override
    public void onConnecting() {
        if (inputEventTimeoutMs != -1) {
            this.handler.postDelayed(this.progressTimeoutRunnable, inputEventTimeoutMs);
        }
        if (this.uploadProgressView != null) {
            this.removeView(this.uploadProgressView);
            this.uploadProgressView = null;
            this.pepperView = null;
        }
        this.nativeClearState();
    }

    /**
     * Deactivates the page as well, through setActivation(false).
     */
    public void hideZoomControls() {
        this.zoomButtons.setVisible(false);
        this.setActivation(false);
    }

    public void activate() {
        this.setActivation(true);
    }

    /**
     * Hides the zoom buttons and calls the frame view's pauseEmbeddedObjects; stopFrameAnimation
     * calls the matching resumeEmbeddedObjects.
     */
    public void hideZoomAndHighlight() {
        this.zoomButtons.setVisible(false);
        if (this.mainFrameContainer != null) {
            this.mainFrameContainer.getBrowserFrameView().pauseEmbeddedObjects();
        }

    }

    public void stopFrameAnimation() {
        if (this.mainFrameContainer != null) {
            this.mainFrameContainer.getBrowserFrameView().resumeEmbeddedObjects();
        }

    }

    /**
     * Focus is requested on activation unless the soft keyboard is up. The first activation with a
     * pending URL, no page started and a ready client opens the page instead of sending focus; in
     * all other cases nativeSetFocus gets the state, and deactivation also hides the zoom buttons
     * and leaves theater mode. A pending auth dialog follows the view, shown when active and
     * hidden otherwise.
     */
    public void setActivation(boolean active) {
        if (active && !this.isKeyboardVisibleNow()) {
            this.requestFocus();
        }

        if (active && this.pendingUrl != null && !this.started && this.browserClient.isReady()) {
            this.createPendingPage();
        } else {
            this.nativeSetFocus(active);
            if (!active) {
                this.zoomButtons.setVisible(false);
                this.exitTheaterMode();
            }
        }

        if (this.authDialog != null) {
            if (active) {
                this.authDialog.show();
            } else {
                this.authDialog.hide();
            }
        }

    }

    /**
     * Opens the page at the view size in page units, rounded up, with the toolbar left out of the
     * height: 1080x1920 px with a 160 px toolbar at density 3.0 opens at 360x587. The page id is
     * read back, and pendingUrl becomes the original URL before it is cleared. started is set
     * first, so the callers' guards keep this from running twice.
     */
    private void createPendingPage() {
        this.started = true;
        int layoutHeight = this.getHeight() - this.getToolBarVisibleHeight();
        this.browserClient
            .openPage(this, (int) Math.ceil(this.getWidth() / density),
                (int) Math.ceil(layoutHeight / density),
                this.pendingUrl, this.pageId, this.comboView.getBrowserMode());
        this.pageId = nativeGetPageId();
        this.setOriginalUrl(this.pendingUrl);
        this.pendingUrl = null;
    }

    /**
     * Only on KitKat and newer; on older devices nothing happens. An empty title falls back to the
     * package name as the job name.
     */
    public void printPage() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            String jobName = this.getDisplayTitle();
            if (jobName == null || jobName.isEmpty()) {
                jobName = this.getContext().getPackageName();
            }

            ((PrintManager) this.getContext().getSystemService(Context.PRINT_SERVICE))
                .print(jobName, new PageDocumentAdapter(this, this.getContext(), jobName), null);
        }
    }

    @Override
    public void onConnectionFailed(int code) {
    }

    /**
     * Clears a pending input flag, telling comboView, so the pending state does not outlast the
     * connection.
     */
    @Override
    public void onDisconnected(int code) {
        if (inputEventPending) {
            inputEventPending = false;
            this.comboView.setInputPending(this, false);
        }
    }

    @Override
    public void onConnectProgress(float factor) {
    }

    @Override
    public void onPaused() {
    }

    @Override
    public void onResumed() {
    }

    /**
     * Resets the zoom to density, opens the page if the view is active and none was started, and
     * drops any upload view.
     */
    @Override
    public void onConnected() {
        this.currentZoom = density;
        if (!this.started && this.comboView.isActive()) {
            this.createPendingPage();
        }

        if (this.uploadProgressView != null) {
            this.removeView(this.uploadProgressView);
            this.uploadProgressView = null;
            this.pepperView = null;
        }
    }

    /**
     * Recomputes the message position from the document rectangle at the current zoom: the
     * rectangle's left edge and its bottom, shifted down by the toolbar height. The text size, 20
     * px times currentZoom, follows the zoom too.
     */
    private void updateValidationPosition() {
        if (this.validationLayout != null) {
            Rect screenRect = new Rect(this.validationRect);
            this.toScreenRect(screenRect);
            screenRect.offset(0, this.getToolBarVisibleHeight());
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) this.validationLayout.getLayoutParams();
            params.leftMargin = screenRect.left;
            params.topMargin = screenRect.bottom;
            this.validationMessageView.setTextSize(TypedValue.COMPLEX_UNIT_PX, 20.0F * this.currentZoom);
            this.validationLayout.setLayoutParams(params);
        }

    }

    public void refreshValidation() {
        this.updateValidationPosition();
    }

    /**
     * Stores the frame view and wraps it in a new container whose top edge is the toolbar's
     * bottom. A shown mouse pad and pointer are brought back in front of the container. The
     * initial frame rectangle is sent only if the view already has a width: extra-large layouts
     * leave the toolbar out of its height, the others use the full height, both in page units
     * rounded up.
     */
    public void onChildFrameViewCreatedNativeCallback(BrowserFrameView frameView) {
        this.mainFrameView = frameView;
        this.mainFrameContainer = new BrowserFrameContainerView(this.getContext(), frameView);
        this.mainFrameContainer.attachToParent(this, null);
        FrameLayout.LayoutParams containerParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        containerParams.leftMargin = 0;
        containerParams.topMargin = this.getToolBarVisibleHeight();
        containerParams.gravity = Gravity.TOP;
        this.addView(this.mainFrameContainer, containerParams);
        if (this.mousePadView.getParent() != null) {
            this.mousePadView.bringToFront();
            this.mouseIconView.bringToFront();
        }

        FrameLayout.LayoutParams viewParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        viewParams.leftMargin = 0;
        viewParams.topMargin = 0;
        viewParams.gravity = Gravity.TOP;
        this.mainFrameContainer.addView(frameView, viewParams);
        if (this.getWidth() != 0) {
            int width = (int) Math.ceil(this.getWidth() / density);
            int height = LemonUtilities.getDeviceLayoutSize() >= Configuration.SCREENLAYOUT_SIZE_XLARGE ? this.getPageHeight()
                : (int) Math.ceil(this.getHeight() / density);
            this.mainFrameView.onSetFrameRectNativeCallback(0, 0, width, height);
        }

    }

    /**
     * From here on every frame-dependent method takes its no-frame path.
     */
    public void onChildFrameDeletedNativeCallback() {
        this.mainFrameView = null;
        this.mainFrameContainer = null;
    }

    /**
     * When LemonUtilities.isPuffinFB() is true and the page was opened locally, the page zoom is
     * set from the system font scale. onViewInitialized goes out only for pages not opened
     * locally. Any kept history is replayed before comboView.onViewCreated.
     */
    public void onBrowserPageDidCreateNativeCallback() {
        if (LemonUtilities.isPuffinFB() && this.initFromLocal) {
            this.nativeSetZoom(this.getResources().getConfiguration().fontScale);
        }

        if (!this.initFromLocal) {
            this.comboView.onViewInitialized(this);
        }

        if (this.navigationHistory != null) {
            this.nativeSetOptions(this.navigationHistory.mCurrentIndex, this.navigationHistory.mTitle, this.navigationHistory.mUrl);
        }

        this.comboView.onViewCreated(this);
    }

    /**
     * Everything goes on to comboView; a zooming setting also turns long-press detection off in
     * this view's gesture detector.
     */
    protected void onSetDialogInfoNativeCallback(
        boolean zooming, boolean doubleTap, boolean findingForm, boolean theaterModeSupported,
        float portraitVideoAspectRatio, float landscapeVideoAspectRatio, boolean blockPopup, boolean blockImage) {
        this.comboView
            .setDialogInfo(zooming, doubleTap, findingForm, theaterModeSupported, portraitVideoAspectRatio, landscapeVideoAspectRatio, blockPopup, blockImage);
        if (zooming) {
            this.gestureDetector.setIsLongpressEnabled(false);
        }

    }

    protected void onSetRenderModeNativeCallback(int renderMode) {
        this.comboView.setRenderMode(renderMode);
    }

    public boolean isNativeDetached() {
        return this.mNativeClass == 0;
    }

    /**
     * Marks the native side as detached, then removes the connection listener added in the
     * constructor.
     */
    public void onBrowserPageWillCloseNativeCallback() {
        this.mNativeClass = 0;
        this.comboView.onViewClosed(this);
        this.browserClient.removeConnectionListener(this);
    }

    public void onBrowserPageDidActivateNativeCallback() {
        if (this.mainFrameContainer != null) {
            this.mainFrameContainer.suspendRendering();
        }

        this.comboView.onViewFocused(this);
    }

    /**
     * Besides suspending and notifying, it runs the soft-input hide path and calls
     * stopClickAnimations.
     */
    public void onBrowserPageWillDeactivateNativeCallback() {
        if (this.mainFrameContainer != null) {
            this.mainFrameContainer.resumeRendering();
        }

        this.comboView.onPageDeactivated(this);
        this.onBrowserPageDidHideSoftInputNativeCallback();
        this.stopClickAnimations();
    }

    public void onBrowserPageWillRecreateNativeCallback() {
    }

    /**
     * Repeats the create-time font-scale zoom and history replay, without the comboView
     * notifications.
     */
    public void onBrowserPageDidRecreateNativeCallback() {
        if (LemonUtilities.isPuffinFB() && this.initFromLocal) {
            this.nativeSetZoom(this.getResources().getConfiguration().fontScale);
        }

        if (this.navigationHistory != null) {
            this.nativeSetOptions(this.navigationHistory.mCurrentIndex, this.navigationHistory.mTitle, this.navigationHistory.mUrl);
        }

    }

    /**
     * A stored title stops getDisplayTitle from falling back to the URL.
     */
    public void onBrowserPageDidSetTitleNativeCallback(String title) {
        this.pageTitle = title;
        this.comboView.onTitleChanged((View) this, title);
    }

    /**
     * A URL change drops any upload view. URL-change types 1, 2, 3, 6 and 8 clear originalUrl;
     * other types keep it. Until a title arrives, comboView gets the display title built from the
     * new URL.
     */
    public void onBrowserPageDidSetUrlNativeCallback(String url, int type) {
        if (this.uploadProgressView != null) {
            this.removeView(this.uploadProgressView);
            this.uploadProgressView = null;
            this.pepperView = null;
        }

        this.currentUrl = url;
        if (type == 1 || type == 2 || type == 6 || type == 3 || type == 8) {
            this.setOriginalUrl(null);
        }

        this.comboView.onUrlChanged(this, url);
        if (this.pageTitle == null) {
            this.comboView.onTitleChanged((View) this, this.getDisplayTitle());
        }

    }

    public void onBrowserPageDidSetFaviconUrlNativeCallback(String iconUrl) {
        this.comboView.onIconUrlChanged(iconUrl);
    }

    public void onBrowserPageDidChangeRectNativeCallback(int left, int top, int right, int bottom) {
    }

    /**
     * A load start resets the input-zoom flag, re-enables both zoom buttons, hides selection
     * handles, leaves theater mode and, for the active view with no keyboard up, runs
     * onKeyboardHidden. A load end only updates comboView.
     */
    public void onBrowserPageDidChangeLoadingStateNativeCallback(boolean loading) {
        if (loading) {
            this.zoomAdjusted = false;
            this.comboView.setViewLoading(this, loading);
            this.zoomButtons.setZoomInEnabled(true);
            this.zoomButtons.setZoomOutEnabled(true);
            if (this.mainFrameContainer != null) {
                this.mainFrameContainer.getBrowserFrameView().hideSelectionIcons();
            }

            this.exitTheaterMode();
            if (this.comboView.isActive() && !this.isKeyboardVisibleNow()) {
                this.onKeyboardHidden();
            }
        } else {
            this.comboView.setViewLoading(this, loading);
        }

    }

    /**
     * Same reset of zoom flag, selection and theater mode as a load start, but the last two happen
     * only when a frame exists.
     */
    public void onNewNavigationNativeCallback(String url) {
        this.zoomAdjusted = false;
        if (this.mainFrameContainer != null) {
            this.mainFrameContainer.getBrowserFrameView().hideSelectionIcons();
            this.exitTheaterMode();
        }

        this.comboView.onPageStarted((View) this, url);
    }

    public void onBrowserPageNeedShowAlertDialogNativeCallback(String message, boolean synchronous) {
        this.comboView.onJsAlert(this, null, message, null, synchronous);
    }

    public void onBrowserPageNeedShowConfirmDialogNativeCallback(String message, boolean synchronous) {
        this.comboView.onJsConfirm(this, null, message, null, synchronous);
    }

    public void onBrowserPageNeedShowPromptDialogNativeCallback(String name, String value, boolean synchronous) {
        this.comboView.onJsPrompt(this, null, name, value, null, synchronous);
    }

    /**
     * Before-unload and repost prompts both go through onJsPrompt with no default value and not
     * synchronous.
     */
    public void onBrowserPageNeedShowBeforeUnloadDialogNativeCallback(String message) {
        this.comboView.onJsPrompt(this, null, message, null, null, false);
    }

    public void onBrowserPageNeedShowRepostFormDialogNativeCallback() {
        String message = this.getContext().getString(StringRes.repost_form_dialog);
        this.comboView.onJsPrompt(this, null, message, null, null, false);
    }

    public void onBrowserPageNeedShowFileChooserDialogNativeCallback(boolean isSingle, String type) {
        this.comboView.showFileChooser(this, isSingle, type, true);
    }

    /**
     * The fields are always updated. The box is drawn only when not suppressed and the rectangle's
     * area is at most 40% of the view's: in a 1000x2000 view the limit is 800,000, so a 1000x900
     * rectangle is not drawn. A drawn box replaces the previous one, converted to screen, padded 4
     * px on each side and moved down by the toolbar height.
     */
    public void onBrowserPageDidSetHighlightInfoNativeCallback(
        int x1, int y1, int x2, int y2, String text, String href, String imageUrl, long imageId) {
        this.highlightText = text;
        this.highlightHref = href;
        this.highlightSrc = imageUrl;
        this.highlightImageId = imageId;
        if (!((x2 - x1) * (y2 - y1) > this.getWidth() * this.getHeight() * 0.4) && !this.highlightSuppressed) {
            if (this.highlightView.getParent() != null) {
                this.removeView(this.highlightView);
            }

            Rect highlightRect = new Rect(x1, y1, x2, y2);
            this.toScreenRect(highlightRect);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(highlightRect.width() + 8, highlightRect.height() + 8);
            params.leftMargin = highlightRect.left - 4;
            params.topMargin = highlightRect.top - 4 + this.getToolBarVisibleHeight();
            params.gravity = Gravity.TOP;
            this.addView(this.highlightView, params);
            if (this.animateHighlight) {
                this.showHighlightAfterDelay();
            }
        }

    }

    /**
     * With no text control, the caret is taken from the long-press point. The flags change at
     * once, while the keyboard itself is shown by the posted ShowKeyboardTask.
     */
    public void showKeyboardFor(TextControl textInput, int keyboardType) {
        if (textInput == null) {
            this.caretPoint.set(this.longPressPoint.x, this.longPressPoint.y);
        }

        if (keyboardDebugLogging) {
            Log.i("lemon_java", "---onShowKeyboard mIsKeyboardShow = true");
        }

        this.keyboardVisible = true;
        this.keyboardJustHidden = false;
        this.handler.post(new ShowKeyboardTask(this, textInput, keyboardType));
    }

    /**
     * keyboardJustHidden stays true until a later show path; HideKeyboardTask runs 200 ms later.
     */
    public void onKeyboardHidden() {
        if (keyboardDebugLogging) {
            Log.i("lemon_java", "---onHideKeyboard mIsKeyboardShow = false");
        }

        this.keyboardVisible = false;
        this.keyboardJustHidden = true;
        this.handler.postDelayed(new HideKeyboardTask(this), 200L);
    }

    boolean isKeyboardShowing() {
        return this.keyboardShowing;
    }

    /**
     * True only when the activity has a focused view that the input method manager reports as
     * active and the manager is accepting text; both calls run, as the & does not short-circuit.
     */
    public boolean isKeyboardVisibleNow() {
        boolean isActive = false;
        if (this.activity != null) {
            View focusedView = this.activity.getCurrentFocus();
            if (focusedView != null) {
                InputMethodManager imm = (InputMethodManager) this.activity
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
                boolean acceptingText = imm.isAcceptingText();
                isActive = imm.isActive(focusedView) & acceptingText;
            }
        }

        return isActive;
    }

    /**
     * A non-null control schedules a caret scroll, which still does nothing unless keyboardVisible
     * is set.
     */
    public void setCurrentTextInput(TextControl textInput) {
        this.currentTextControl = textInput;
        if (this.currentTextControl != null) {
            this.scheduleCaretScroll();
        }

    }

    public TextControl getCurrentTextControl() {
        return this.currentTextControl;
    }

    /**
     * Returns the frame view's attachTheaterTextControl result; false without a frame.
     */
    public boolean isEditTextInFrame(EditText editText) {
        return this.mainFrameContainer != null && this.mainFrameContainer.getBrowserFrameView().attachTheaterTextControl(editText);
    }

    /**
     * Runs 200 ms later, and only while keyboardVisible is set.
     */
    void scheduleCaretScroll() {
        if (this.keyboardVisible) {
            this.handler.postDelayed(new CaretScrollTask(this), 200L);
        }

    }

    public void markCaretScroll() {
        this.needsCaretScroll = true;
    }

    /**
     * Runs only with a frame, a text control and a pending request. The zoom makes the field's
     * width fill the view: the left edge moves 5 px left, not below 0, and the view width is
     * divided by the field width plus 5. A field from 100 to 400 becomes 95 to 400, and 1080 / 310
     * is about 3.48, which a maxZoom of 6.0 caps at 3.0; the fill-width factor is the floor.
     */
    private void adjustZoomForInput() {
        if (this.mainFrameContainer != null && this.currentTextControl != null && this.needsCaretScroll) {
            // An extra-large layout never zooms for input. It only scrolls the caret into view.
            if (LemonUtilities.getDeviceLayoutSize() == Configuration.SCREENLAYOUT_SIZE_XLARGE) {
                this.scheduleCaretScroll();
            } else {
                float zoom = this.getMinZoomFactor();
                Rect itemRect = this.currentTextControl.getAbsoluteFrameRect();
                itemRect.left = itemRect.left - 5 < 0 ? 0 : itemRect.left - 5;
                float zoomFactor = (float) this.getWidth() / (itemRect.width() + 5);
                if (zoomFactor > this.maxZoom / 2.0F) {
                    zoomFactor = this.maxZoom / 2.0F;
                }

                if (zoomFactor < zoom) {
                    zoomFactor = zoom;
                }

                // A changed zoom is applied around the field's center, marks zoomAdjusted and
                // leaves the caret scroll to finishCaretScroll; an unchanged zoom schedules the
                // caret scroll now.
                if (zoomFactor != this.currentZoom) {
                    this.currentZoom = zoomFactor;
                    this.mainFrameContainer.userZoomTo(this.currentZoom,
                        new Point(itemRect.centerX(), itemRect.centerY()),
                        itemRect);
                    this.zoomAdjusted = true;
                    this.pendingCaretRestore = true;
                } else {
                    this.scheduleCaretScroll();
                }
            }

            // Cleared in every branch, so each markCaretScroll gives at most one adjustment.
            this.needsCaretScroll = false;
        }

    }

    /**
     * Runs the caret scroll that adjustZoomForInput deferred, once, and clears the flag.
     */
    public void finishCaretScroll() {
        if (this.pendingCaretRestore && this.currentTextControl != null) {
            this.scheduleCaretScroll();
            this.pendingCaretRestore = false;
        }

    }

    /**
     * Asks comboView for the keyboard only when it is not already marked visible, so repeated
     * callbacks do not stack requests.
     */
    public void onBrowserPageDidShowSoftInputNativeCallback(int x, int y, int width, int height) {
        this.keyboardJustHidden = false;
        if (!this.keyboardVisible) {
            this.comboView.showKeyboard(this.currentTextControl, 1);
            if (keyboardDebugLogging) {
                Log.i("lemon_java", "---onBrowserPageDidShowSoftInputNativeCallback mIsKeyboardShow = true");
            }

            this.keyboardVisible = true;
        }

    }

    /**
     * Hides the keyboard only when it is marked visible and no text control owns it, then takes
     * focus back.
     */
    public void onBrowserPageDidHideSoftInputNativeCallback() {
        if (this.keyboardVisible && this.currentTextControl == null) {
            this.comboView.hideKeyboard();
            if (keyboardDebugLogging) {
                Log.i("lemon_java", "---onBrowserPageDidHideSoftInputNativeCallback mIsKeyboardShow = false");
            }

            this.keyboardVisible = false;
            this.keyboardJustHidden = false;
            this.requestFocus();
        }

    }

    /**
     * Two passes: count the checked items, then fill an array of exactly that size with their
     * indices. [false, true, true] gives [1, 2], and no checks give an empty array.
     */
    private int[] computeCheckedIndices() {
        int next = 0;
        boolean[] checkedItems = this.popupMenuChecked;
        int length = checkedItems.length;
        int checkedCount = 0;

        for (int index = 0; index < length; index++) {
            if (checkedItems[index]) {
                checkedCount++;
            }
        }

        int[] indices = new int[checkedCount];

        for (int index = 0; index < this.popupMenuChecked.length; index++) {
            if (this.popupMenuChecked[index]) {
                indices[next] = index;
                next++;
            }
        }

        return indices;
    }

    /**
     * Builds the dialog around a list view. In multiple mode the page's checks are applied to the
     * list and a Done button is added; in single mode a selected index other than -1 is scrolled
     * to and checked. Both modes get a cancel listener, and the dialog is shown at once.
     */
    public void onBrowserPageDidShowPopupMenuNativeCallback(
        String[] items, boolean[] enabled, int[] textDirection, boolean[] checked, int selectedIndex, boolean multiple) {
        ListView listView = (ListView) LayoutInflater.from(this.getContext()).inflate(R.layout.select_dialog, null);
        PopupMenuAdapter arrayAdapter = new PopupMenuAdapter(this, this.getContext(), items, enabled, textDirection, multiple);
        AlertDialog.Builder builder = new DialogBuilder(this.getContext())
            .setView(listView).setCancelable(true).setInverseBackgroundForced(true);
        this.popupMenuChecked = checked;
        this.popupMenuDialog = builder.create();
        listView.setAdapter(arrayAdapter);
        listView.setFocusableInTouchMode(true);
        if (multiple) {
            listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
            this.popupMenuDialog.setView(listView);

            for (int k = 0; k < checked.length; k++) {
                listView.setItemChecked(k, this.popupMenuChecked[k]);
            }

            this.popupMenuDialog.setButton(DialogInterface.BUTTON_POSITIVE, "Done", new PopupMenuDoneListener(this));
            listView.setOnItemClickListener(new PopupMenuMultiClickListener(this));
        } else {
            listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
            if (selectedIndex != -1) {
                listView.setSelection(selectedIndex);
                listView.setItemChecked(selectedIndex, true);
            }

            listView.setOnItemClickListener(new PopupMenuSingleClickListener(this));
        }

        this.popupMenuDialog.setOnCancelListener(new PopupMenuCancelListener(this));
        this.popupMenuDialog.show();
    }

    /**
     * Dismisses and forgets the dialog; a second call finds null and does nothing.
     */
    public void onBrowserPageDidClosePopupMenuNativeCallback() {
        if (this.popupMenuDialog != null) {
            this.popupMenuDialog.dismiss();
            this.popupMenuDialog = null;
        }

    }

    /**
     * With timeouts on, any progress report cancels the pending progress timeout and clears a
     * pending input flag, telling comboView. The value is then stored and passed on.
     */
    public void onBrowserPageUpdateProgressNativeCallback(int progress) {
        if (inputEventTimeoutMs != -1) {
            this.handler.removeCallbacks(this.progressTimeoutRunnable);
            if (inputEventPending) {
                inputEventPending = false;
                this.comboView.setInputPending(this, inputEventPending);
            }
        }

        this.progress = progress;
        this.comboView.onProgressChanged(this, progress);
    }

    /**
     * The positive button carries the cancel label and no listener; only the negative button,
     * labelled open, acts, through BlockedUrlOpenListener.
     */
    public void onBrowserPageDidBlockUrlNativeCallback(String url, String filterName) {
        new DialogBuilder(this.getContext()).setTitle(this.getContext().getString(StringRes.block_url_title))
            .setMessage(this.getContext().getString(StringRes.block_url_message))
            .setPositiveButton(StringRes.alert_dialog_cancel, null)
            .setNegativeButton(StringRes.cmenu_open, new BlockedUrlOpenListener(this, url)).show();
    }

    /**
     * Every %s in the message text is replaced by the URL. Proceeding goes to
     * CertificateProceedListener; the leave button has no listener and only closes the dialog.
     */
    public void onBrowserPageNotifyCertificateErrorNativeCallback(String url) {
        String msg = this.getContext().getString(StringRes.certificate_error_msg).replace("%s", url);
        new DialogBuilder(this.getContext()).setTitle(this.getContext().getString(StringRes.certificate_error))
            .setMessage(msg)
            .setPositiveButton(StringRes.proceed, new CertificateProceedListener(this))
            .setNegativeButton(StringRes.leave, null)
            .show();
    }

    /**
     * The rectangle is kept in document coordinates for later repositioning. The detail follows on
     * a new line when non-empty, and the message is placed at the field's left edge, just under
     * its bottom.
     */
    public void onBrowserPageShowValidationMessageNativeCallback(
        int x1, int y1, int x2, int y2, String message, String detail) {
        this.validationRect.set(x1, y1, x2, y2);
        Rect screenRect = new Rect(this.validationRect);
        this.toScreenRect(screenRect);
        screenRect.offset(0, this.getToolBarVisibleHeight());
        this.validationLayout = (LinearLayout) LayoutInflater.from(this.getContext())
            .inflate(R.layout.form_validation_message, null);
        this.validationMessageView = (TextView) this.validationLayout
            .findViewById(R.id.validation_message);
        String validationMessage = detail.length() > 0 ? message + "\n" + detail : message;
        this.validationMessageView.setText(validationMessage);
        this.validationMessageView.setTextSize(TypedValue.COMPLEX_UNIT_PX, 20.0F * this.currentZoom);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.leftMargin = screenRect.left;
        params.topMargin = screenRect.bottom;
        this.addView(this.validationLayout, params);
    }

    public void onBrowserPageHideValidationMessageNativeCallback() {
        if (this.validationLayout.getParent() != null) {
            this.removeView(this.validationLayout);
            this.validationLayout = null;
        }

    }

    public void onBrowserPageLoadUnknownSchemeNativeCallback(String url) {
        this.comboView.onUnknownScheme(this, url);
    }

    /**
     * Reason 0 uses the limitation texts with the details alone; any other reason uses the error
     * texts with reason and details joined by a colon, so reason 3 with details d shows "3:d". The
     * upload view is then removed, while pepperView is left as it is.
     */
    public void showUploadFailedNativeCallback(int reason, String details) {
        String message;
        String title;
        switch (reason) {
            case 0:
                message = this.getContext().getString(StringRes.upload_limitation_message).replace("%s", details);
                title = this.getContext().getString(StringRes.upload_limitation_title);
                break;
            default:
                message = this.getContext()
                    .getString(StringRes.upload_error_message)
                    .replace("%s", reason + ":" + details);
                title = this.getContext().getString(StringRes.upload_error_title);
                break;
        }

        new DialogBuilder(this.getContext()).setTitle(title)
            .setMessage(message)
            .setPositiveButton(StringRes.alert_dialog_ok, null)
            .show();
        if (this.uploadProgressView != null) {
            this.removeView(this.uploadProgressView);
            this.uploadProgressView = null;
        }
    }

    /**
     * Points upload results at the plugin view and opens the chooser with false as the last
     * argument, where the page's own chooser callback passes true.
     */
    public void setPepperUpload(PepperObjectView view, boolean isSingle, String type) {
        this.pepperView = view;
        this.comboView.showFileChooser(this, isSingle, type, false);
    }

    /**
     * True exactly while a progress view exists.
     */
    public boolean isUploading() {
        return this.uploadProgressView != null;
    }

    /**
     * Adds a full-size progress view with a cancel listener only when visible is true; false does
     * nothing, as removal happens in the confirm, fail, connect and URL-change paths.
     */
    public void setUploadVisible(boolean visible) {
        if (visible) {
            this.uploadProgressView = new UploadProgressView(this.getContext());
            this.uploadProgressView.setOnCancelListener(new UploadCancelListener(this));
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            this.addView(this.uploadProgressView, params);
        }

    }

    /**
     * An invalid result adds no progress view. The result goes to the plugin view if one is set,
     * otherwise to the page.
     */
    public void handleUploadProgress(boolean isValid, String path) {
        this.setUploadVisible(isValid);
        if (this.pepperView != null) {
            this.pepperView.setNativeFlag(isValid, path);
        } else {
            this.nativeSetUploadResult(isValid, path);
        }

    }

    public void handleUploadStream(boolean isValid, String path, InputStream stream, long estimatedSize) {
        this.setUploadVisible(isValid);
        if (this.pepperView != null) {
            this.pepperView.updateFileStream(isValid, path, stream, estimatedSize);
        } else {
            this.nativeStreamUpload(isValid, path, stream, estimatedSize);
        }

    }

    /**
     * The toast and removal happen only while a progress view exists.
     */
    public void onFileUploadConfirmedNativeCallback() {
        if (this.uploadProgressView != null) {
            Toast.makeText(this.getContext(), StringRes.upload_complete, Toast.LENGTH_SHORT).show();
            this.removeView(this.uploadProgressView);
            this.uploadProgressView = null;
        }

    }

    /**
     * -1 switches the view to unknown progress; any other value is passed on as the byte count.
     */
    public void onFileStreamAckSendDataNativeCallback(int bytes) {
        if (this.uploadProgressView != null) {
            if (bytes != -1) {
                this.uploadProgressView.setProgress(bytes);
            } else {
                this.uploadProgressView.setUnknownProgress();
            }
        }

    }

    /**
     * Resets the static density from the device density according to dwQuirkyFlag before anything
     * else uses it. For a flag from 70 to 400 the device density is scaled by 160 over the flag:
     * 320 at device density 2.0 gives 1.0. Flag values not tested leave density as it was. The
     * initial zoom is then stored multiplied by the new density.
     */
    public void onBrowserPageDidSetViewportInfoNativeCallback(
        float initialZoom, float minZoom, float maxZoom, float width, float height, float dwQuirkyFlag, float userScalable) {
        if (dwQuirkyFlag == -6.0f) {
            density = LemonUtilities.getDeviceDensity();
        } else if (dwQuirkyFlag == -7.0f) {
            density = LemonUtilities.getDeviceDensity() / 0.75F;
        } else if (dwQuirkyFlag == -8.0f) {
            density = LemonUtilities.getDeviceDensity() / 1.0F;
        } else if (dwQuirkyFlag == -9.0f) {
            density = LemonUtilities.getDeviceDensity() / 1.5F;
        } else if (dwQuirkyFlag >= 70.0f && dwQuirkyFlag <= 400.0F) {
            density = LemonUtilities.getDeviceDensity() * 160.0F / dwQuirkyFlag;
        } else if (dwQuirkyFlag == -1.0f) {
            density = LemonUtilities.getDeviceDensity();
        }

        this.viewportInitialZoom = density * initialZoom;
        this.viewportMaxZoom = maxZoom;
        this.viewportMinZoom = minZoom;
        this.defaultScalable = userScalable != 0.0F;
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this.getContext());
        // Unlike updateZoomLimits, the override here also needs the view not to be in full screen.
        boolean deviceBuiltInOverrideZoom = !this.comboView.isFullScreen() && pref.getBoolean("override_zoom_scale", true);
        if (maxZoom > 0.0F && !deviceBuiltInOverrideZoom) {
            this.maxZoom = density * maxZoom;
        } else {
            this.maxZoom = Math.max(density * maxZoomScale, density * maxZoom);
        }

        if (minZoom > 0.0F) {
            this.minZoom = density * minZoom;
        } else {
            this.minZoom = density * minZoomScale;
        }

        if (!deviceBuiltInOverrideZoom && userScalable == 0.0F)
            this.userScalable = false;
        else
            this.userScalable = true;

        // Picks a starting zoom: the page's initial zoom when it exceeds the fill-width factor and
        // the content is not dirty, otherwise density when the flag is not -1, the content is not
        // dirty and density exceeds that factor. The result is then clamped as updateZoomLimits
        // does.
        float minAcceptableZoomFactor = this.getMinZoomFactor();
        if (this.mainFrameContainer != null) {
            if (this.viewportInitialZoom > this.getMinZoomFactor() && !this.mainFrameView.contentDirty) {
                this.currentZoom = this.viewportInitialZoom;
                this.mainFrameContainer.setScale(this.currentZoom);
            } else if (dwQuirkyFlag != -1.0f && !this.mainFrameView.contentDirty && density > this.getMinZoomFactor()) {
                this.currentZoom = density;
                this.mainFrameContainer.setScale(this.currentZoom);
            }

            if (this.currentZoom < minAcceptableZoomFactor) {
                this.currentZoom = minAcceptableZoomFactor;
                this.mainFrameContainer.setScale(this.currentZoom);
            }

            if (this.currentZoom > this.maxZoom && this.maxZoom > this.getMinZoomFactor()) {
                this.currentZoom = this.maxZoom;
                this.mainFrameContainer.setScale(this.currentZoom);
            }
        }

    }

    /**
     * Stores the zoom only; the container's scale is left as it is.
     */
    public void setZoomFator(float zoomFactor) {
        this.currentZoom = zoomFactor;
    }

    /**
     * The "http" prefix also matches https sources.
     */
    private boolean hasHttpUrl() {
        return this.highlightSrc != null && this.highlightSrc.startsWith("http");
    }

    /**
     * Acts only during a long press: hides selection handles, shows the context menu when the view
     * is attached and there is link text or an http image source, and hides the highlight in any
     * case. Returns whether the menu was shown.
     */
    public boolean showContextMenuForLinkNativeCallback() {
        boolean showContextMenu = false;
        if (this.longPressing) {
            if (this.mainFrameContainer != null && this.mainFrameContainer.getBrowserFrameView().isSelectionShown()) {
                this.mainFrameContainer.getBrowserFrameView().hideSelectionIcons();
            }

            if (this.getParent() != null && (this.highlightText != null && this.highlightText.length() != 0 || this.hasHttpUrl())) {
                this.showContextMenu();
                showContextMenu = true;
            }

            this.hideHighlightImage();
        }

        return showContextMenu;
    }

    /**
     * An empty tooltip hides it. The measured size is read before the new text is laid out, so
     * placement uses the previous measurement. The tooltip's top is the pointer's top plus its
     * height plus 10 px, or minus that when it would pass the bottom; its left is the pointer's
     * left plus 10 px, or the pointer's left minus 10 px and its width when it would pass the
     * right edge. Nothing moves while the pointer has no layout params.
     */
    public void onBrowserPageSetTooltipTextNativeCallback(String tooltip) {
        if (tooltip.length() > 0) {
            this.tooltipView.setText(tooltip);
            int tooltipHeight = this.tooltipView.getMeasuredHeight();
            int tooltipWidth = this.tooltipView.getMeasuredWidth();
            this.tooltipView.setTextSize(4.0F * this.currentZoom);
            FrameLayout.LayoutParams tooltipParams = (FrameLayout.LayoutParams) this.tooltipLayout.getLayoutParams();
            FrameLayout.LayoutParams iconParams = (FrameLayout.LayoutParams) this.mouseIconView.getLayoutParams();
            if (iconParams != null) {
                if (iconParams.topMargin + tooltipHeight + 10 > this.getHeight()) {
                    tooltipParams.topMargin = iconParams.topMargin - 10 - tooltipHeight;
                } else {
                    tooltipParams.topMargin = iconParams.topMargin + 10 + tooltipHeight;
                }

                if (iconParams.leftMargin + 10 + tooltipWidth > this.getWidth()) {
                    tooltipParams.leftMargin = iconParams.leftMargin - 10 - tooltipWidth;
                } else {
                    tooltipParams.leftMargin = iconParams.leftMargin + 10;
                }

                this.tooltipLayout.setLayoutParams(tooltipParams);
                this.tooltipLayout.bringToFront();
                this.tooltipLayout.setVisibility(View.VISIBLE);
            }
        } else {
            this.tooltipLayout.setVisibility(View.GONE);
        }

    }

    public void onBrowserPageAskSaveLoginNativeCallback(boolean loggedIn) {
        this.comboView.askSaveLogin(this, loggedIn);
    }

    /**
     * "center" uses no offset, "top" keeps centered gravity and moves up a third of the view
     * height, and any other position shows at the bottom.
     */
    public void onBrowserPageNeedShowActionMessageNativeCallback(String message, String position) {
        int gravity = Gravity.CENTER;
        Toast shortToast = Toast.makeText(this.getContext(), message, Toast.LENGTH_SHORT);
        int offsetY;
        if (position.equals("center")) {
            offsetY = 0;
        } else if (position.equals("top")) {
            offsetY = -this.getHeight() / 3;
        } else {
            gravity = Gravity.BOTTOM;
            offsetY = 0;
        }

        shortToast.setGravity(gravity, 0, offsetY);
        shortToast.show();
    }

    /**
     * showUploadProgress is cleared before the progress view is added.
     */
    public void onBrowserPageStartUploadNativeCallback() {
        this.showUploadProgress = false;
        this.setUploadVisible(true);
    }

    public void onBrowserPageUploadDoneNativeCallback() {
        this.onFileUploadConfirmedNativeCallback();
    }

    public void onBrowserPagePrintPageNativeCallback() {
        this.printPage();
    }

    /**
     * Replaces the kept history, which canGoBack, canGoForward and later replays read.
     */
    public void onBrowserUpdateNavigationHistoryNativeCallback(NavigationHistoryInfo history) {
        this.navigationHistory = history;
        this.comboView.onNavigationHistory(this, history);
    }

    /**
     * %s1 and %s2 in the text become host and realm. The dialog is always created but shown only
     * if the view is active; setActivation shows or hides it later. Each button and the cancel
     * action get their own listener with host and realm.
     */
    protected void onNeedShowAuthPromptNativeCallback(String hostname, String realm) {
        String stringToReplace = this.activity.getString(StringRes.auth_request).replace("%s1", hostname).replace("%s2", realm);
        View authPromptView = LayoutInflater.from(this.activity).inflate(R.layout.auth_request_prompt, null);
        TextView messageTextView = (TextView) authPromptView.findViewById(R.id.auth_message);
        EditText usernameEditText = (EditText) authPromptView.findViewById(R.id.auth_username);
        EditText passwordEditText = (EditText) authPromptView.findViewById(R.id.auth_password);
        messageTextView.setText(stringToReplace);
        this.authDialog = new DialogBuilder(this.activity)
            .setView(authPromptView).setPositiveButton(StringRes.alert_dialog_ok,
                new AuthPositiveListener(this, hostname, realm, usernameEditText, passwordEditText))
            .setNegativeButton(StringRes.alert_dialog_cancel, new AuthNegativeListener(this, hostname, realm))
            .setOnCancelListener(new AuthCancelListener(this, hostname, realm)).create();
        if (this.comboView.isActive()) {
            this.authDialog.show();
        }
    }

    /**
     * The acknowledged id ends its timeout entry.
     */
    protected void onInputEventAckNativeCallback(long noAckId) {
        this.clearInputEventTimeout(noAckId);
    }

    /**
     * Touch listener for child views. It returns true to swallow the event when the theater hit
     * test misses or focus is being requested; otherwise it feeds the intercepted event to the
     * scale or gesture detector and returns false so the child handles it too.
     */
    @Override
    public boolean onTouch(View view, MotionEvent e) {
        if (view instanceof PepperObjectView) {
            this.lastPepperView = (PepperObjectView) view;
        }

        // ACTION_UP and ACTION_CANCEL end any long press, whichever branch below handles
        // the event.
        if (e.getAction() == MotionEvent.ACTION_UP || e.getAction() == MotionEvent.ACTION_CANCEL) {
            this.longPressing = false;
        }

        boolean eventHandled;
        // The hit test uses the intercepted event's position, moved up by the toolbar height into
        // frame coordinates.
        if (this.theaterMode && !this.mainFrameContainer.getBrowserFrameView().isTheaterHit(
            new Point((int) this.interceptedEvent.getX(), (int) this.interceptedEvent.getY() - this.getToolBarVisibleHeight()))) {
            eventHandled = true;
        } else if (this.comboView.isInputActive() && !this.requestingFocus) {
            this.requestingFocus = true;
            this.requestFocus();
            eventHandled = true;
        } else if (this.requestingFocus) {
            if (e.getAction() == MotionEvent.ACTION_UP) {
                this.requestingFocus = false;
            }

            eventHandled = true;
        } else {
            // The touch target is chosen only on ACTION_DOWN, by identity against the
            // registered touchTargets. Later events of the same gesture reuse that choice.
            if (this.interceptedEvent.getAction() == MotionEvent.ACTION_DOWN) {
                this.touchTarget = null;
                Iterator iterator = this.touchTargets.iterator();
                while (iterator.hasNext()) {
                    if (iterator.next() == view) {
                        this.touchTarget = (NativeObject) view;
                        break;
                    }
                }
            }

            // The copy is taken for every event while a target is set, not only on ACTION_DOWN.
            if (this.touchTarget != null) {
                this.nativeTouchEvent = MotionEvent.obtain(e);
            }

            // More than one pointer goes to the scale detector, a single pointer to the gesture
            // detector.
            if (this.interceptedEvent.getPointerCount() > 1) {
                this.scaleDetector.onTouchEvent(this.interceptedEvent);
            } else {
                this.gestureDetector.onTouchEvent(this.interceptedEvent);
            }

            eventHandled = false;
        }

        return eventHandled;
    }

    /**
     * A pending download menu takes precedence. Otherwise, when focused and not over a text
     * control, link items appear for non-empty link text (some are left out when isPuffinFB or
     * isPuffinAcademy is true), image items for a non-zero image id, and Select text always. In
     * the remaining case no items are added and longPressing is set instead.
     */
    @Override
    protected void onCreateContextMenu(ContextMenu menu) {
        if (this.downloadMenuPending && this.downloadInfo != null) {
            this.buildDownloadMenu(menu);
        } else if (this.isFocused() && (this.mainFrameContainer == null || this.mainFrameContainer.hitTestTextControl(this.lastTouchPoint.x, this.lastTouchPoint.y, false) == null)) {
            if (this.highlightText != null && this.highlightText.length() != 0) {
                menu.setHeaderTitle(this.highlightText);
                if (!LemonUtilities.isPuffinFB()) {
                    menu.add(0, 0, 0, StringRes.cmenu_open).setOnMenuItemClickListener(new OpenLinkMenuListener(this));
                    menu.add(0, 1, 0, StringRes.cmenu_open_in_new_window).setOnMenuItemClickListener(new OpenInNewWindowMenuListener(this));
                    menu.add(0, 6, 0, StringRes.cmenu_open_in_background).setOnMenuItemClickListener(new OpenInBackgroundMenuListener(this));
                }

                menu.add(0, 7, 0, StringRes.cmenu_copy_link).setOnMenuItemClickListener(new CopyLinkMenuListener(this));
                if (!LemonUtilities.isPuffinFB()) {
                    menu.add(0, 2, 0, StringRes.cmenu_bookmark_link).setOnMenuItemClickListener(new BookmarkLinkMenuListener(this));
                }

                if (!LemonUtilities.isPuffinAcademy() && !LemonUtilities.isPuffinFB()) {
                    menu.add(0, 3, 0, StringRes.cmenu_set_homepage).setOnMenuItemClickListener(new SetHomepageMenuListener(this));
                }

                if (!LemonUtilities.isPuffinFB()) {
                    menu.add(0, 4, 0, StringRes.cmenu_save_link).setOnMenuItemClickListener(new SaveLinkMenuListener(this));
                }
            }

            if (this.highlightImageId != 0L) {
                if (this.highlightText == null || this.highlightText.length() == 0) {
                    menu.setHeaderTitle(this.highlightSrc);
                }

                menu.add(0, 5, 0, StringRes.cmenu_save_image).setOnMenuItemClickListener(new SaveImageMenuListener(this));
                menu.add(0, 8, 0, StringRes.cmenu_share_image).setOnMenuItemClickListener(new ShareImageMenuListener(this));
            }

            menu.add(0, 9, 0, StringRes.cmenu_select_text).setOnMenuItemClickListener(new SelectTextMenuListener(this));
        } else {
            this.longPressing = true;
        }
    }

    // Saves right away when the storage permission is already granted; otherwise the callback continues.
    private void requestSave(String downloadUrl) {
        if (PermissionHelper.checkPermissions(this.activity,
                new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"},
                new SavePermissionCallback(this, downloadUrl))) {
            saveToFile(downloadUrl);
        }
    }

    /**
     * A null path from checkSaveToFile means nothing is saved. The image id is read when the task
     * starts, so a later highlight does not change which image is saved.
     */
    private void saveToFile(String downloadUrl) {
        String targetPath = LemonUtilities.checkSaveToFile(this.getContext(), downloadUrl);
        if (targetPath != null) {
            long imageId = this.highlightImageId;
            new SaveFileTask(this, imageId).execute(new String[]{targetPath});
        }

    }

    /**
     * Clears the pending flag first, so the next context menu is the normal one. The header shows
     * the prompt and the URL; ids 50 to 52 are the download targets, and 58 and 59 are added only
     * when isPuffinFB is false.
     */
    private void buildDownloadMenu(ContextMenu menu) {
        this.downloadMenuPending = false;
        String menuLabel = this.getContext().getString(StringRes.download_prompt_message);
        TextView menuTitle = new TextView(this.getContext());
        menuTitle.setText(menuLabel + "\n" + this.downloadUrl);
        menuTitle.setTextSize(20.0F);
        menu.setHeaderView(menuTitle);
        menu.add(0, 50, 0, StringRes.cmenu_download_to_device)
            .setOnMenuItemClickListener(new DownloadToDeviceMenuListener(this));
        menu.add(0, 51, 0, StringRes.cmenu_download_to_dropbox)
            .setOnMenuItemClickListener(new DownloadToDropboxMenuListener(this));
        menu.add(0, 52, 0, StringRes.cmenu_download_to_google_drive)
            .setOnMenuItemClickListener(new DownloadToGoogleDriveMenuListener(this));
        if (!LemonUtilities.isPuffinFB()) {
            menu.add(0, 58, 0, StringRes.cmenu_download_help)
                .setOnMenuItemClickListener(new DownloadHelpMenuListener(this));
            menu.add(0, 59, 0, StringRes.alert_dialog_cancel)
                .setOnMenuItemClickListener(new DownloadCancelMenuListener(this));
        }

    }

    /**
     * Stores what the menu needs and calls showContextMenu, which leads to onCreateContextMenu and
     * so to buildDownloadMenu.
     */
    public void showDownloadMenu(DownloadInfo downloadInfo, String url) {
        this.downloadMenuPending = true;
        this.downloadInfo = downloadInfo;
        this.downloadUrl = url;
        this.showContextMenu();
    }

    /**
     * A height-only change is read as the keyboard. Growing past a share of the display height,
     * 0.75 in portrait and 0.55 in landscape, means it closed; shrinking below 0.75 means it
     * opened. On a 1920 px portrait display, growing to 1500 passes 1440 and counts as closed.
     * Both cases reset the caret point, toggle the last plugin view and post a page-size update;
     * the open case posts KeyboardShownTask only when focused.
     */
    @Override
    protected void onSizeChanged(int xNew, int yNew, int xOld, int yOld) {
        Display display = this.activity.getWindowManager().getDefaultDisplay();
        float factor = display.getHeight() > display.getWidth() ? 0.75F : 0.55F;
        if (xNew == xOld && yNew > yOld && yNew > factor * display.getHeight()) {
            this.needsCaretScroll = false;
            if (this.lastPepperView != null) {
                this.lastPepperView.setVisibleInternal(true);
            }

            this.caretPoint.set(-1, -1);
            this.handler.post(new KeyboardHiddenTask(this));
            this.postUpdatePageSize();
        }

        if (xNew == xOld && yNew < yOld && yNew < 0.75F * display.getHeight()) {
            if (this.lastPepperView != null) {
                this.lastPepperView.setVisibleInternal(false);
            }

            this.caretPoint.set(-1, -1);
            if (this.hasFocus()) {
                this.handler.post(new KeyboardShownTask(this));
            }

            this.postUpdatePageSize();
        }

        this.hideZoomButtons();
        this.stopClickAnimations();
        // Frame sizes go to the frame in density-independent units, rounded up. For example, 1080
        // px at density 3.0 gives 360. Extra-large layouts exclude the toolbar from the
        // height.
        int width = (int) Math.ceil(xNew / density);
        int height;
        if (LemonUtilities.getDeviceLayoutSize() >= Configuration.SCREENLAYOUT_SIZE_XLARGE) {
            height = this.getPageHeight();
        } else {
            height = (int) Math.ceil(yNew / density);
        }

        // When both sizes changed, setFrameSize takes the new size; a change on one axis goes
        // through onSetFrameRectNativeCallback instead.
        if (this.mainFrameContainer != null) {
            if (xNew != xOld && yNew != yOld) {
                this.mainFrameView.setFrameSize(width, height);
            } else {
                this.mainFrameView.onSetFrameRectNativeCallback(0, 0, width, height);
            }

            if (this.mainFrameView.isTheaterMode()) {
                this.mainFrameView.updateTheaterMode();
            } else {
                // The scroll is pulled back so the viewport stays inside the content, clamped at
                // 0. A negative value means the content is smaller than the view; for a scalable
                // page the zoom is then set to the smaller of density and the fill-width factor.
                // Otherwise SizeChangedTask runs 500 ms later.
                int scrollX = this.mainFrameView.getScrollX();
                int scrollY = this.mainFrameView.getScrollY();
                if (this.mainFrameView.getScrollX() + xNew > this.mainFrameView.computeHorizontalScrollRange()) {
                    scrollX = this.mainFrameView.computeHorizontalScrollRange() - xNew;
                }

                if (this.mainFrameView.getScrollY() + yNew > this.mainFrameView.computeVerticalScrollRange()) {
                    scrollY = this.mainFrameView.computeVerticalScrollRange() - yNew;
                }

                boolean shrinkViewScale = (scrollX < 0 || scrollY < 0) && this.userScalable;

                scrollX = scrollX < 0 ? 0 : scrollX;
                scrollY = scrollY < 0 ? 0 : scrollY;
                int deltaX = scrollX - this.mainFrameView.getScrollX();
                int deltaY = scrollY - this.mainFrameView.getScrollY();
                if (deltaX != 0 || deltaY != 0) {
                    this.mainFrameView.scrollByDelta((float) deltaX, (float) deltaY);
                }

                if (shrinkViewScale) {
                    this.currentZoom = this.getMinZoomFactor() > density ? density : this.getMinZoomFactor();
                    this.mainFrameContainer.setScale(this.currentZoom);
                } else {
                    this.handler.postDelayed(new SizeChangedTask(this), 500L);
                }
            }
        }

        // A shown mouse pad is pushed back inside the new size, never past 0 on either axis.
        if (this.mousePadView.getParent() != null) {
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) this.mousePadView.getLayoutParams();
            int rightLimit = xNew - this.mousePadView.getWidth();
            int bottomLimit = yNew - this.mousePadView.getHeight();
            if (params.leftMargin > rightLimit) {
                params.leftMargin = rightLimit <= 0 ? 0 : rightLimit;
            }

            if (params.topMargin > bottomLimit) {
                params.topMargin = bottomLimit > 0 ? bottomLimit : 0;
            }

            this.mousePadView.setLayoutParams(params);
        }

        // Shown game pads are removed and re-added by a posted task, since showGamePads places
        // them from the view's current width and height.
        if (this.isDirectionPadShown()) {
            this.hideGamePads();
            this.handler.post(new GamePadRestoreTask(this));
        }

        this.updatePageSizeToServer();
    }

    private void postUpdatePageSize() {
        this.handler.post(new PageSizeUpdateTask(this));
    }

    @Override
    public boolean onTrackballEvent(MotionEvent e) {
        return super.onTrackballEvent(e);
    }

    /**
     * Keeps a copy for onTouch and returns false, so the event is never taken from the children
     * here.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        this.interceptedEvent = MotionEvent.obtain(e);
        return false;
    }

    private void dispatchMultiTouch(MotionEvent event) {
        int pCount = event.getPointerCount();
        int[] xScreen = new int[pCount];
        int[] yScreen = new int[pCount];
        int[] xDocument = new int[pCount];
        int[] yDocument = new int[pCount];

        for (int i = 0; i < pCount; i++) {
            Point point = new Point((int) event.getX(i), (int) event.getY(i) - this.getToolBarVisibleHeight());
            xScreen[i] = (int) (point.x / density + 0.5);
            yScreen[i] = (int) (point.y / density + 0.5);
            this.toDocumentPoint(point);
            xDocument[i] = point.x;
            yDocument[i] = point.y;
        }

        // ACTION_DOWN and ACTION_POINTER_DOWN both start a touch. The masked action is
        // needed for pointer down because getAction() carries the pointer index in its upper bits.
        if (event.getAction() != MotionEvent.ACTION_DOWN && event.getActionMasked() != MotionEvent.ACTION_POINTER_DOWN) {
            // ACTION_MOVE carries no pointer index, so the plain action is enough. An end clears
            // startTouching, so the next gesture must start multi-touch again; other actions, such
            // as ACTION_CANCEL, send nothing.
            if (event.getAction() == MotionEvent.ACTION_MOVE) {
                this.nativeTouchMove(pCount, xScreen, yScreen, xDocument, yDocument);
            } else if (event.getActionMasked() == MotionEvent.ACTION_POINTER_UP || event.getAction() == MotionEvent.ACTION_UP) {
                this.nativeTouchEnd(pCount, xScreen, yScreen, xDocument, yDocument);
                this.startTouching = false;
            }
        } else {
            this.nativeTouchStart(pCount, xScreen, yScreen, xDocument, yDocument);
        }
    }

    /**
     * One debug line with the gesture flags; onTouchEvent writes it when verboseLogging is on.
     */
    private void logDebugState() {
        Log.d("lemon_java", "PuffinView logDebugState: mTheaterMode:" + this.theaterMode
            + " mDragging:" + this.dragging
            + " mLongPressing:" + this.longPressing
            + " mScrolling:" + this.scrolling
            + " mScrollingToolbar=" + this.scrollingToolbar
            + " mStartTouching:" + this.startTouching
            + " mCancelTouchEvent:" + this.touchCancelled
            + " mNativeObject:" + this.touchTarget
            + " mIsRequestingFocus:" + this.requestingFocus
            + " mUserScalable:" + this.userScalable);
    }

    /**
     * Always returns true, consuming every event. Without a frame it only logs. Each event clears
     * the touch target and plugin view and moves y into frame coordinates, clamped at 0; focus
     * requests are handled before anything else, and a detached page gets nothing.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (verboseLogging) {
            Log.i("lemon_java", "PuffinView.onTouchEvent: ev:" + event);
            this.logDebugState();
        }

        if (this.mainFrameContainer == null) {
            Log.w("lemon_java", "PuffinView.onTouchEvent: mMainFrameContainer is null.");
        } else {
            this.touchTarget = null;
            this.pepperView = null;
            int mainFrameX = (int) event.getX();
            int mainFrameY = (int) event.getY() - this.getToolBarVisibleHeight();
            if (mainFrameY < 0) {
                mainFrameY = 0;
            }

            // While comboView has input active, the first touch only requests focus. The rest of
            // that gesture is swallowed until ACTION_UP clears requestingFocus.
            if (this.comboView.isInputActive() && !this.requestingFocus) {
                this.requestingFocus = true;
                this.requestFocus();
            } else if (this.requestingFocus) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    this.requestingFocus = false;
                }
            } else if (!this.isNativeDetached()) {
                // A multi-touch already started keeps going to the page. A new second pointer
                // outside theater mode marks the touch as cancelled and goes to the scale detector
                // on scalable pages, or starts multi-touch when the page has edit focus;
                // exceptions from either are caught and printed.
                if (this.startTouching) {
                    this.dispatchMultiTouch(event);
                } else if (event.getPointerCount() > 1) {
                    if (!this.theaterMode) {
                        this.touchCancelled = true;

                        try {
                            if (this.userScalable) {
                                this.scaleDetector.onTouchEvent(event);
                            } else if (this.nativeHasEditFocus()) {
                                this.startTouching = true;
                                this.dispatchMultiTouch(event);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    // Single-pointer path: the gesture detector always sees the event, and
                    // ACTION_CANCEL hides the highlight.
                    this.gestureDetector.onTouchEvent(event);
                    if (event.getAction() == MotionEvent.ACTION_CANCEL) {
                        this.hideHighlightImage();
                    }

                    // In theater mode mouse events are sent only when the long-press point lies on
                    // the theater area; the point sent is the current one, not that anchor.
                    if (this.theaterMode) {
                        if (this.mainFrameContainer.getBrowserFrameView().isTheaterHit(this.longPressPoint)) {
                            this.tempPoint.set(mainFrameX, mainFrameY);
                            this.toDocumentPoint(this.tempPoint);
                            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                                this.nativeMouseDown((int) (mainFrameX / density + 0.5), (int) (mainFrameY / density + 0.5), this.tempPoint.x, this.tempPoint.y);
                            } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                                this.nativeMouseMove((int) (mainFrameX / density + 0.5), (int) (mainFrameY / density + 0.5), this.tempPoint.x, this.tempPoint.y);
                            } else if (event.getAction() == MotionEvent.ACTION_UP) {
                                this.nativeMouseUp((int) (mainFrameX / density + 0.5), (int) (mainFrameY / density + 0.5), this.tempPoint.x, this.tempPoint.y);
                            }
                        }
                    } else if (this.dragging) {
                        this.tempPoint.set(mainFrameX, mainFrameY);
                        this.toDocumentPoint(this.tempPoint);
                        this.nativeMouseMove((int) (mainFrameX / density + 0.5), (int) (mainFrameY / density + 0.5), this.tempPoint.x, this.tempPoint.y);
                    } else if (this.longPressing) {
                        if (event.getAction() != MotionEvent.ACTION_UP && event.getAction() != MotionEvent.ACTION_CANCEL) {
                            if (event.getAction() == MotionEvent.ACTION_MOVE) {
                                int dis = (mainFrameX - this.longPressPoint.x) * (mainFrameX - this.longPressPoint.x) + (mainFrameY - this.longPressPoint.y) * (mainFrameY - this.longPressPoint.y);
                                if (dis > 100) {
                                    this.hideHighlightImage();
                                }
                            }
                        } else {
                            this.longPressing = false;
                        }
                    } else if (!this.scrolling && !this.scrollingToolbar) {
                        if (this.startTouching) {
                            this.dispatchMultiTouch(event);
                        }
                    } else if (event.getAction() == MotionEvent.ACTION_UP) {
                        this.finishScroll();
                        this.updatePageSizeToServer();
                    }
                }
            }
        }

        return true;
    }

    /**
     * Sends the size in page units only when the view has been laid out and both values come out
     * positive; otherwise it logs and skips.
     */
    private void updatePageSizeToServer() {
        if (this.getWidth() != 0 && this.getHeight() != 0) {
            int width = (int) Math.ceil(this.getWidth() / density);
            int height = this.getPageHeight();
            if (width > 0 && height > 0) {
                this.nativeScrollTo(width, height);
            } else {
                Log.e("lemon_java", "PuffinView.updatePageSizeToServer (skipped): w=" + width + " h=" + height);
            }
        } else {
            Log.i("lemon_java", "PuffinView.updatePageSizeToServer (skipped): getWidth()=" + this.getWidth() + " getHeight()=" + this.getHeight());
        }

    }

    /**
     * onScrollFinished runs only for a content scroll; both flags are cleared either way and the
     * size is sent.
     */
    private void finishScroll() {
        if (this.mainFrameContainer != null && this.scrolling) {
            this.mainFrameContainer.getBrowserFrameView().onScrollFinished();
        }

        this.scrollingToolbar = false;
        this.scrolling = false;
        if (this.getWidth() != 0) {
            this.nativeScrollTo((int) Math.ceil(this.getWidth() / density), this.getPageHeight());
        }

    }

    /**
     * Printable, non-system keys go to comboView only while no input is active and no keyboard is
     * marked visible. Normal dispatch always follows.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (!this.comboView.isInputActive() && !event.isSystem() && event.getDisplayLabel() != '\0' && !this.keyboardVisible) {
            this.comboView.onKeyEvent(event);
        }

        return super.dispatchKeyEvent(event);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    /**
     * KEYCODE_BACK first closes the game pad menu, then any text selection. Only when neither
     * is shown does it reach the default handling.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        boolean ret = true;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (this.hasGamePadOverlay()) {
                this.buttonPad.hideMenu();
                return ret;
            }

            if (this.mainFrameContainer != null && this.mainFrameContainer.getBrowserFrameView().isSelectionShown()) {
                this.mainFrameContainer.getBrowserFrameView().hideSelectionIcons();
                return ret;
            }
        }

        ret = super.onKeyUp(keyCode, event);
        return ret;
    }

    /**
     * The wrappers from here on forward their arguments unchanged to the native declarations
     * below; the exceptions add a check, a log, an array or an exception.
     */
    public void nativeInit() {
        a();
    }

    /**
     * loadUrl calls this only once the client is ready.
     */
    public void navigate(String url) {
        b(url);
    }

    public void nativeDestroy() {
        c();
    }

    public void nativeStop() {
        d();
    }

    public void nativeClearState() {
        e();
    }

    private long hitTest(int screenX, int screenY, int docX, int docY, boolean flag) {
        return ht(screenX, screenY, docX, docY, flag);
    }

    /**
     * Logs the coordinates when clickDebugLogging is on, before forwarding.
     */
    private void nativeLeftClickPreview(int screenX, int screenY, int docX, int docY) {
        if (clickDebugLogging) {
            Log.w("lemon_java", "PuffinView.nativeLeftClickPreview: screenXY= (" + screenX + ", " + screenY + ") docXY=(" + docX + ", " + docY + ")");
        }

        lcp(screenX, screenY, docX, docY);
    }

    private void nativeLeftClickExecute(int screenX, int screenY, int docX, int docY, boolean doubleClick) {
        if (clickDebugLogging) {
            Log.w("lemon_java", "PuffinView.nativeLeftClickExecute: screenXY= (" + screenX + ", " + screenY + ") docXY=(" + docX + ", " + docY + ") doubleClick: " + doubleClick);
        }

        lce(screenX, screenY, docX, docY, doubleClick);
    }

    public void nativeSetFrameRect(int screenX, int screenY, int docX, int docY) {
        rc(screenX, screenY, docX, docY);
    }

    public boolean isPointInFrame(int x, int y) {
        return j(x, y);
    }

    public void nativeMouseDown(int screenX, int screenY, int docX, int docY) {
        dd(screenX, screenY, docX, docY);
    }

    public void nativeMouseMove(int screenX, int screenY, int docX, int docY) {
        dm(screenX, screenY, docX, docY);
    }

    public void nativeMouseUp(int screenX, int screenY, int docX, int docY) {
        du(screenX, screenY, docX, docY);
    }

    public void nativeMouseOver(int screenX, int screenY, int docX, int docY) {
        mo(screenX, screenY, docX, docY);
    }

    public void nativeMouseWheel(int screenX, int screenY, int docX, int docY, float deltaX, float deltaY) {
        we(screenX, screenY, docX, docY, deltaX, deltaY);
    }

    public void setUrlNative(String url) {
        q(url);
    }

    /**
     * Skipped entirely while keyboardVisible is set, so sizes sent during that time are dropped,
     * not queued.
     */
    private void nativeScrollTo(int width, int height) {
        if (!this.keyboardVisible) {
            r(width, height);
        }

    }

    public void nativeSetFocus(boolean focused) {
        s(focused);
    }

    public void nativeSetDialogResult(boolean result, String value) {
        v(result, value);
    }

    /**
     * A single index is wrapped in a one-element array, so single and multiple selections reach
     * the page through the same call as nativeSelectIndices.
     */
    public void nativeSelectIndex(int selectedIndex) {
        w(new int[]{selectedIndex});
    }

    public void copyPageMode() {
        cpm();
    }

    public void nativeSelectIndices(int[] indices) {
        w(indices);
    }

    public void nativeSetFlags(boolean first, boolean second) {
        x(first, second);
    }

    public void nativeCancelInput() {
        y();
    }

    public void nativeCloseInput() {
        z();
    }

    public void nativeScrollToolbar() {
        aa();
    }

    public void nativeShowToolbar() {
        ab();
    }

    public void nativeSyncClipboard() {
        ac();
    }

    public void nativeShowCursor() {
        ad();
    }

    public void nativeHideCursor() {
        ae();
    }

    public void nativeSetCaret(int x, int y) {
        af(x, y);
    }

    public void nativeSetHighlight(int left, int top, int right, int bottom) {
        af2(left, top, right, bottom);
    }

    public void nativeSetBounds(int left, int top, int right, int bottom) {
        oib(left, top, right, bottom);
    }

    public void nativeSetSearchText(String query, boolean findForward, boolean findNext) {
        ah(query, findForward, findNext);
    }

    public void nativeFocusInput() {
        ai();
    }

    /**
     * The returned boolean decides in inputText whether a timeout starts.
     */
    public boolean nativeDispatchInput(long id, String value) {
        return aj(id, value);
    }

    public boolean nativeDispatchAsync(long id, String value) {
        return aj2(id, value);
    }

    public void nativeSetTitle(String title) {
        ak(title);
    }

    public void nativeSetIconUrl(String iconUrl) {
        al(iconUrl);
    }

    public void nativeSetFormValue(String key, String value) {
        am(key, value);
    }

    public void nativeSetUploadResult(boolean valid, String path) {
        uf(valid, path);
    }

    public void nativeStreamUpload(boolean valid, String path, InputStream stream, long size) {
        ufs(valid, path, stream, size);
    }

    public void nativeSetRenderState(int state) {
        nslr(state);
    }

    public void nativeClearSelection() {
        au();
    }

    /**
     * Read after each page opens to replace pageId.
     */
    public int nativeGetPageId() {
        return gpid();
    }

    public void nativeInitCursor() {
        ice();
    }

    public void nativeEnableTouchFeedback() {
        etf();
    }

    public void nativeExitFullscreen() {
        exf();
    }

    /**
     * goBack and goForward call it with the entry they moved to.
     */
    public void updateNavigation(String title, String url, int index) {
        nui(title, url, index);
    }

    public void nativeFinishChildFrame() {
        cufc();
    }

    public int nativeGetPageCount() {
        return pcrd();
    }

    public void nativeSetPrintParams(int count, int[] values, int[] otherValues, float scale, int option) {
        prp(count, values, otherValues, scale, option);
    }

    /**
     * A false result becomes an IOException, so print callers see a failed page as an exception.
     */
    public void printToStream(int pageIndex, OutputStream outputStream) throws IOException {
        if (!pw(pageIndex, outputStream)) {
            throw new IOException("print failed");
        }
    }

    public void nativeSetPendingCount(int count) {
        pcld(count);
    }

    /**
     * onTouchEvent uses it to decide whether a second pointer on a non-scalable page starts
     * multi-touch forwarding.
     */
    public boolean nativeHasEditFocus() {
        return hteh();
    }

    /**
     * All four touch wrappers take a pointer count and four parallel arrays, as dispatchMultiTouch
     * builds them.
     */
    public void nativeTouchStart(int count, int[] xScreen, int[] yScreen, int[] xDocument, int[] yDocument) {
        ts(count, xScreen, yScreen, xDocument, yDocument);
    }

    public void nativeTouchMove(int count, int[] xScreen, int[] yScreen, int[] xDocument, int[] yDocument) {
        tm(count, xScreen, yScreen, xDocument, yDocument);
    }

    public void nativeTouchEnd(int count, int[] xScreen, int[] yScreen, int[] xDocument, int[] yDocument) {
        te(count, xScreen, yScreen, xDocument, yDocument);
    }

    public void nativeTouchCancel(int count, int[] xScreen, int[] yScreen, int[] xDocument, int[] yDocument) {
        tes(count, xScreen, yScreen, xDocument, yDocument);
    }

    public void nativeSetOptions(int index, String[] titles, String[] urls) {
        rnh(index, titles, urls);
    }

    public void nativeSetJsDialog(boolean enabled) {
        sdjsd(enabled);
    }

    /**
     * onBrowserPageDidCreateNativeCallback and onBrowserPageDidRecreateNativeCallback pass the
     * system font scale here.
     */
    public void nativeSetZoom(float zoom) {
        stzf(zoom);
    }

    /**
     * The declarations below have no Java body; the JVM binds them through JNI, and calling one
     * that is not bound throws UnsatisfiedLinkError.
     */
    public native void a();

    public native void aa();

    public native void ab();

    public native void ac();

    public native void ad();

    public native void ae();

    public native void af(int x, int y);

    public native void af2(int left, int top, int right, int bottom);

    public native void ah(String query, boolean findForward, boolean findNext);

    public native void ai();

    public native boolean aj(long id, String value);

    public native boolean aj2(long id, String value);

    public native void ak(String title);

    public native void al(String iconUrl);

    public native void am(String key, String value);

    public native void au();

    public native void b(String url);

    public native void c();

    public native void cpm();

    public native void cufc();

    public native void d();

    public native void dd(int screenX, int screenY, int docX, int docY);

    public native void dm(int screenX, int screenY, int docX, int docY);

    public native void du(int screenX, int screenY, int docX, int docY);

    public native void e();

    public native void etf();

    public native void exf();

    public native int gpid();

    public native long ht(int screenX, int screenY, int docX, int docY, boolean flag);

    public native boolean hteh();

    public native void ice();

    public native boolean j(int x, int y);

    public native void lce(int screenX, int screenY, int docX, int docY, boolean doubleClick);

    public native void lcp(int screenX, int screenY, int docX, int docY);

    public native void mo(int screenX, int screenY, int docX, int docY);

    public native void nslr(int state);

    public native void nui(String title, String url, int index);

    public native void oib(int left, int top, int right, int bottom);

    public native void pcld(int count);

    public native int pcrd();

    public native void prp(int count, int[] values, int[] otherValues, float scale, int option);

    public native boolean pw(int pageIndex, OutputStream outputStream);

    public native void q(String url);

    public native void r(int width, int height);

    public native void rc(int screenX, int screenY, int docX, int docY);

    public native void rnh(int index, String[] titles, String[] urls);

    public native void s(boolean focused);

    public native void sdjsd(boolean enabled);

    public native void stzf(float zoom);

    public native boolean t();

    public native void te(int count, int[] xScreen, int[] yScreen, int[] xDocument, int[] yDocument);

    public native void tes(int count, int[] xScreen, int[] yScreen, int[] xDocument, int[] yDocument);

    public native void tm(int count, int[] xScreen, int[] yScreen, int[] xDocument, int[] yDocument);

    public native void ts(int count, int[] xScreen, int[] yScreen, int[] xDocument, int[] yDocument);

    public native boolean u();

    public native void uf(boolean valid, String path);

    public native void ufs(boolean valid, String path, InputStream stream, long size);

    public native void v(boolean result, String value);

    public native void w(int[] indices);

    public native void we(int screenX, int screenY, int docX, int docY, float deltaX, float deltaY);

    public native void x(boolean first, boolean second);

    public native void y();

    public native void z();
}
