/*
 * Callbacks through which browser UI pieces request actions from whatever implements them:
 * navigation, tabs, text editing, menus and full-screen video. The two gesture menus call six of
 * them; onCloseTab and onOpenNewTab are called with -1 as the id.
 */
package com.fenvoro.puffin;

public interface OnBrowserControlListener
{
    void onOpenSettingsActivity();
    void onOpenBookmarksActivity();

    void onCheckVideoThumbnail();
    void onLoadUrl(String url);
    void onNavigationBack();
    void onNavigationForward();
    void onReload();

    void onOpenNewTab(int windowId, String url);
    void onOpenTabSwitchView();
    void onCloseTabSwitchView();

    void onChangeActiveTab(int index);
    void onCloseTab(int id);

    void onToggleMousePad();
    void onStartMenuEditing();
    void onCancelMenuEditing();
    void onEnterText(String text);
    void onSelectAll();
    void onCopyFromPage();
    void onCutFromPage();
    void onPasteToPage();
    void onTextInputNext();
    void onTextInputPrev();

    void onOpenTabManagerView();
    void onCloseTabManagerView();

    void onClickVideoPreView();

    void onStartEditing();

	// HTML5 video
	void onEnterFullscreenMode();
	void onLeaveFullscreenMode();
	void onFullScreenHTML5Video(String url, int x, int y, int width);
}
