/*
 * Side menu container that stacks panels in a FrameLayout body and sizes that body to one of two
 * widths. The constructor picks the widths from the device layout size, applies the saved colour
 * theme and fills the body from the MenuRequest: a right menu shows either the requested panel or
 * the icon grid, and a left menu shows a tab switcher shared by every instance. showPanel hides
 * the top child and pushes a new one, and popView removes the top child and reveals the one below,
 * closing the menu once none is left. Panels are created on first request and reused, and cleanup
 * releases what they hold.
 */
package com.fenvoro.puffin;

import android.content.Context;
import android.graphics.Color;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.fenvoro.app.TabSwitchView;
import com.fenvoro.lemon_java.BrowserClient;
import com.fenvoro.lemon_java.LemonUtilities;

import unnamed.BrowserControlListener;
import unnamed.MenuRequest;
import unnamed.MenuSide;
import unnamed.MenuSource;
import unnamed.MenuTouchListener;

public class MenuView extends RelativeLayout {
    /**
     * Static, so one tab switcher serves every MenuView; it is detached from the body in cleanup
     * but never recreated.
     */
    private static TabSwitchView tabSwitchView = null;

    /**
     * Static and overwritten by each constructor, so they hold the widths chosen by the last
     * MenuView built.
     */
    public static int normalMenuWidth;
    public static int largeMenuWidth;

    private BrowserControlListener browserController;
    private LayoutInflater inflater;

    private View background;
    private FrameLayout body;
    private MenuIconView menuIconView = null;
    private BookmarksListView bookmarksListView = null;
    private DownloadListView downloadListView = null;
    private ExtensionListView extensionListView = null;
    private HistoryListView historyListView = null;
    private SettingsListView settingsListView = null;
    private EditBookmarkView editBookmarkView = null;
    private SetHomePageView setHomePageView = null;

    public static BrowserControlListener getBrowserController(MenuView view) {
        return view.browserController;
    }

    public MenuView(Context context, BrowserControlListener browserController, MenuRequest req) {
        super(context);

        this.browserController = browserController;

        // Layout sizes 3 and 4 use the large dimension set; 0 to 2 and any other value use the
        // standard one.
        switch (LemonUtilities.getDeviceLayoutSize()) {
            case 3:
            case 4:
                normalMenuWidth = (int) context.getResources().getDimension(R.dimen.gesture_normal_menu_width_large);
                largeMenuWidth = (int) context.getResources().getDimension(R.dimen.gesture_large_menu_width_large);
                break;
            case 2:
            case 1:
            case 0:
            default:
                normalMenuWidth = (int) context.getResources().getDimension(R.dimen.gesture_normal_menu_width);
                largeMenuWidth = (int) context.getResources().getDimension(R.dimen.gesture_large_menu_width);
                break;
        }

        inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.menu_view, this);

        background = findViewById(R.id.menu_background);
        body = (FrameLayout) findViewById(R.id.menu_body);

        // The theme is a colour string from preferences, opaque black when unset, and it colours
        // only the body.
        setColor(Color.parseColor(PreferenceManager.getDefaultSharedPreferences(getContext()).getString("color_theme", "#FF000000")));

        background.setOnTouchListener(new MenuTouchListener(this));

        LayoutParams viewParams = (RelativeLayout.LayoutParams) body.getLayoutParams();
        if (req.side == MenuSide.RIGHT_MENU) {
            // A request naming a source opens that panel directly at the large width; UNDEFINED
            // shows the icon grid at the normal width.
            if (req.source != MenuSource.UNDEFINED) {
                this.showPanel(req);
                viewParams.width = largeMenuWidth;
            } else {
                menuIconView = new MenuIconView(getContext());
                menuIconView.setBrowserController(browserController);
                body.addView(menuIconView);
                viewParams.width = normalMenuWidth;
            }
            viewParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        } else {
            if (tabSwitchView == null) {
                tabSwitchView = new TabSwitchView(getContext());
                tabSwitchView.setOnBrowserControlListener(browserController);
                // Registered with TabManager only when first created, so later menus add no
                // duplicate listener.
                TabManager.get().addOnTabChangedListener(tabSwitchView);
            }
            // The selection is refreshed on every opening because the active tab may have changed
            // since the switcher was built.
            tabSwitchView.setSelectedPosition(TabManager.get().getActivePosition());
            viewParams.width = largeMenuWidth;
            viewParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            body.addView(tabSwitchView);
        }

        body.setLayoutParams(viewParams);
    }

    public void popView() {
        // getChildAt returns null past the last child, so an empty body skips the removal.
        View currentView = body.getChildAt(body.getChildCount() - 1);
        if (currentView != null) {
            body.removeView(currentView);
        }
        currentView = body.getChildAt(body.getChildCount() - 1);
        if (currentView != null) {
            currentView.setVisibility(View.VISIBLE);
            LayoutParams viewParams = (LayoutParams) body.getLayoutParams();
            // Only the icon grid narrows the body back to the normal width; other panels keep the
            // current width, though bookmarks and settings reload their contents first.
            if (currentView instanceof MenuIconView) {
                viewParams.width = normalMenuWidth;
            } else if (currentView instanceof BookmarksListView) {
                bookmarksListView.refreshList();
            } else if (currentView instanceof SettingsListView) {
                settingsListView.refreshAdapter();
            }
            body.setLayoutParams(viewParams);
        } else {
            // With nothing left to show, popping closes the whole menu.
            browserController.closeMenu();
        }
    }

    public void showPanel(MenuRequest req) {
        View nextView = null;
        int width = 0;
        // Sources with no case here, such as UNDEFINED, leave nextView null and change nothing.
        switch (req.source) {
            case BOOKMARK: {
                if (bookmarksListView == null) {
                    bookmarksListView = new BookmarksListView(getContext(), browserController);
                }
                nextView = bookmarksListView;
                width = largeMenuWidth;
                break;
            }
            case HISTORY: {
                if (historyListView == null) {
                    historyListView = new HistoryListView(getContext(), browserController);
                }
                nextView = historyListView;
                width = largeMenuWidth;
                break;
            }
            case DOWNLOAD: {
                if (downloadListView == null) {
                    downloadListView = new DownloadListView(getContext(), browserController);
                }
                nextView = downloadListView;
                width = largeMenuWidth;
                break;
            }
            case ADDON: {
                if (extensionListView == null) {
                    extensionListView = new ExtensionListView(getContext(), browserController);
                }
                nextView = extensionListView;
                width = largeMenuWidth;
                break;
            }
            case SETTINGS: {
                if (settingsListView == null) {
                    settingsListView = new SettingsListView(getContext(), browserController);
                }

                BrowserClient browserClient = BrowserClient.getInstance();
                // Registered with BrowserClient each time the panel is shown; cleanup unregisters
                // it.
                browserClient.registerSettingsView(settingsListView);

                nextView = settingsListView;
                width = largeMenuWidth;
                break;
            }
            case EDIT_BOOKMARK: {
                if (editBookmarkView == null) {
                    editBookmarkView = new EditBookmarkView(getContext(), browserController);
                }
                // EDIT_BOOKMARK and SET_HOMEPAGE requests must carry extras with the keys read
                // here; the reused view is refilled on every request.
                editBookmarkView.setExtra(req.extras.getString("title"),
                        req.extras.getString("url"),
                        req.extras.getInt("id"),
                        req.extras.getInt("isFolder"));
                nextView = editBookmarkView;
                width = largeMenuWidth;
                break;
            }
            case SET_HOMEPAGE: {
                if (setHomePageView == null) {
                    setHomePageView = new SetHomePageView(getContext(), browserController);
                }
                setHomePageView.setExtra(req.extras.getString("url"),
                        req.extras.getString("title"));
                nextView = setHomePageView;
                width = largeMenuWidth;
                break;
            }
        }

        if (nextView != null) {
            View currentView = body.getChildAt(body.getChildCount() - 1);
            if (currentView != null) {
                // The previous panel is hidden, not removed, so popView can show it again with its
                // state intact.
                currentView.setVisibility(View.GONE);
            }
            LayoutParams viewParams = (RelativeLayout.LayoutParams) body.getLayoutParams();
            viewParams.width = width;
            body.setLayoutParams(viewParams);
            body.addView(nextView);
            // History is requeried on each showing so visits since the panel was created appear.
            if (nextView == historyListView) {
                historyListView.refresh();
            }
        }
    }

    /**
     * Before the settings view is unregistered, settings are reloaded in BrowserClient and, when
     * the client is ready, synced to TabManager under its session id.
     */
    public void cleanup() {
        if (settingsListView != null) {
            BrowserClient client = BrowserClient.getInstance();
            if (client != null) {
                client.loadSettings();
                if (TabManager.get() != null && client.isReady()) {
                    TabManager.get().syncSettings(client.getSessionId());
                }
            }
            client.unregisterSettingsView(settingsListView);
        }
        if (bookmarksListView != null) {
            bookmarksListView.closeCursors();
        }
        if (downloadListView != null) {
            downloadListView.closeCursor();
        }
        if (downloadListView != null) {
            downloadListView.closeCursor();
        }
        // Removing the shared switcher from this body lets the next MenuView add it, since an
        // Android view can have only one parent at a time.
        if (tabSwitchView != null && tabSwitchView.getParent() != null) {
            body.removeView(tabSwitchView);
        }
    }

    public void setColor(int color) {
        body.setBackgroundColor(color);
    }
}
