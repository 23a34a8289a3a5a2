/*
 * A callback interface through which a browser page reports lifecycle changes, title, URL,
 * favicon, loading and geometry updates, popup menus, soft-input requests, dialog needs and child
 * frames to whoever implements it.
 */
package com.fenvoro.lemon_java;

public interface BrowserPageView {
    void onBrowserPageDidCreate();
    void onBrowserPageDidActivate();
    void onBrowserPageDidClosePopupMenu();
    void onBrowserPageDidHideSoftInput();
    void onBrowserPageDidSetTitle(String title);
    /**
     * The URL arrives together with an int security level.
     */
    void onBrowserPageDidSetUrl(String url, int securityLevel);
    void onBrowserPageDidSetFaviconUrl(String faviconUrl);
    /**
     * Carries page title and URL along with two size pairs: width/height and
     * videoWidth/videoHeight.
     */
    void onBrowserPageDidSetExternalVideoInfo(String videoUrl, String posterUrl, String pageTitle, String pageUrl, int width, int height, int videoWidth, int videoHeight, String decoderType);
    void onBrowserPageDidSetHighlightInfo(int top, int left, int width, int height, String surroundingContent, String serializedHighlight, String highlightedContent);
    /**
     * Popup-menu entries arrive as three separate arrays rather than objects, plus one int for the
     * selected entry.
     */
    void onBrowserPageDidShowPopupMenu(String[] options, boolean[] enabled, int[] type, int selected);
    /**
     * The cursor is given as a start/end pair along with a maximum input length.
     */
    void onBrowserPageDidShowSoftInput(int type, int maxLength, int cursorStart, int cursorEnd);
    void onBrowserPageDidChangeLoadingState(boolean loading);
    void onBrowserPageDidChangeRect(int top, int left, int width, int height);
    void onBrowserPageUpdateProgress(int progress);
    void onBrowserPageWillClose();
    void onBrowserPageWillDeactivate();
    void onBrowserPageNeedShowAlertDialog(String message);
    void onBrowserPageNeedShowConfirmDialog(String message);
    void onBrowserPageNeedShowPromptDialog(String message, String defaultValue);
    /**
     * This is the only callback here that hands over another view object; onChildFrameDeleted
     * takes no argument.
     */
    void onChildFrameViewCreated(BrowserFrameView childFrameView);
    void onChildFrameDeleted();
}
