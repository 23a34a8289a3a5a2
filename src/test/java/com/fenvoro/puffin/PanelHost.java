package com.fenvoro.puffin;

import android.view.View;
import android.view.ViewGroup;

import com.fenvoro.lemon_java.BrowserClient;
import com.fenvoro.lemon_java.PuffinView;

import org.junit.After;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

import unnamed.ActivityLifecycle;
import unnamed.DownloadDatabase;
import unnamed.LifecycleState;

/**
 * Base of the side-menu panel tests: each test starts the browser as in a new process
 * (Robolectric keeps statics from test to test) and leaves the shared lifecycle state as a new
 * process finds it. Helpers for a page visit and taps into the menu.
 */
abstract class PanelHost {
    protected final LemonActivity activity = start();

    @After
    public void endProcess() {
        ActivityLifecycle.setState(LifecycleState.Init);
    }

    private static LemonActivity start() {
        ActivityLifecycle.setState(LifecycleState.Init);
        ReflectionHelpers.setStaticField(BrowserClient.class, "mBrowserClientInstance", null);
        ReflectionHelpers.setStaticField(DownloadDatabase.class, "instance", null);
        ReflectionHelpers.setStaticField(MenuView.class, "tabSwitchView", null);
        // History and top sites are written by AsyncTasks; run them at once.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        return BrowserHost.start();
    }

    /** The engine commits a navigation of the active tab to url and reports its title. */
    static PuffinView visit(String url, String title) {
        PuffinView page = (PuffinView) TabManager.get().getActiveView().getView();
        page.onNewNavigationNativeCallback(url);
        page.onBrowserPageDidSetUrlNativeCallback(url, 0);
        page.onBrowserPageDidSetTitleNativeCallback(title);
        BrowserHost.idle();
        return page;
    }

    /** Opens the right menu as the URL bar's menu button does and taps one of its icons. */
    void tapMenuIcon(int itemId) {
        activity.openRightMenu();
        BrowserHost.idle();
        activity.findViewById(itemId).performClick();
        BrowserHost.idle();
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
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                T found = find(group.getChildAt(i), kind);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
