package unnamed;

import android.graphics.Bitmap;

import com.fenvoro.puffin.TabManager;

/**
 * Changes of the tab list as the main screen and its bars follow them. The tab manager reports
 * them as TabManager.OnTabChangedListener events; the defaults below hand each on to the method
 * of the same meaning, and each listener overrides the ones it shows.
 */
public interface TabChangeListener extends TabManager.OnTabChangedListener {
    default void onTabAdded(int tabIndex) {
    }

    default void onTabMoved(int fromIndex, int toIndex) {
    }

    default void onTabClosed(int tabIndex) {
    }

    default void onTabSelected(int tabIndex) {
    }

    default void onTabSwitched(int newIndex, int oldIndex) {
    }

    default void onCurrentTabChanged(int tabIndex, int count) {
    }

    default void onTabShown(int tabIndex) {
    }

    default void onTabHidden(int tabIndex) {
    }

    default void onTabTitleChanged(int tabIndex, String title) {
    }

    default void onTabIconChanged(int tabIndex, Bitmap icon) {
    }

    default void onTabFaviconChanged(int tabIndex, Bitmap icon) {
    }

    default void onTabLoadStarted(int tabIndex) {
    }

    default void onTabUrlChanged(int tabIndex) {
    }

    default void onTabDeselected(int tabIndex) {
    }

    default void onTabThumbnailChanged(int tabIndex, Bitmap thumbnail) {
    }

    default void onTabsReset() {
    }

    /** The index of the tab that opened this one, -1 for none. */
    default int getTabOpener(int tabIndex) {
        return -1;
    }

    @Override
    default void onNewTabOpened(int pos) {
        onTabAdded(pos);
    }

    @Override
    default void onTabBecomeInactive(int pos) {
        onTabHidden(pos);
    }

    @Override
    default void onTabBecomeActive(int pos) {
        onTabShown(pos);
        onTabSelected(pos);
        onCurrentTabChanged(pos, TabManager.get().getTabCount());
    }

    @Override
    default void onUpdateActive(int active, int inactive) {
        onTabSwitched(active, inactive);
        onCurrentTabChanged(active, TabManager.get().getTabCount());
    }

    @Override
    default void onUpdateTitle(int pos, String title) {
        onTabTitleChanged(pos, title);
    }

    @Override
    default void onUpdateIcon(int pos, Bitmap icon) {
        onTabIconChanged(pos, icon);
        onTabFaviconChanged(pos, icon);
    }

    /** nextActivePos is the tab that is current after the close. */
    @Override
    default void onTabClosed(int pos, int nextActivePos) {
    }
}
