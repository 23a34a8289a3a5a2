/*
 * Hosts one tab's browser content in a frame, holding either a PuffinView or a WebView in
 * currentView and swapping between them with openWebView and openPuffinView while keeping picture
 * mode, mobile view and the toolbar offset. Navigation, screenshot, pause and activation calls
 * test the type of currentView and forward to the matching view. Callbacks from the content views
 * are mostly passed on to the PuffinClient, often with this frame as the source. A progress
 * spinner and a full-screen custom view are laid over the content as children of the frame. In
 * dialog mode the context menu is skipped, and a PuffinViewDialog built from setDialogOptions is
 * shown either when a new window opens or, when progress is shown, once focus is lost.
 */
package com.fenvoro.lemon_java;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Picture;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnCreateContextMenuListener;
import android.webkit.JsResult;
import android.webkit.WebChromeClient.CustomViewCallback;
import android.webkit.WebView;
import android.webkit.WebView.HitTestResult;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.fenvoro.puffin.R;
import unnamed.OpenLinkMenuItemListener;
import unnamed.OpenLinkInNewWindowMenuItemListener;
import unnamed.BookmarkLinkMenuItemListener;
import unnamed.SetHomepageMenuItemListener;
import unnamed.PuffinClient;
import unnamed.StringRes;

public class ComboPuffinView extends FrameLayout implements
        OnCreateContextMenuListener {

    /**
     * Context used to build WebViews, the custom view container and the video loading view.
     */
    private Activity activity;
    /**
     * The content now shown, a PuffinView or a WebView; most methods test its type and do nothing
     * for any other value.
     */
    protected View currentView;
    private BrowserClient browserClient;
    private PuffinClient puffinClient;
    /**
     * Non-null exactly while a load is being shown, so isLoading reads its presence.
     */
    private ProgressBar progressBar;
    /**
     * customView, customViewCallback and customViewContainer are set together by showCustomView
     * and cleared together by hideCustomView; a non-null customView means a full-screen view is on
     * top.
     */
    private View customView = null;
    private CustomViewCallback customViewCallback = null;
    private FrameLayout customViewContainer = null;
    /**
     * Decoded on first use by getDefaultVideoPoster and kept for later calls.
     */
    private Bitmap defaultVideoPoster = null;
    private View videoLoadingView = null;
    private boolean activated = false;
    /**
     * Last focus state reported through onFocusChange, returned by hasContentFocus.
     */
    private boolean focusChanged = false;
    private boolean pictureMode = false;
    private boolean mobileView = false;
    /**
     * Stays -1 until setProgress is called.
     */
    private int progress = -1;
    /**
     * Top margin given to WebView content; applied now by setToolBarOffset and to the next view
     * built by openWebView.
     */
    private int toolBarOffset = 0;
    private boolean dialogMode = false;
    /**
     * Set by showDialog so that focus loss shows the dialog only once.
     */
    private boolean dialogShown;
    private PuffinViewDialog viewDialog;
    /**
     * Value 1 makes a dialog-mode PuffinView hand a finished page over to a WebView in
     * onPageFinished.
     */
    private int renderMode;
    private boolean showTitle;
    private boolean showCloseButton;
    private boolean showToolbar;
    private boolean showProgress;
    /**
     * Dialog width and height in pixels, already multiplied by the device density.
     */
    private float dialogWidth;
    private float dialogHeight;
    private boolean fullscreen;
    /**
     * Page id of the PuffinView replaced by openWebView, handed back to PuffinView.create by
     * openPuffinView; 0 until a PuffinView has been replaced.
     */
    private int savedPageId;
    /**
     * Shared by all instances; centres the loading spinner at its own size.
     */
    private static final FrameLayout.LayoutParams centerParams =
            new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
    /**
     * Static, so the sized constructor's width and height apply to every instance; the first
     * constructor and openPuffinView read them.
     */
    private static int viewWidth;
    private static int viewHeight;

    /**
     * Builds a PuffinView at the size last stored by the sized constructor, with no url given.
     */
    public ComboPuffinView(Activity context, BrowserClient client,
            PuffinClient puffinClient, int sessionId) {
        super(context);
        activity = context;
        this.puffinClient = puffinClient;
        browserClient = client;

        currentView = PuffinView.create(context, client, false, this, viewWidth, viewHeight, null, sessionId);

        FrameLayout.LayoutParams params =
                new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                        FrameLayout.LayoutParams.MATCH_PARENT);

        // Content fills the frame from the top-left corner with no toolbar margin.
        params.gravity = Gravity.TOP;
        params.leftMargin = 0;
        params.topMargin = 0;
        addView(currentView, params);

        // Focus goes to the content; the frame itself is also made focusable and clickable below.
        currentView.requestFocus();

        setFocusable(true);
        setFocusableInTouchMode(true);
        setClickable(true);
    }

    /**
     * Stores the size in the static fields, then builds a WebView or a PuffinView as useWebView
     * says. The WebView takes its session id from browserClient, not from the sessionId argument.
     */
    public ComboPuffinView(Activity context, BrowserClient client,
            PuffinClient puffinClient, int width, int height, String url, boolean useWebView, int sessionId) {
        super(context);

        activity = context;
        this.puffinClient = puffinClient;
        browserClient = client;
        viewWidth = width;
        viewHeight = height;

        if (useWebView) {
            currentView = PuffinWebView.create(activity, this, browserClient.getSessionId(), true);
            currentView.requestFocus();
            // Only WebView content gets this listener, matching onCreateContextMenu, which ignores
            // other views.
            currentView.setOnCreateContextMenuListener(this);
            ((PuffinWebView)currentView).loadUrl(url);
        } else {
            currentView = PuffinView.create(
                    context, client, true, this, width, height, url, sessionId);
        }

        FrameLayout.LayoutParams params =
                new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                        FrameLayout.LayoutParams.MATCH_PARENT);

        params.gravity = Gravity.TOP;
        params.leftMargin = 0;
        params.topMargin = 0;
        addView(currentView, params);

        currentView.requestFocus();

        setFocusable(true);
        setFocusableInTouchMode(true);
        setClickable(true);
    }

    /**
     * Picks ComboPuffinViewHoneyComb when LemonUtilities.apiLevelBeyond11 is true; that class
     * changes how WebView content is paused, resumed and activated.
     */
    public static ComboPuffinView create(Activity context, BrowserClient client,
            PuffinClient puffinClient, int sessionId) {
        return LemonUtilities.apiLevelBeyond11()
                ? new ComboPuffinViewHoneyComb(context, client, puffinClient, sessionId)
                : new ComboPuffinView(context, client, puffinClient, sessionId);
    }

    /**
     * Same choice as the other create method, for the sized constructor.
     */
    public static ComboPuffinView create(Activity context, BrowserClient client,
            PuffinClient puffinClient, int width, int height, String url, boolean useWebView, int sessionId) {
        return LemonUtilities.apiLevelBeyond11()
                ? new ComboPuffinViewHoneyComb(context, client, puffinClient, width, height, url, useWebView, sessionId)
                : new ComboPuffinView(context, client, puffinClient, width, height, url, useWebView, sessionId);
    }

    public void setPuffinClient(PuffinClient puffinClient) {
        this.puffinClient = puffinClient;
    }

    /**
     * Builds a menu only for WebView content outside dialog mode. Unknown and text-field hits give
     * no menu; link and image-link hits get four items with ids 0 to 3, each bound to the link
     * url; any other hit type gets no items.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,
            ContextMenuInfo menuInfo) {
        if (!(v instanceof WebView)) {
            // currently don't do anything if the current view is Puffin
            return;
        }

        //we don't support context menu in dialog mode
        if (dialogMode) return;

        final WebView webview = (WebView) v;
        final WebView.HitTestResult hitTestResult = webview.getHitTestResult();
        if (hitTestResult == null) {
            return;
        }

        int type = hitTestResult.getType();
        if (type == WebView.HitTestResult.UNKNOWN_TYPE || type == WebView.HitTestResult.EDIT_TEXT_TYPE) {
            return;
        }

        // For the link types handled below this is the link url, used both as the header and as
        // the listeners' target.
        final String extra = hitTestResult.getExtra();

        switch (type) {
            case HitTestResult.SRC_ANCHOR_TYPE:
            case HitTestResult.SRC_IMAGE_ANCHOR_TYPE:
                menu.setHeaderTitle(extra);
                menu.add(0, 0, 0, StringRes.cmenu_open).setOnMenuItemClickListener(
                    new OpenLinkMenuItemListener(this, extra));
                menu.add(0, 1, 0, StringRes.cmenu_open_in_new_window).setOnMenuItemClickListener(
                    new OpenLinkInNewWindowMenuItemListener(this, extra));
                menu.add(0, 2, 0, StringRes.cmenu_bookmark_link).setOnMenuItemClickListener(
                    new BookmarkLinkMenuItemListener(this, extra));
                menu.add(0, 3, 0, StringRes.cmenu_set_homepage).setOnMenuItemClickListener(
                    new SetHomepageMenuItemListener(this, extra));
                break;
            default:
                break;
        }

    }

    public boolean isReady() {
        return browserClient.isReady();
    }

    /**
     * Replaces the content with a new PuffinWebView, reusing the old view's layout params with the
     * top margin set to the toolbar offset so the page sits below the toolbar.
     */
    public void openWebView(String url) {

        FrameLayout.LayoutParams params =
                (FrameLayout.LayoutParams) currentView.getLayoutParams();
        params.topMargin = toolBarOffset;

        if (currentView != null) {
            removeView(currentView);

            if (currentView instanceof WebView) {
                WebView w = (WebView) currentView;
                // The custom view is hidden before currentView is cleared and the old WebView is
                // destroyed.
                hideCustomView();
                currentView = null;
                w.destroy();
            } else {
                // A PuffinView is only removed, not destroyed; its page id is saved so
                // openPuffinView can bring the page back.
                savedPageId = ((PuffinView)currentView).nativeGetPageId();
            }

        }

        boolean sessionRestore = url == null || !url.contains("maps.google.com");
        String sessionId = sessionRestore ? browserClient.getSessionId() : null;
        boolean mMobileView = mobileView;

        //no session id in mobile view mode
        WebView w = PuffinWebView.create(activity, this, mMobileView ? null : sessionId, false);
        w.setOnCreateContextMenuListener(this);
        w.loadUrl(url);
        w.requestFocus();
        currentView = w;

        addView(currentView, params);
    }

    /**
     * Replaces the content with a new PuffinView. firstTime, passed to setInitFromLocal, stays
     * true unless the replaced view was a PuffinWebView in desktop mode.
     */
    public void openPuffinView(String url) {
        boolean firstTime = true;
        if (currentView != null) {
            removeView(currentView);

            if (currentView instanceof PuffinWebView) {
                PuffinWebView w = (PuffinWebView) currentView;
                firstTime = w.isDesktopMode() ? false : true;

                hideCustomView();
                currentView = null;
                // The old PuffinWebView is released after the custom view is hidden and
                // currentView is cleared.
                w.release();

            }
        }

        // Built at the static size with the page id saved by the last openWebView.
        currentView = PuffinView.create(
                activity, browserClient, true, this, viewWidth, viewHeight, url, savedPageId);

        PuffinView tempPuffinView = ((PuffinView) currentView);
        // The new view gets the current picture and mobile flags, since it starts without them.
        tempPuffinView.nativeSetFlags(pictureMode, mobileView);
        tempPuffinView.setInitFromLocal(firstTime);

        FrameLayout.LayoutParams params =
                new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                        FrameLayout.LayoutParams.MATCH_PARENT);

        params.gravity = Gravity.TOP;
        params.leftMargin = 0;
        // Unlike openWebView, the PuffinView gets no toolbar margin.
        params.topMargin = 0;
        addView(currentView, params);
    }

    /**
     * Does nothing when both flags are unchanged. A PuffinWebView is told only the mobile flag; a
     * PuffinView gets both.
     */
    public void setBrowserFlags(boolean pictureMode, boolean mobileView) {
        if (this.pictureMode != pictureMode || this.mobileView != mobileView) {
            this.pictureMode = pictureMode;
            this.mobileView = mobileView;

            if (currentView instanceof PuffinWebView) {
                ((PuffinWebView) currentView).updateMobileView(this.mobileView);
            } else if (currentView instanceof PuffinView) {
                ((PuffinView) currentView).nativeSetFlags(this.pictureMode, this.mobileView);
            }

        }
    }

    /**
     * Applies the main screen's site lists to this content: a site on the mobile list is shown in
     * mobile view unless it is also on the desktop list; any other site in the default view.
     * Picture mode is kept. When url is given and the view mode changed, the url is loaded again,
     * since a page already loading came in the old mode.
     */
    public void applyWhiteList(boolean desktopListed, boolean mobileListed, String url) {
        // Desktop listing wins: listed on both gives mobile false, listed only as mobile gives
        // true, listed on neither gives false.
        boolean mobile = mobileListed && !desktopListed;
        boolean changed = mobile != this.mobileView;
        setBrowserFlags(this.pictureMode, mobile);
        // changed is computed before setBrowserFlags updates mobileView, so it compares against
        // the old mode.
        if (changed && url != null) {
            loadUrl(url);
        }
    }

    /**
     * Only a PuffinWebView is moved now; a PuffinView keeps its zero margin, and the stored offset
     * waits for the next openWebView.
     */
    public void setToolBarOffset(int offset) {
        toolBarOffset = offset;
        if (currentView instanceof PuffinWebView) {
            FrameLayout.LayoutParams params =
                    (FrameLayout.LayoutParams) currentView.getLayoutParams();
            params.topMargin = toolBarOffset;
            currentView.setLayoutParams(params);
        }
    }

    public boolean canScrollPage() {
        if (currentView instanceof PuffinView) {
            return ((PuffinView) currentView).canScrollPage();
        }

        return false;
    }

    /**
     * WebView content counts as initialised from local.
     */
    public boolean isInitFromLocal() {
        if (currentView instanceof PuffinView) {
            return ((PuffinView) currentView).isInitFromLocal();
        }

        return true;
    }

    public void loadUrl(String url) {
        // Focus is taken first so the loaded page receives input.
        currentView.requestFocus();
        if (currentView instanceof PuffinView) {
            ((PuffinView) currentView).loadUrl(url);
        } else if (currentView instanceof WebView) {
            ((WebView) currentView).loadUrl(url);
        }
    }

    /**
     * Runs an extension's action in the page: the action is the extension's script, run with the
     * argument appended when there is one.
     */
    public void executeExtension(String action, String argument) {
        // For example action "f" with argument "1,2" gives "f(1,2)", and an empty argument gives
        // "f". argument must not be null, since its length is read.
        String script = argument.length() == 0 ? action : action + "(" + argument + ")";
        if (currentView instanceof PuffinView) {
            BrowserFrameView frame = PuffinView.getMainFrameView((PuffinView) currentView);
            if (frame != null) {
                // With no main frame the script is dropped; a WebView instead runs it as a
                // javascript: url.
                frame.runScript(script);
            }
        } else if (currentView instanceof WebView) {
            ((WebView) currentView).loadUrl("javascript:" + script);
        }
    }

    /**
     * Has no effect for WebView content.
     */
    public void fillTextInput(String id, String text) {
        if (currentView instanceof PuffinView) {
            ((PuffinView) currentView).fillTextInput(id, text);
        }
    }

    /**
     * A PuffinView goes by the history its page reported; a WebView by its own history.
     */
    public boolean canGoBack() {
        if (currentView instanceof PuffinView) {
            return ((PuffinView) currentView).canGoBack();
        } else if (currentView instanceof WebView) {
            return ((WebView) currentView).canGoBack();
        }

        return false;
    }

    public boolean canGoForward() {
        if (currentView instanceof PuffinView) {
            return ((PuffinView) currentView).canGoForward();
        } else if (currentView instanceof WebView) {
            return ((WebView) currentView).canGoForward();
        }

        return false;
    }

    public void goBack() {
        if (currentView instanceof PuffinView) {
            ((PuffinView) currentView).goBack();
        } else if (currentView instanceof WebView) {
            ((WebView) currentView).goBack();
        }
    }

    public void goForward() {
        if (currentView instanceof PuffinView) {
            ((PuffinView) currentView).goForward();
        } else if (currentView instanceof WebView) {
            ((WebView) currentView).goForward();
        }
    }

    /**
     * After the screen turned: a PuffinView lays its frame below the toolbar again and resends its
     * page size; other content is laid out again.
     */
    public void relayout() {
        // Laid out again after a screen rotation; currentView may be null here, so it is checked.
        if (currentView instanceof PuffinView) {
            ((PuffinView) currentView).updateFrameLayout();
        } else if (currentView != null) {
            currentView.requestLayout();
        }
    }

    public void reloadPage() {
        if (currentView instanceof PuffinView) {
            // A PuffinView is reloaded through browserClient rather than through the view.
            browserClient.reloadPage();
        } else if (currentView instanceof WebView) {
            ((WebView) currentView).reload();
        }
    }

    /**
     * A WebView loses its custom view first, then has its timers and itself paused; WebView timers
     * are paused for every WebView in the process, not just this one.
     */
    public void pauseView() {
        if (currentView instanceof PuffinView) {
            ((PuffinView) currentView).hideZoomControls();
        } else if (currentView instanceof WebView) {
            hideCustomView();
            ((WebView) currentView).pauseTimers();
            ((WebView) currentView).onPause();
        }
    }

    /**
     * Mirrors pauseView: a PuffinView is activated, a WebView has its timers and itself resumed.
     */
    public void resumeView() {
        if (currentView instanceof PuffinView) {
            ((PuffinView) currentView).activate();
        } else if (currentView instanceof WebView) {
            ((WebView) currentView).resumeTimers();
            ((WebView) currentView).onResume();
        }
    }

    /**
     * The flag is stored whatever the content; an activated WebView takes focus and a deactivated
     * one drops its custom view.
     */
    public void setActivation(boolean b) {
        activated = b;
        if (currentView instanceof PuffinView) {
            ((PuffinView) currentView).setActivation(b);
        } else if (currentView instanceof WebView) {
            if (b) {
                currentView.requestFocus();
            } else {
                hideCustomView();
            }
        }
    }

    /**
     * A PuffinView gets nativeInit and a WebView is destroyed; currentView still refers to the
     * view afterwards.
     */
    public void destroyView() {
        if (currentView != null) {
            if (currentView instanceof PuffinView) {
                ((PuffinView) currentView).nativeInit();
            } else if (currentView instanceof WebView) {
                ((WebView) currentView).destroy();
            }
        }
    }

    /**
     * A width or height of -1 means the picture's own size. Returns null when there is no picture
     * or the resulting width or height is not positive. The bitmap is RGB_565, so it has no alpha channel.
     */
    public Bitmap captureScreenshot(int width, int height) {
        if (currentView instanceof PuffinView) {
            return ((PuffinView) currentView).captureScreenshot(width, height);
        } else if (currentView instanceof WebView) {
            WebView webview = (WebView) currentView;
            Picture picture = webview.capturePicture();
            if (picture == null) {
                return null;
            }

            if (width == -1)
                width = picture.getWidth();

            if (height == -1)
                height = picture.getHeight();

            // Checked after the -1 defaults are filled in, so an empty picture with -1 sizes also
            // gives null.
            if (width <= 0 || height <= 0) {
                return null;
            }

            Bitmap screenshot = Bitmap.createBitmap(width, height,
                    Bitmap.Config.RGB_565);
            Canvas canvas = new Canvas(screenshot);
            int pictureWidth = picture.getWidth();
            int pictureHeight = picture.getHeight();
            if (pictureWidth > 0) {
                // Scaling is by width. Example: requested 400x300, picture 800x400 in an 800x480
                // WebView gives scale 0.5; the view is wider than tall and 400 < 480, so scaleY is
                // 300/400 = 0.75.
                float scale = (float) width / pictureWidth;
                float scaleY = scale;

                //landscape
                if (webview.getWidth() > webview.getHeight()
                        && pictureHeight < webview.getHeight() && pictureHeight > 0) {
                    scaleY = (float) height / pictureHeight;
                }
                canvas.scale(scale, scaleY);
                picture.draw(canvas);
            } else {
                // A picture with no width gives null even when a positive width was requested.
                return null;
            }
            return screenshot;
        }

        return null;
    }

    public View getView() {
        return currentView;
    }

    /**
     * WebView content has no page id and gives -1.
     */
    public int getPageId() {
        if (currentView instanceof PuffinView) {
            return ((PuffinView) currentView).nativeGetPageId();
        }

        return -1;
    }

    /**
     * Returns true only when a custom view was shown and has now been hidden.
     */
    public boolean dismissCustomView() {
        boolean handled = false;
        if (customView != null) {
            hideCustomView();
            handled = true;
        }

        return handled;
    }

    public boolean isActive() {
        return activated;
    }

    public boolean hasContentFocus() {
        return focusChanged;
    }

    public int getBrowserMode() {
        // Picture mode wins over mobile view: picture gives 1, mobile only gives 2, neither gives
        // 0; both set gives 1.
        return pictureMode ? 1 : (mobileView ? 2 : 0);
    }

    public void restoreNavigationHistory(NavigationHistoryInfo info) {
        if (currentView instanceof PuffinView) {
            ((PuffinView) currentView).restoreNavigationHistory(info);
        }
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public int getProgress() {
        return this.progress;
    }

    /**
     * A PuffinView gives its display title; any other content is treated as a WebView.
     */
    public String getTitle() {
        if (currentView instanceof PuffinView) {
            return ((PuffinView) currentView).getDisplayTitle();
        } else {
            WebView w = (WebView) currentView;
            return w.getTitle();
        }
    }

    public boolean isDialogMode() {
        return dialogMode;
    }

    /**
     * dialogShown is set before the dialog is built so later focus losses do not show another one.
     */
    private void showDialog() {
        dialogShown = true;
        viewDialog = new PuffinViewDialog(getContext(),
                this, showTitle, showCloseButton, fullscreen, dialogWidth, dialogHeight, showToolbar,
                showProgress, puffinClient);
        viewDialog.showDialog();
    }

    public void showRefineView() {
        if (currentView instanceof PuffinView) {
            ((PuffinView) currentView).showRefineView();
        }
    }

    /**
     * In dialog mode with showProgress, the first focus loss shows the dialog; later losses do
     * nothing because dialogShown is set.
     */
    public void onFocusChange(View view, boolean focused) {
        focusChanged = focused;
        puffinClient.onFocusChange(this, focused);

        if (!focusChanged) {
            if (dialogMode && !dialogShown) {
                if (showProgress) {
                    showDialog();
                }
            }
        }
    }

    public void onProgressChanged(View view, int progress) {
        puffinClient.onProgressChanged(this, progress);
    }

    public void onTitleChanged(View v, String title) {
        puffinClient.onTitleChanged(this, title);
    }

    public void onPageStarted(View view, String url) {
        puffinClient.onPageStarted(this, url);
    }

    /**
     * With renderMode 1, a dialog-mode PuffinView hands each finished page except about:blank
     * (compared ignoring case) to a new WebView. The client is told after that switch.
     */
    public void onPageFinished(View view, String url) {
        if (dialogMode && currentView instanceof PuffinView) {
            if (renderMode == 1 && !url.equalsIgnoreCase("about:blank")) {
                openWebView(url);
            }
        }

        puffinClient.onPageLoaded(this, url);
    }

    public int getToolBarVisibleHeight() {
        return puffinClient.getToolBarVisibleHeight();
    }

    public int getToolBarHeight() {
        return puffinClient.getToolBarHeight();
    }

    public boolean hasPendingSession() {
        return browserClient.hasPendingSession();
    }

    public void onUrlChanged(PuffinView view, String url) {
        puffinClient.onUrlChanged(this, url);
    }

    public void onDownloadStart(String url, String filename) {
        puffinClient.onDownloadStart(url, filename);
    }

    public void onViewCreated(PuffinView puffinView) {
        puffinClient.onPuffinViewCreated(puffinView);
    }

    public void onViewClosed(PuffinView puffinView) {
        puffinClient.onPuffinViewCloseRequested(puffinView);
    }

    public void onViewFocused(PuffinView puffinView) {
        puffinClient.onPuffinViewShown(puffinView);
    }

    /**
     * In dialog mode the dialog is shown here only when progress is not shown; otherwise
     * onFocusChange shows it later. Outside dialog mode the client opens the window.
     */
    public void onNewWindow(PuffinView puffinView) {
        if (dialogMode) {
            if (!showProgress) {
                showDialog(); //show interface immediately
            }
        } else {
            puffinClient.onNewWindow(puffinView);
        }
    }

    public void setDialogOptions(boolean dialogMode, boolean showTitle,
            boolean showCloseButton, boolean showToolbar, float width, float height,
            boolean showProgress, boolean fullscreen) {
        this.dialogMode = dialogMode;
        this.showTitle = showTitle;
        this.showCloseButton = showCloseButton;
        this.showToolbar = showToolbar;
        this.showProgress = showProgress;
        this.fullscreen = fullscreen;

        // Sizes are given in density-independent units, for example 300 at density 2.0 becomes 600
        // pixels.
        dialogWidth = width * LemonUtilities.getDeviceDensity();
        dialogHeight = height * LemonUtilities.getDeviceDensity();
    }

    public void setRenderMode(int mode) {
        renderMode = mode;
    }

    public int getRenderMode() {
        return renderMode;
    }

    public void onViewInitialized(PuffinView puffinView) {
        puffinClient.onPuffinViewReady(puffinView);
    }

    public boolean onJsAlert(PuffinView puffinView, String url, String message, JsResult jsResult,
            boolean b) {
        return puffinClient.onJsAlert(puffinView, url, message, jsResult, b);
    }

    public boolean onJsConfirm(PuffinView puffinView, String url, String message, JsResult jsResult,
            boolean b) {
        return puffinClient.onJsConfirm(puffinView, url, message, jsResult, b);
    }

    public boolean onJsPrompt(PuffinView puffinView, String url, String message, String defaultText,
            JsResult jsResult, boolean b) {
        return puffinClient.onJsPrompt(puffinView, url, message, defaultText, jsResult, b);
    }

    public void onPermissionChanged(PuffinView puffinView, boolean success) {
        puffinClient.onPermissionChanged(puffinView, success);
    }

    public void onHttpAuthRequest(PuffinView puffinView, boolean firstTime, String realm,
            boolean mainFrame) {
        puffinClient.onHttpAuthRequest(puffinView, firstTime, realm, mainFrame);
    }

    public ComboPuffinView getViewForUrl(String url) {
        return puffinClient.getViewForUrl(url);
    }

    public void onUrlLoaded(PuffinView puffinView, String url) {
        puffinClient.onUrlLoaded(puffinView, url);
    }

    public void setPendingCount(int pageCount) {
        puffinClient.setPendingCount(pageCount);
    }

    public void onIconUrlChanged(String url) {
        puffinClient.onIconUrlReceived(currentView, url);
    }

    public void onDownloadRequest(String url, String userAgent, String contentDisposition,
            String mimetype, long contentLength, long lastModified) {
        puffinClient.onDownloadRequest(url, userAgent, contentDisposition, mimetype, contentLength, lastModified);
    }

    public void onTextControlChanged(TextControl control, int frameId) {
        puffinClient.onTextControlStateChanged(control, frameId);
    }

    public void getPuffinBundles() {
        puffinClient.getPuffinBundles();
    }

    public void getPlatformLevel() {
        puffinClient.getPlatformLevel();
    }

    public boolean handleKeyEvent(KeyEvent event) {
        return puffinClient.handleKeyEvent(event);
    }

    public boolean isKeyHandled(int keyCode) {
        return puffinClient.isKeyHandled(keyCode);
    }

    public void onMouseEvent(int x) {
        puffinClient.onMouseEvent(x);
    }

    public void getPuffinBundleVersion() {
        puffinClient.getPuffinBundleVersion();
    }

    public void getSessionId() {
        puffinClient.getSessionId();
    }

    public void onPageError() {
        puffinClient.onPageError();
    }

    public void onPageCrash() {
        puffinClient.onPageCrash();
    }

    public void getClientLabel() {
        puffinClient.getClientLabel();
    }

    public void fetchPuffinId() {
        puffinClient.fetchPuffinId();
    }

    public void onNavigationHistory(PuffinView puffinView, NavigationHistoryInfo info) {
        puffinClient.onNavigationHistoryChanged(puffinView, info);
    }

    /**
     * Repeated loading calls keep one spinner; it is created on the first and removed on the next
     * not-loading call. The client is told on every call.
     */
    public void setViewLoading(PuffinView puffinView, boolean loading) {
        if (loading) {
            if (progressBar == null) {
                progressBar = new ProgressBar(getContext());
                progressBar.setIndeterminateDrawable(getContext().getResources()
                        .getDrawable(R.drawable.circular_progress));
                addView(progressBar, centerParams);
            }

        } else {
            if (progressBar != null) {
                removeView(progressBar);
                progressBar = null;
            }
        }

        puffinClient.onLoadingStateChanged(this, loading);
    }

    public void onFaviconReceived(WebView webView, Bitmap favicon) {
        puffinClient.onFaviconChanged(this, favicon);
    }

    /**
     * A second request while a custom view is shown is refused by calling its callback's
     * onCustomViewHidden at once.
     */
    public void showCustomView(View view, CustomViewCallback callback) {
        if (customView != null) {
            callback.onCustomViewHidden();
            return;
        }

        customView = view;
        customViewCallback = callback;
        customViewContainer = new FrameLayout(activity);

        // The black container covers the content, and being clickable keeps touches from reaching
        // the page beneath.
        customViewContainer.setBackgroundColor(Color.BLACK);
        customViewContainer.setClickable(true);

        FrameLayout.LayoutParams params =
                new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                        FrameLayout.LayoutParams.MATCH_PARENT, Gravity.CENTER);

        customViewContainer.addView(view, params);
        // Added last, so it is drawn above the content and any spinner.
        addView(customViewContainer, params);

        view.requestFocus();

        puffinClient.onEnterFullScreen();
    }

    /**
     * Does nothing when no custom view is shown. Needs currentView to be non-null, since focus is
     * returned to it.
     */
    public void hideCustomView() {
        if (customView != null) {
            customViewContainer.removeView(customView);
            removeView(customViewContainer);

            customViewContainer = null;
            customView = null;
            customViewCallback.onCustomViewHidden();
            currentView.requestFocus();

            puffinClient.onExitFullScreen();
        }
    }

    public void onStateChanged(int state) {
        puffinClient.onStateChanged(state);
    }

    public ComboPuffinView openNewWindow(String url) {
        return puffinClient.openNewWindow(url);
    }

    public void openInBackground(String url) {
        puffinClient.openUrlInBackground(url);
    }

    public boolean isFullScreen() {
        return fullscreen;
    }

    public boolean isLoading() {
        return progressBar != null;
    }

    public void onPageDeactivated(PuffinView puffinView) {
        puffinClient.onPuffinViewHidden(puffinView);
    }

    public void onFullscreenViewCreated() {
        puffinClient.onEnterFullScreen();
    }

    public void onFullscreenViewReleased() {
        puffinClient.onExitFullScreen();
    }

    public boolean isBarVisible() {
        return puffinClient.isToolBarShown();
    }

    public void expandToolbar(int bottom) {
        puffinClient.expandToolbar(bottom);
    }

    public void hideToolbar() {
        puffinClient.hideToolbar();
    }

    public boolean isToolbarLocked() {
        return puffinClient.isToolbarLocked();
    }

    public void setInputPending(PuffinView puffinView, boolean pending) {
        puffinClient.setInputPending(puffinView, pending);
    }

    public boolean isInputActive() {
        return puffinClient.isInputActive();
    }

    public boolean shouldRequestFocus() {
        return puffinClient.shouldRequestFocus();
    }

    public void onKeyEvent(KeyEvent event) {
        puffinClient.onKeyEvent(event);
    }

    public void onMouseClicked() {
        puffinClient.onMouseClicked();
    }

    public void showKeyboard(TextControl control, int inputType) {
        puffinClient.showKeyboard(control, inputType);
    }

    public void hideKeyboard() {
        puffinClient.hideKeyboard();
    }

    public void showFileChooser(PuffinView puffinView, boolean isSingle, String acceptType,
            boolean fromPage) {
        puffinClient.showFileChooser(puffinView, isSingle, acceptType, fromPage);
    }

    public void askSaveLogin(PuffinView puffinView, boolean update) {
        puffinClient.askSaveLogin(puffinView, update);
    }

    public void onUnknownScheme(PuffinView puffinView, String url) {
        puffinClient.onUnknownScheme(puffinView, url);
    }

    public void onEnterTheaterMode() {
        puffinClient.onEnterTheaterMode();
    }

    public void onExitTheaterMode() {
        puffinClient.onExitTheaterMode();
    }

    public void setDialogInfo(boolean zooming, boolean doubleTap, boolean findingForm,
            boolean theaterModeSupported, float portraitVideoAspectRatio,
            float landscapeVideoAspectRatio, boolean blockPopup, boolean blockImage) {
        puffinClient.setDialogInfo(zooming, doubleTap, findingForm, theaterModeSupported,
                portraitVideoAspectRatio, landscapeVideoAspectRatio, blockPopup, blockImage);
    }

    public void reportFindMatchCount(int count) {
        puffinClient.reportFindMatchCount(count);
    }

    public void reportFindSelection(int selection) {
        puffinClient.reportFindSelection(selection);
    }

    public void onHardwareAcceleratedDraw() {
        puffinClient.onHardwareAcceleratedDraw();
    }

    public WebView getWebView() {
        return puffinClient.getWebView();
    }

    public void onDestroyed() {
        puffinClient.onDestroyed(this);
    }

    public Bitmap getDefaultVideoPoster() {
        if (defaultVideoPoster == null) {
            Options options = new Options();
            // Decoded once at full colour depth without density scaling, then cached.
            options.inPreferredConfig = Config.ARGB_8888;
            options.inScaled = false;
            defaultVideoPoster =
                    BitmapFactory.decodeResource(getContext().getResources(),
                            R.drawable.default_video_poster, options);

        }

        return defaultVideoPoster;
    }

    public View getVideoLoadingProgressView() {
        if (videoLoadingView == null) {
            // Inflated once with no parent and then reused.
            videoLoadingView = LayoutInflater.from(activity)
                    .inflate(R.layout.video_loading_progress, null);
        }

        return videoLoadingView;
    }
}
