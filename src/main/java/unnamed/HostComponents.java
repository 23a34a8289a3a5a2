/*
 * Adapts PuffinClient's callbacks to the main screen's own methods. Every default method forwards
 * to an abstract host method. On the way it unwraps a ComboPuffinView to its inner view, drops a
 * main-frame or page flag, or inverts or fills in an argument. Implementers supply only the
 * abstract methods. Overriding one of the defaults cuts off the host method it forwards to.
 */
package unnamed;

import android.graphics.Bitmap;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebView;

import com.fenvoro.lemon_java.ComboPuffinView;
import com.fenvoro.lemon_java.PuffinView;
import com.fenvoro.lemon_java.TextControl;

/**
 * The main screen as the host of the page views that BrowserClient and the tabs create. The main
 * screen names the page events its own way and knows a page by its content view (a PuffinView or
 * a web view); the defaults below hand each event that a page view reports through PuffinClient
 * on to the host's method of the same meaning.
 */
public interface HostComponents extends PuffinClient {
    /**
     * Reached from onPuffinViewReady when a page view reports that it is ready.
     */
    void addPuffinView(PuffinView view);

    /**
     * Reached from onPuffinViewShown.
     */
    void activatePuffinView(PuffinView view);

    /**
     * Reached from onPuffinViewHidden.
     */
    void onPuffinViewDetached(PuffinView view);

    void closePuffinView(PuffinView view);

    /**
     * Reached from onDestroyed; it gets the combo view itself, not its inner view.
     */
    void closeComboView(ComboPuffinView view);

    /**
     * Backs getWebView. Its result goes to PuffinClient unchanged, and nothing is cached between
     * calls.
     */
    WebView createWebViewTab();

    /**
     * This is a different overload from PuffinClient's onUrlChanged(ComboPuffinView, String); that
     * method's default forwards here with the combo view's inner view.
     */
    void onUrlChanged(View view, String url);

    void onTitleReceived(View view, String title);

    void onFaviconReceived(View view, Bitmap favicon);

    /**
     * No default is given here, so implementers of this interface supply it directly.
     */
    @Override
    void onIconUrlReceived(View view, String iconUrl);

    /**
     * Reached from onPageStarted with the combo view's inner view, so it is called when a page
     * starts.
     */
    void onPageCommitted(View view, String url);

    /**
     * The View overload; the ComboPuffinView default of the same name forwards here with the inner
     * view.
     */
    void onLoadingStateChanged(View view, boolean loading);

    /**
     * The View overload, fed by the ComboPuffinView default below with the inner view.
     */
    void onProgressChanged(View view, int progress);

    /**
     * Reached from onUnknownScheme with the page view and the address it could not handle.
     */
    void openExternalUrl(View view, String url);

    /**
     * These JavaScript dialog methods receive the PuffinClient versions with fromMainFrame
     * dropped, so the host cannot tell a subframe dialog from a main-frame one.
     */
    boolean onJsAlert(PuffinView view, String url, String message, JsResult result);

    boolean onJsConfirm(PuffinView view, String url, String message, JsResult result);

    boolean onJsPrompt(PuffinView view, String url, String message, String defaultValue,
            JsResult result);

    void openFileChooser(PuffinView view, boolean multiple, String acceptType);

    /**
     * Backs both download callbacks. For a saved link, userAgent, contentDisposition and mimeType
     * are null, contentLength is 0 and timestamp is the current time. For onDownloadRequest,
     * timestamp is the last-modified value.
     */
    void onDownloadStart(String url, String userAgent, String contentDisposition, String mimeType,
            long contentLength, long timestamp);

    int scrollToolBar(PuffinView view, int deltaY, int scrollY);

    boolean shouldScrollToolBar(PuffinView view, int deltaY);

    boolean isUrlEditing();

    /**
     * Backs both handleKeyEvent, which returns this result, and onKeyEvent, which discards it.
     */
    boolean dispatchKeyboardEvent(KeyEvent event);

    boolean isKeyboardVisible();

    void setFindMatchCount(int count);

    void setFindSelection(int selection);

    /**
     * Paired with onEnterFullScreen; unlockOrientation is paired with onExitFullScreen.
     */
    void lockLandscape();

    void unlockOrientation();

    /**
     * Reached from onHardwareAcceleratedDraw.
     */
    void showGpuAlert();

    void onUpgradeRequested();

    void showAddBookmark(String url, String title);

    void showSetHomePage(String title);

    void initUploader();

    @Override
    default void onTitleChanged(ComboPuffinView view, String title) {
        onTitleReceived(view.getView(), title);
    }

    @Override
    default void onUrlChanged(ComboPuffinView view, String url) {
        onUrlChanged(view.getView(), url);
    }

    @Override
    default void onFaviconChanged(ComboPuffinView view, Bitmap favicon) {
        onFaviconReceived(view.getView(), favicon);
    }

    @Override
    default void onLoadingStateChanged(ComboPuffinView view, boolean loading) {
        onLoadingStateChanged(view.getView(), loading);
    }

    @Override
    default void onProgressChanged(ComboPuffinView view, int progress) {
        onProgressChanged(view.getView(), progress);
    }

    @Override
    default void onPageStarted(ComboPuffinView view, String url) {
        onPageCommitted(view.getView(), url);
    }

    @Override
    default void onPuffinViewReady(PuffinView view) {
        addPuffinView(view);
    }

    @Override
    default void onPuffinViewShown(PuffinView view) {
        activatePuffinView(view);
    }

    @Override
    default void onPuffinViewHidden(PuffinView view) {
        onPuffinViewDetached(view);
    }

    @Override
    default void onDestroyed(ComboPuffinView view) {
        closeComboView(view);
    }

    /**
     * Every call reaches the host; nothing here remembers a previous web view.
     */
    @Override
    default WebView getWebView() {
        return createWebViewTab();
    }

    @Override
    default boolean onJsAlert(PuffinView view, String url, String message, JsResult result,
            boolean fromMainFrame) {
        return onJsAlert(view, url, message, result);
    }

    @Override
    default boolean onJsConfirm(PuffinView view, String url, String message, JsResult result,
            boolean fromMainFrame) {
        return onJsConfirm(view, url, message, result);
    }

    @Override
    default boolean onJsPrompt(PuffinView view, String url, String message, String defaultValue,
            JsResult result, boolean fromMainFrame) {
        return onJsPrompt(view, url, message, defaultValue, result);
    }

    @Override
    default void showFileChooser(PuffinView view, boolean isSingle, String acceptType,
            boolean fromPage) {
        // The flag is inverted, so isSingle true gives multiple false. fromPage is not passed on.
        openFileChooser(view, !isSingle, acceptType);
    }

    @Override
    default void onDownloadRequest(String url, String userAgent, String contentDisposition,
            String mimeType, long contentLength, long lastModified) {
        onDownloadStart(url, userAgent, contentDisposition, mimeType, contentLength, lastModified);
    }

    /** A link saved from a page: the file name is the one the host guesses from the url. */
    @Override
    default void onDownloadStart(String url, String filename) {
        // filename is not passed on. contentLength is 0 and the timestamp is taken at the moment
        // of the call.
        onDownloadStart(url, null, null, null, 0L, System.currentTimeMillis());
    }

    @Override
    default void onUnknownScheme(PuffinView view, String url) {
        openExternalUrl(view, url);
    }

    @Override
    default boolean isInputActive() {
        return isUrlEditing();
    }

    @Override
    default boolean handleKeyEvent(KeyEvent event) {
        return dispatchKeyboardEvent(event);
    }

    @Override
    default void onKeyEvent(KeyEvent event) {
        // Same dispatch as handleKeyEvent, but the boolean result is dropped.
        dispatchKeyboardEvent(event);
    }

    @Override
    default void reportFindMatchCount(int count) {
        setFindMatchCount(count);
    }

    @Override
    default void reportFindSelection(int selection) {
        setFindSelection(selection);
    }

    @Override
    default void onEnterFullScreen() {
        // Full screen maps only to an orientation change; the host gets no other full screen
        // signal from these defaults.
        lockLandscape();
    }

    @Override
    default void onExitFullScreen() {
        unlockOrientation();
    }

    @Override
    default void onHardwareAcceleratedDraw() {
        showGpuAlert();
    }
}
