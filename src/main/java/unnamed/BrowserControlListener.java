/*
 * Each method is a single command with no result, so callers fire it and move on. The bookmark
 * panels, for instance, open a row with loadUrl followed by closeMenu.
 */
package unnamed;

/**
 * The browser's commands, as the main screen carries them out for its bars, menus and panels.
 */
public interface BrowserControlListener {
    void loadUrl(String url);

    void reload();

    void goBack();

    void goForward();

    void goHome();

    void pageUp();

    void pageDown();

    void scrollToTop();

    void scrollToBottom();

    void zoomIn();

    void zoomOut();

    void openTab(int tabIndex, String url, int openerIndex);

    void switchToTab(int tabIndex);

    void closeTab(int tabIndex);

    void openTabSwitcher();

    void addBookmark();

    void editHomePage();

    void sharePage();

    void showFindInPage();

    void openHelp();

    void sendFeedback();

    void showSendLoveDialog();

    void showDiagnostics();

    void restartConnection();

    void showUpgrade();

    void runExtension(String action);

    void exit();

    void togglePuffinMenu();

    void openRightMenu();

    /**
     * As the bookmark panels use it, it steps the menu back to the panel below.
     */
    void refreshMenu();

    /**
     * The request names a side and a source and carries extras; the bookmark list fills title,
     * url, id and isFolder for its edit panel.
     */
    void navigateMenu(MenuRequest request);

    void closeMenu();

    void dismissPanels();

    void showToolBar();

    void chooseWallpaper();

    void onPreferenceChanged(String key);

    void showDefaultKeyboard();

    void showKeyboardPanel();

    void hideKeyboardPanel();

    void resetKeyboardText();

    void inputText(String text);

    void commitText(String text);

    void copySelection();

    void pasteText();

    void toggleMouseMode();

    void toggleGamePad();

    void toggleTheaterMode();

    void showUrlEdit();
}
