package com.fenvoro.puffin;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.fenvoro.lemon_java.PuffinView;

import org.robolectric.shadows.ShadowPausedAsyncTask;


/**
 * Base of the side-menu panel tests: each test starts the browser (BrowserHost) and leaves the
 * shared lifecycle state as a new process finds it. Helpers for engine callbacks, page visits, taps and the open panel.
 */
abstract class PanelHost {
    protected final LemonActivity activity = BrowserHost.start();


    /** Calls a callback the engine (or the system) makes on target, and lets what it posts run. */
    static Object engine(Object target, String callback, Object... args) {
        Object result = Engine.call(target, callback, args);
        BrowserHost.idle();
        return result;
    }

    /** The engine commits a navigation of the active tab to url and reports its title. */
    static PuffinView visit(String url, String title) {
        PuffinView page = Engine.page();
        page.onNewNavigationNativeCallback(url);
        page.onBrowserPageDidSetUrlNativeCallback(url, 0);
        page.onBrowserPageDidSetTitleNativeCallback(title);
        BrowserHost.idle();
        return page;
    }

    static String activeUrl() {
        return TabManager.get().getUrl(TabManager.get().getActivePosition());
    }

    static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    /** A finger tap on the child of a grid that handles touches itself. */
    static void tap(ViewGroup grid, View child) {
        float x = child.getLeft() + child.getWidth() / 2f - grid.getScrollX();
        float y = child.getTop() + child.getHeight() / 2f - grid.getScrollY();
        touch(grid, MotionEvent.ACTION_DOWN, x, y);
        touch(grid, MotionEvent.ACTION_UP, x, y);
        BrowserHost.idle();
    }

    /** A finger tap on the screen at the middle of view: the view drawn on top there gets it. */
    static void tapOnScreen(View view) {
        BrowserHost.idle();
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float x = at[0] + view.getWidth() / 2f, y = at[1] + view.getHeight() / 2f;
        touch(view.getRootView(), MotionEvent.ACTION_DOWN, x, y);
        touch(view.getRootView(), MotionEvent.ACTION_UP, x, y);
        BrowserHost.idle();
    }

    /** Opens the right menu as the URL bar's menu button does and taps one of its icons. */
    void tapMenuIcon(int itemId) {
        activity.openRightMenu();
        BrowserHost.idle();
        activity.findViewById(itemId).performClick();
        BrowserHost.idle();
    }

    /** Taps the row of a preference in the settings panel; a row with its own listener takes the tap. */
    ListView tapSetting(String key) {
        if (panel(SettingsListView.class) == null) {
            tapMenuIcon(R.id.settings_menu_id);
        }
        ListView list = panel(SettingsListView.class).findViewById(R.id.settings_list);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (key.equals(((SettingsItemView) row).getKey()) && !(row.hasOnClickListeners() && row.performClick())) {
                list.performItemClick(row, i, i);
            }
        }
        BrowserHost.idle();
        return list;
    }

    /** The visible panel of the given kind in the open menu, or null. */
    <T extends View> T panel(Class<T> kind) {
        View body = activity.findViewById(R.id.menu_body);
        return body == null ? null : find(body, kind);
    }

    private static <T extends View> T find(View view, Class<T> kind) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (kind.isInstance(view)) {
            return kind.cast(view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), kind);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
