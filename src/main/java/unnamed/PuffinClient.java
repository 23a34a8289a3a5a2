/*
 * The callbacks between a page view and its host are default methods, so a host overrides only the
 * ones it needs. Queries returning int give 0, queries returning an object give null, boolean
 * queries give false, and events do nothing. The interface keeps no state and requires no order of
 * calls.
 */
package unnamed;

import android.graphics.Bitmap;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebView;

import com.fenvoro.lemon_java.ComboPuffinView;
import com.fenvoro.lemon_java.NavigationHistoryInfo;
import com.fenvoro.lemon_java.PuffinView;
import com.fenvoro.lemon_java.TextControl;

/**
 * What a ComboPuffinView reports to the one who hosts it, and asks of it. Every event does nothing
 * and every question answers "no" until a host overrides it.
 */
public interface PuffinClient {
    /**
     * Both toolbar heights default to 0, so a host with a toolbar has to override both, or callers
     * get 0 for each.
     */
    default int getToolBarHeight() {
        return 0;
    }

    default int getToolBarVisibleHeight() {
        return 0;
    }

    /**
     * False by default, which matches the zero heights above.
     */
    default boolean isToolBarShown() {
        return false;
    }

    /**
     * The identity queries from here through getPuffinBundles answer null by default. Callers must
     * allow for null, including a null array rather than an empty one from getPuffinBundles.
     */
    default String getSessionId() {
        return null;
    }

    default String fetchPuffinId() {
        return null;
    }

    default String getClientLabel() {
        return null;
    }

    default int getPlatformLevel() {
        return 0;
    }

    default String getPuffinBundleVersion() {
        return null;
    }

    default String[] getPuffinBundles() {
        return null;
    }

    /**
     * Null when the host offers no WebView.
     */
    default WebView getWebView() {
        return null;
    }

    /**
     * Both lookups answer null by default, meaning no view is found or opened for the URL, so
     * callers must check for null before using the result.
     */
    default ComboPuffinView getViewForUrl(String url) {
        return null;
    }

    default ComboPuffinView openNewWindow(String url) {
        return null;
    }

    /**
     * The page-state events from here on are dropped unless overridden. A host that tracks title,
     * URL, icon or progress has to override each event it needs.
     */
    default void onFocusChange(ComboPuffinView view, boolean focused) {
    }

    default void onTitleChanged(ComboPuffinView view, String title) {
    }

    default void onUrlChanged(ComboPuffinView view, String url) {
    }

    default void onFaviconChanged(ComboPuffinView view, Bitmap favicon) {
    }

    /** view is the page's content view. */
    default void onIconUrlReceived(View view, String iconUrl) {
    }

    default void onLoadingStateChanged(ComboPuffinView view, boolean loading) {
    }

    default void onProgressChanged(ComboPuffinView view, int progress) {
    }

    default void onPageStarted(ComboPuffinView view, String url) {
    }

    default void onPageLoaded(ComboPuffinView view, String url) {
    }

    default void onStatusMessage(ComboPuffinView view, String msg) {
    }

    /**
     * The events from here through onNavigationHistoryChanged take the inner PuffinView, not the
     * ComboPuffinView.
     */
    default void onUrlLoaded(PuffinView view, String url) {
    }

    default void onPuffinViewCreated(PuffinView view) {
    }

    default void onPuffinViewReady(PuffinView view) {
    }

    default void onPuffinViewCloseRequested(PuffinView view) {
    }

    default void onPuffinViewShown(PuffinView view) {
    }

    default void onPuffinViewHidden(PuffinView view) {
    }

    default void onNewWindow(PuffinView view) {
    }

    default void onNavigationHistoryChanged(PuffinView view, NavigationHistoryInfo info) {
    }

    /**
     * The three script dialog defaults answer false and never touch result, so the host shows no
     * dialog and gives the script no answer.
     */
    default boolean onJsAlert(PuffinView view, String url, String message, JsResult result,
            boolean fromMainFrame) {
        return false;
    }

    default boolean onJsConfirm(PuffinView view, String url, String message, JsResult result,
            boolean fromMainFrame) {
        return false;
    }

    default boolean onJsPrompt(PuffinView view, String url, String message, String defaultValue,
            JsResult result, boolean fromMainFrame) {
        return false;
    }

    /**
     * The default ignores realm, firstTime and mainFrame, so it asks the user for no credentials.
     */
    default void onHttpAuthRequest(PuffinView view, boolean firstTime, String realm,
            boolean mainFrame) {
    }

    default void onPermissionChanged(PuffinView view, boolean granted) {
    }

    default void onFeedbackStateChanged(PuffinView view, boolean canProvideFeedback,
            String javascriptUrl, boolean jsEnabled) {
    }

    default void onPageTitleReceived(PuffinView view, String title) {
    }

    default void onPopupVisibilityChanged(PuffinView view, boolean isShown) {
    }

    default void setAllViewsInvisible(PuffinView view, boolean invisibleAllViews) {
    }

    default void onTextControlStateChanged(TextControl control, int state) {
    }

    /**
     * There are two download hooks, a start with URL and file name and a request with the full
     * header details, and both are ignored by default.
     */
    default void onDownloadStart(String url, String filename) {
    }

    default void onDownloadRequest(String url, String userAgent, String contentDisposition,
            String mimeType, long contentLength, long lastModified) {
    }

    default void setPendingCount(int pageCount) {
    }

    /**
     * The key queries default to false, so no key is claimed by the host.
     */
    default boolean handleKeyEvent(KeyEvent event) {
        return false;
    }

    default boolean isKeyHandled(int keyCode) {
        return false;
    }

    default boolean handleKeyDown(int keyCode) {
        return false;
    }

    /**
     * handleKeyUp returns nothing and so cannot claim a key. Only handleKeyDown reports whether a
     * press was taken.
     */
    default void handleKeyUp(int keyCode) {
    }

    default boolean onUnhandledKeyEvent(KeyEvent event) {
        return false;
    }

    default void onMouseEvent(int x) {
    }

    default void onPageError() {
    }

    default void onPageCrash() {
    }

    /**
     * The default does not read state, so any value is accepted and dropped.
     */
    default void onStateChanged(int state) {
    }

    default void onEnterFullScreen() {
    }

    default void onExitFullScreen() {
    }

    default void onToggleFullScreen() {
    }

    /**
     * onDestroyed reports a view that is gone, while closePuffinView asks the host to close one.
     * Both do nothing by default.
     */
    default void onDestroyed(ComboPuffinView view) {
    }

    default void closePuffinView(ComboPuffinView view) {
    }

    default void showSoftKeyboard() {
    }

    default void hideSoftKeyboard() {
    }

    default void openUrl(String url, String extra) {
    }

    default void openUrlInBackground(String url) {
    }

    /**
     * All six tracking values are dropped by default.
     */
    default void trackEvent(String monitor, String category, String action, String label,
            long value, long timeStamp) {
    }

    /**
     * False means no popup counts as shown.
     */
    default boolean isPopupShown() {
        return false;
    }

    default void animateToolBar(int duration) {
    }

    default void setToolBarOpacity(int opacityPercentage) {
    }

    default void refreshToolBar() {
    }

    default void showMenu() {
    }

    default void hideMenu() {
    }

    default void showFindBar() {
    }

    default void hideFindBar() {
    }

    default void expandToolbar(int bottom) {
    }

    default void hideToolbar() {
    }

    /**
     * The toolbar is never reported as locked unless this is overridden.
     */
    default boolean isToolbarLocked() {
        return false;
    }

    /**
     * With no override, the pending mark passed here is not kept anywhere.
     */
    default void setInputPending(PuffinView view, boolean pending) {
    }

    /**
     * Both questions answer false by default, so no input counts as active and no focus is
     * requested.
     */
    default boolean isInputActive() {
        return false;
    }

    default boolean shouldRequestFocus() {
        return false;
    }

    default void onKeyEvent(KeyEvent event) {
    }

    default void onMouseClicked() {
    }

    default void showKeyboard(TextControl control, int inputType) {
    }

    default void hideKeyboard() {
    }

    default void showFileChooser(PuffinView view, boolean isSingle, String acceptType,
            boolean fromPage) {
    }

    default void askSaveLogin(PuffinView view, boolean update) {
    }

    default void onUnknownScheme(PuffinView view, String url) {
    }

    default void onEnterTheaterMode() {
    }

    default void onExitTheaterMode() {
    }

    /**
     * Eight page settings arrive in one call. The default stores none of them, so a host that
     * needs any of them must override this method.
     */
    default void setDialogInfo(boolean zooming, boolean doubleTap, boolean findingForm,
            boolean theaterModeSupported, float portraitVideoAspectRatio,
            float landscapeVideoAspectRatio, boolean blockPopup, boolean blockImage) {
    }

    default void reportFindMatchCount(int count) {
    }

    default void reportFindSelection(int selection) {
    }

    default void onHardwareAcceleratedDraw() {
    }
}
