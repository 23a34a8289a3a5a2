/*
 * Hosts the browser's slide-in menu as a stack of panels inside menuContent, the last child being
 * the one shown. The constructor sizes the content from screen-size dimensions, applies the stored
 * color theme, and picks the first panel from initMenuItem: for a right menu the icon grid, the
 * kids list or a panel opened through showMenu, and for any other position the tab switcher on the
 * left. showMenu pushes a cached panel and hides the one beneath, removeTopMenu pops it and
 * refreshes what is revealed or closes the menu once empty, and releaseViews flushes settings and
 * closes panel resources.
 */
package com.fenvoro.app;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.fenvoro.app.settings.SetDataSavingsView;
import com.fenvoro.lemon_java.BrowserClient;
import com.fenvoro.lemon_java.LemonUtilities;

import unnamed.MenuItemData;
import unnamed.MenuPosition;
import unnamed.MenuType;
import unnamed.MenuOverlayTouchListener;
import unnamed.BrowserControlListener;
import unnamed.AppHolder;
import unnamed.UrlBarListener;

public class MenuView extends RelativeLayout {

    private BrowserControlListener browserController;
    private LayoutInflater inflater;
    /**
     * Static, so every MenuView shares these widths and each construction overwrites them; the
     * grid uses mainMenuWidth, the kids list half of it by integer division (601 gives 300), and
     * other panels secondaryWidth.
     */
    public static int secondaryWidth;
    public static int mainMenuWidth;

    private View touchOverlay;
    private FrameLayout menuContent;

    /**
     * Panels are created lazily on first request and reused by later showMenu calls on this
     * instance; a field stays null until its type is asked for.
     */
    private TabSwitchView tabSwitchView = null;
    private MenuIconView iconView = null;
    private BookmarksListView bookmarksView = null;
    private DownloadListView downloadView = null;
    private ExtensionListView extensionView = null;
    private HistoryListView historyView = null;
    private SettingsListView settingsView = null;
    private EditBookmarkView editBookmarkView = null;
    private SetHomePageView setHomePageView = null;
    private MenuKidsIconView kidsIconView = null;
    private ImageView kidsMenuImage = null;
    private LinearLayout menuContainer = null;
    private ShareListView shareView = null;
    private SettingsListView viewSettingsView = null;
    private SettingsListView privacySettingsView = null;
    private SetDataSavingsView dataSavingsView = null;
    /**
     * Read only when the view settings panel is first built, so a later setShowDiscover does not
     * change a panel that already exists.
     */
    private boolean showDiscover;

    public MenuView(Context context, BrowserControlListener controller,
                    MenuItemData initMenuItem, int y) {
        super(context);

        browserController = controller;
        // Extra-large and large screens share the tablet dimensions; every other size class,
        // including undefined, uses the normal ones.
        switch (LemonUtilities.getDeviceLayoutSize()) {
            case Configuration.SCREENLAYOUT_SIZE_XLARGE:
            case Configuration.SCREENLAYOUT_SIZE_LARGE:
                mainMenuWidth = (int) context.getResources().getDimension(R.dimen.menu_main_menu_width_tablet);
                secondaryWidth = (int) context.getResources().getDimension(R.dimen.menu_secondary_width_tablet);
                break;
            default:
                mainMenuWidth = (int) context.getResources().getDimension(R.dimen.menu_main_menu_width_normal);
                secondaryWidth = (int) context.getResources().getDimension(R.dimen.menu_secondary_width_normal);
                break;
        };

        inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.menu_view, this);

        touchOverlay = findViewById(R.id.touch_overlay);
        menuContent = (FrameLayout) findViewById(R.id.menu_content);
        kidsMenuImage = (ImageView)findViewById(R.id.kids_image);
        menuContainer = (LinearLayout)findViewById(R.id.menu_container);

        // The color comes from the color_theme preference, opaque black when unset; a stored
        // string that Color.parseColor cannot read makes it throw IllegalArgumentException out of
        // the constructor.
        setColor(Color.parseColor(PreferenceManager
                .getDefaultSharedPreferences(getContext()).getString(
                        "color_theme", "#FF000000")));

        touchOverlay.setOnTouchListener(new MenuOverlayTouchListener(this));

        // Both layout params are edited in place and written back at the end of the constructor;
        // the casts rely on menuContainer sitting in a RelativeLayout and menuContent in a
        // LinearLayout.
        RelativeLayout.LayoutParams menuContainerParam = (LayoutParams) menuContainer.getLayoutParams();
        LinearLayout.LayoutParams menuContentParam = (LinearLayout.LayoutParams) menuContent.getLayoutParams();
        if (initMenuItem.position == MenuPosition.RIGHT_MENU) {
            if (initMenuItem.type == MenuType.UNDEFINED) {
                iconView = new MenuIconView(getContext());
                iconView.setBrowserController(browserController);
                menuContent.addView(iconView);
                menuContentParam.width = mainMenuWidth;
            } else if (initMenuItem.type == MenuType.MOBILE_UI) {
                // The kids image is moved down by the caller's y through its top margin and shown
                // next to a list at half the main width.
                LinearLayout.LayoutParams kidsImageParam = (LinearLayout.LayoutParams) kidsMenuImage.getLayoutParams();
                kidsImageParam.topMargin = y;
                kidsMenuImage.setLayoutParams(kidsImageParam);
                kidsIconView = new MenuKidsIconView(getContext());
                kidsIconView.setBrowserController(browserController);
                menuContent.addView(kidsIconView);
                menuContentParam.width = mainMenuWidth/2;
                kidsMenuImage.setVisibility(View.VISIBLE);
            } else {
                // Any other right-menu type opens that panel directly through showMenu, which
                // already sets secondaryWidth on the same params object.
                showMenu(initMenuItem);
                menuContentParam.width = secondaryWidth;
            }
            menuContainerParam.addRule(ALIGN_PARENT_RIGHT);
            // Right menus anchor to the parent's right edge and animate the whole container in,
            // whereas the left tab switcher animates only menuContent.
            menuContainer.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.menu_slide_in_right));
        } else {
            tabSwitchView = new TabSwitchView(getContext());
            tabSwitchView.setOnBrowserControlListener(browserController);
            // The tab switcher becomes the URL bar listener and starts with the current tab
            // selected.
            AppHolder.setUrlBarListener((UrlBarListener) tabSwitchView);
            tabSwitchView.setSelectedPosition(AppHolder.getInstance().getCurrentTabIndex());

            menuContentParam.width = secondaryWidth;
            menuContainerParam.addRule(ALIGN_PARENT_LEFT);
            menuContent.addView(tabSwitchView);
            menuContent.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.menu_slide_in_left));
        }
        menuContainer.setLayoutParams(menuContainerParam);
        menuContent.setLayoutParams(menuContentParam);



    }

    /**
     * Pops the top panel and shows the one now on top, restoring its width: the icon grid gets
     * mainMenuWidth and fresh icon states, the kids list half of it, bookmarks are reloaded and a
     * settings list refreshed, while other panels keep the current width. Popping the last panel
     * closes the menu. Trace: with grid, bookmarks and edit-bookmark stacked, one call reveals
     * reloaded bookmarks, a second the grid at full width, a third closes the menu.
     */
    public void removeTopMenu() {
        View bottomView;
        View topView;
        topView = menuContent.getChildAt(menuContent.getChildCount()-1);
        if (topView != null) {
            if (topView instanceof SetDataSavingsView) {
                // Leaving the data-savings panel reloads settings from the browser client before
                // the panel is removed.
                BrowserClient.getInstance().loadSettings();
            }
            menuContent.removeView(topView);
        }
        bottomView = menuContent.getChildAt(menuContent.getChildCount()-1);
            if (bottomView != null) {
                bottomView.setVisibility(View.VISIBLE);
                LinearLayout.LayoutParams menuContentParam = (LinearLayout.LayoutParams) menuContent.getLayoutParams();
                if (bottomView instanceof MenuIconView) {
                    menuContentParam.width = mainMenuWidth;
                    // The iconView and bookmarksView fields are the same objects as the stacked
                    // panels, since only the constructor adds the grid and showMenu adds only the
                    // cached bookmarks instance.
                    iconView.refreshIconStates();
                } else if (bottomView instanceof MenuKidsIconView) {
                    menuContentParam.width = mainMenuWidth/2;
                } else if ((bottomView instanceof BookmarksListView)) {
                    bookmarksView.loadBookmarks();
                } else if (bottomView instanceof SettingsListView) {
                    ((SettingsListView) bottomView).refreshSettings();
                }
                menuContent.setLayoutParams(menuContentParam);
            } else {
                browserController.closeMenu();
            }
        }

    /**
     * Picks or builds the panel for item.type and pushes it at secondaryWidth; types with no case,
     * such as UNDEFINED, push nothing. A panel already in the stack is not added again, so asking
     * for bookmarks while they are stacked only resets them. Edit-bookmark and set-homepage read
     * their fields from item.extras on every request.
     */
    public void showMenu(MenuItemData item) {
        int menuWidth = secondaryWidth;
        View menuView = null;
        switch (item.type) {
            case BOOKMARK:
                if (bookmarksView == null) {
                    bookmarksView = new BookmarksListView(getContext(), browserController);
                } else {
                    bookmarksView.reset();
                }
                menuView = bookmarksView;

                break;
            case DOWNLOAD:
                if (downloadView == null) {
                    downloadView = new DownloadListView(getContext(), browserController);
                }
                menuView = downloadView;

                break;
            case ADDON:
                if (extensionView == null) {
                    extensionView = new ExtensionListView(getContext(), browserController);
                }
                menuView = extensionView;
                break;
            case SETTINGS:
                if (settingsView == null) {
                    settingsView = new SettingsListView(getContext(), -1,
                            browserController);
                }
                menuView = settingsView;

                break;
            case HISTORY:
                if (historyView == null) {
                    historyView = new HistoryListView(getContext(),
                            browserController);
                }
                menuView = historyView;
                break;
            case EDIT_BOOKMARK:
                if (editBookmarkView == null) {
                    editBookmarkView = new EditBookmarkView(getContext(),
                            browserController);
                }
                editBookmarkView.setExtra(
                        item.extras.getString("title"),
                        item.extras.getString("url"),
                        item.extras.getInt("id"), item.extras
                                .getInt("isFolder"), item.extras
                                .getInt("parentId"));
                menuView = editBookmarkView;
                break;
            case SET_HOMEPAGE:
                if (setHomePageView == null) {
                    setHomePageView = new SetHomePageView(getContext(),
                            browserController);
                }
                setHomePageView.setExtra(
                        item.extras.getString("url"),
                        item.extras.getString("title"));
                menuView = setHomePageView;
                break;
            case SHARE:
                if (shareView == null) {
                    shareView = new ShareListView(getContext(), browserController);
                }
                menuView = shareView;
                break;
            case VIEW:
                if (viewSettingsView == null) {
                    viewSettingsView = new SettingsListView(getContext(), R.menu.view_menu, browserController);
                    if(!showDiscover) {
                        viewSettingsView.setItemVisible("show_discover", false);
                    }
                }
                menuView = viewSettingsView;
                break;
            case PRIVACY:
                if (privacySettingsView == null) {
                    privacySettingsView = new SettingsListView(getContext(), R.menu.privacy_menu, browserController);
                }
                menuView = privacySettingsView;
                break;
            case SET_DATA_SAVINGS:
                if (dataSavingsView == null) {
                    dataSavingsView = new SetDataSavingsView(getContext());
                    dataSavingsView.setBrowserController(browserController);
                }
                menuView = dataSavingsView;
                break;
        }

        // The previous top panel is set GONE rather than removed, so removeTopMenu can show it
        // again; history is loaded only after its panel is attached.
        if (menuView != null && menuView.getParent() == null) {
            View topView = menuContent.getChildAt(menuContent.getChildCount()-1);
            if (topView != null) {
                topView.setVisibility(View.GONE);
            }
            LinearLayout.LayoutParams menuContentParam = (LinearLayout.LayoutParams) menuContent.getLayoutParams();
            menuContentParam.width = menuWidth;
            menuContent.setLayoutParams(menuContentParam);
            menuContent.addView(menuView);
            if (menuView == historyView) {
                historyView.loadHistory();
            }
        }
    }

    /**
     * For each settings-type panel that was ever built, reloads settings in the browser client
     * and, when the client is ready, copies its session id into AppHolder. It then closes
     * bookmark, download and edit-bookmark resources, cancels the tab switcher's pending tasks and
     * detaches it, and relayouts the icon grid; panels never created are skipped.
     */
    public void releaseViews() {
        if (settingsView != null) {
            BrowserClient client = BrowserClient.getInstance();
            if (client != null) {
                client.loadSettings();
                if (AppHolder.getInstance() != null && client.isReady()) {
                    AppHolder.getInstance().setSessionId(client.getSessionId());
                }
            }
        }

        if (viewSettingsView != null) {
            BrowserClient client = BrowserClient.getInstance();
            if (client != null) {
                client.loadSettings();
                if (AppHolder.getInstance() != null && client.isReady()) {
                    AppHolder.getInstance().setSessionId(client.getSessionId());
                }
            }
        }

        if (privacySettingsView != null) {
            BrowserClient client = BrowserClient.getInstance();
            if (client != null) {
                client.loadSettings();
                if (AppHolder.getInstance() != null && client.isReady()) {
                    AppHolder.getInstance().setSessionId(client.getSessionId());
                }
            }
        }

        if (bookmarksView != null)
            bookmarksView.closeCursor();
        if (downloadView != null) {
            downloadView.close();
        }
        if (downloadView != null) {
            downloadView.close();
        }
        if (tabSwitchView != null) {
            tabSwitchView.cancelPendingTasks();
            menuContent.removeView(tabSwitchView);
        }
        if (editBookmarkView != null) {
            editBookmarkView.closeCursor();
        }
        if (iconView != null) {
            iconView.refreshGrid();
        }
    }

    public void setColor(int color) {
        menuContent.setBackgroundColor(color);
    }

    public int getMenuChildCount() {
        return menuContent.getChildCount();
    }

    /**
     * Index 0 is the bottom of the panel stack and the last index the visible top; an index at or
     * past the count returns null.
     */
    public View getMenuChildAt(int index) {
        if (index >= menuContent.getChildCount()) return null;
        return menuContent.getChildAt(index);
    }
    public void setShowDiscover(boolean showDiscover) {
        this.showDiscover = showDiscover;
    }

    public void refreshIcons() {
        if (iconView != null) {
            iconView.refresh();
        }
    }
}
