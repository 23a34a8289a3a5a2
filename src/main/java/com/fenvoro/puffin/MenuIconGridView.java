/*
 * Two-column grid of menu icons whose items come from one of two menu resources, chosen by
 * LemonUtilities.isScootle(). refreshItemEnabled sets each item's enabled state from the active
 * tab in TabManager, and handleMenuSelection turns a click on an enabled item into a call on the
 * BrowserControlListener, which must be set with setBrowserController before any click. A drag
 * runs through onDragStart, onDragMove and onDrop in that order: the start adds a floating copy of
 * the item as a separate window, each move repositions it and previews the new order in the
 * adapter, and the drop commits the order and removes the window.
 */
package com.fenvoro.puffin;

import android.content.Context;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;

import com.fenvoro.lemon_java.ComboPuffinView;
import com.fenvoro.lemon_java.LemonUtilities;

import unnamed.BrowserControlListener;
import unnamed.MenuIconAdapter;
import unnamed.MenuRequest;
import unnamed.MenuSide;
import unnamed.MenuSource;

public class MenuIconGridView extends DraggableGridView {
    private BrowserControlListener browserController;
    private MenuIconAdapter adapter;
    private LayoutInflater inflater;
    private WindowManager windowManager;
    private WindowManager.LayoutParams dragParams;
    /**
     * Window-level copy of the dragged icon; it exists only between onDragStart and onDrop.
     */
    private MenuIcon floatingIcon;

    /**
     * Both positions are -1 whenever no drag is in progress.
     */
    private int dragFromPosition = -1;
    private int dragToPosition = -1;

    public static LayoutInflater getInflater(MenuIconGridView view) {
        return view.inflater;
    }

    public MenuIconGridView(Context context, AttributeSet attrs) {
        super(context, attrs);

        setClickable(true);
        setNumColumns(2);

        inflater = LayoutInflater.from(context);

        // The adapter is built once here, so the menu resource cannot change for the life of the
        // view.
        if (LemonUtilities.isScootle()) {
            adapter = new MenuIconAdapter(this, R.menu.scootle);
        } else {
            adapter = new MenuIconAdapter(this, R.menu.icon_menu);
        }

        this.setAdapter(adapter);
    }

    public void setBrowserController(BrowserControlListener listener) {
        browserController = listener;
    }

    public static void updateItemEnabled(MenuIconGridView view, MenuIcon item) {
        view.refreshItemEnabled(item);
    }

    private void refreshItemEnabled(MenuIcon item) {
        switch (item.getId()) {
            case R.id.reload_menu_id:
            case R.id.add_bookmark_menu_id:
            case R.id.find_menu_id:
            case R.id.mouse_menu_id:
            case R.id.gamepad_menu_id:
            case R.id.keyboard_menu_id:
                // Page actions are disabled while the active tab shows the speed-dial page; the
                // test is a substring match, so any URL containing about:speeddial counts.
                item.setEnabled(!TabManager.get().getUrl(TabManager.get().getActivePosition()).contains("about:speeddial"));
                break;
            case R.id.forward_menu_id:
                ComboPuffinView comboPuffinView = TabManager.get().getActiveView();
                // A missing active view disables the item instead of failing; otherwise it follows
                // canGoForward.
                item.setEnabled(comboPuffinView != null && comboPuffinView.canGoForward());
                break;
            case R.id.theater_menu_id:
                comboPuffinView = TabManager.get().getActiveView();
                item.setEnabled(comboPuffinView != null && comboPuffinView.canScrollPage());
                break;
            default:
                // Any other id, including ones with no case in handleMenuSelection, is always
                // enabled.
                item.setEnabled(true);
                break;
        }
    }

    public static void onMenuItemClick(MenuIconGridView view, MenuIcon item) {
        view.handleMenuSelection(item);
    }

    private void handleMenuSelection(MenuIcon item) {
        // Clicks on disabled items do nothing.
        if (!item.isEnabled()) {
            return;
        }

        // Actions on the page close the menu afterwards; bookmarks, downloads, add-ons, history
        // and settings send a RIGHT_MENU MenuRequest and leave it open, and add bookmark, upgrade
        // and exit do not call closeMenu here. An id with no case is ignored.
        switch (item.getId()) {
            case R.id.home_menu_id: {
                browserController.goHome();
                browserController.closeMenu();
                break;
            }
            case R.id.reload_menu_id: {
                browserController.reload();
                browserController.closeMenu();
                break;
            }
            case R.id.forward_menu_id: {
                browserController.goForward();
                browserController.closeMenu();
                break;
            }
            case R.id.add_bookmark_menu_id: {
                browserController.addBookmark();
                break;
            }
            case R.id.bookmarks_menu_id: {
                MenuRequest req = new MenuRequest(MenuSide.RIGHT_MENU, MenuSource.BOOKMARK);
                browserController.navigateMenu(req);
                break;
            }
            case R.id.downloads_menu_id: {
                MenuRequest req = new MenuRequest(MenuSide.RIGHT_MENU, MenuSource.DOWNLOAD);
                browserController.navigateMenu(req);
                break;
            }
            case R.id.addons_menu_id: {
                MenuRequest req = new MenuRequest(MenuSide.RIGHT_MENU, MenuSource.ADDON);
                browserController.navigateMenu(req);
                break;
            }
            case R.id.find_menu_id: {
                browserController.showFindInPage();
                browserController.closeMenu();
                break;
            }
            case R.id.history_menu_id: {
                MenuRequest req = new MenuRequest(MenuSide.RIGHT_MENU, MenuSource.HISTORY);
                browserController.navigateMenu(req);
                break;
            }
            case R.id.share_menu_id: {
                browserController.sharePage();
                browserController.closeMenu();
                break;
            }
            case R.id.upgrade_menu_id: {
                browserController.showUpgrade();
                break;
            }
            case R.id.settings_menu_id: {
                MenuRequest req = new MenuRequest(MenuSide.RIGHT_MENU, MenuSource.SETTINGS);
                browserController.navigateMenu(req);
                break;
            }
            case R.id.help_menu_id: {
                browserController.openHelp();
                browserController.closeMenu();
                break;
            }
            case R.id.mouse_menu_id: {
                browserController.toggleMouseMode();
                browserController.closeMenu();
                break;
            }
            case R.id.theater_menu_id: {
                browserController.toggleTheaterMode();
                browserController.closeMenu();
                break;
            }
            case R.id.gamepad_menu_id: {
                browserController.toggleGamePad();
                browserController.closeMenu();
                break;
            }
            case R.id.keyboard_menu_id: {
                browserController.showDefaultKeyboard();
                browserController.closeMenu();
                break;
            }
            case R.id.send_love_menu_id: {
                browserController.showSendLoveDialog();
                browserController.closeMenu();
                break;
            }
            case R.id.send_feedback_menu_id: {
                browserController.sendFeedback();
                browserController.closeMenu();
                break;
            }
            case R.id.network_diagnostics_menu_id: {
                browserController.showDiagnostics();
                browserController.closeMenu();
                break;
            }
            case R.id.reconnect_menu_id: {
                browserController.restartConnection();
                browserController.closeMenu();
                break;
            }
            case R.id.exit_menu_id: {
                browserController.exit();
                break;
            }
            case R.id.add_tab_menu_id: {
                browserController.openTab(-1, null, -1);
                browserController.closeMenu();
                break;
            }
        }
    }

    @Override
    public void enableDrag() {
        super.enableDrag();
        // The adapter is told to redraw its items whenever the drag mode changes.
        adapter.notifyDataSetChanged();
    }

    @Override
    public void disableDrag() {
        super.disableDrag();
        adapter.notifyDataSetChanged();
    }

    public static int getDragFromPosition(MenuIconGridView view) {
        return view.dragFromPosition;
    }

    public static int getDragToPosition(MenuIconGridView view) {
        return view.dragToPosition;
    }

    @Override
    public void onDragStart(View view, int i, int offsetX, int offsetY) {
        // From and to start equal, meaning nothing has moved yet.
        dragFromPosition = i;
        dragToPosition = i;

        Rect listBounds = new Rect();
        // The offsets are added to the grid's global visible bounds, so they are treated as
        // relative to the grid.
        this.getGlobalVisibleRect(listBounds, null);

        MenuIcon draggedView = (MenuIcon) view;

        this.dragParams = new WindowManager.LayoutParams();
        this.dragParams.gravity = Gravity.TOP | Gravity.LEFT;
        this.dragParams.width = draggedView.getWidth();
        this.dragParams.height = draggedView.getHeight();
        Log.e("lemon_java", "onStartDrag x=" + offsetX + " y=" + offsetY + " listBounds.left=" + listBounds.left + " listBounds.top=" + listBounds.top
                + " draggedView.getWidth()=" + draggedView.getWidth() + " draggedView.getHeight()=" + draggedView.getHeight());
        // The copy sits up and to the left of the touch: for a grid at left 100, offsetX 50 and an
        // item 80 wide, x = 100 + 50 - 64 = 86, and y puts the touch at the item's bottom edge.
        this.dragParams.x = listBounds.left + offsetX - (int) (0.8 * draggedView.getWidth());
        this.dragParams.y = listBounds.top + offsetY - draggedView.getHeight();
        // Not focusable and not touchable, so the floating window takes no input and touches keep
        // reaching the grid underneath; FLAG_LAYOUT_IN_SCREEN places the window within the whole
        // screen.
        this.dragParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
                | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
        this.dragParams.format = PixelFormat.TRANSLUCENT;
        // With no window animation the copy appears and disappears at once.
        this.dragParams.windowAnimations = 0;

        // floating copy of the dragged item shown above the grid
        floatingIcon = new MenuIcon(getContext());
        floatingIcon.setImageDrawable(draggedView.getImage());
        floatingIcon.setText(draggedView.getText());
        floatingIcon.setDraggable(true);

        windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        // windowManager is kept in a field because onDragMove and onDrop reuse it with the same
        // floatingIcon.
        windowManager.addView(floatingIcon, dragParams);

        adapter.notifyDataSetChanged();
    }

    @Override
    public void onDragMove(int fromPosition, int to, int offsetX, int offsetY) {
        dragFromPosition = fromPosition;
        dragToPosition = to;

        // The adapter shows the previewed order while dragging; only onDrop commits it.
        adapter.previewMove(fromPosition, to);
        adapter.notifyDataSetChanged();

        Rect listBounds = new Rect();
        this.getGlobalVisibleRect(listBounds, null);
        Log.e("lemon_java", "onDragMove x=" + offsetX + " y=" + offsetY + " listBounds.left=" + listBounds.left + " listBounds.top=" + listBounds.top
                + " draggedView.getWidth()=" + floatingIcon.getWidth() + " draggedView.getHeight()=" + floatingIcon.getHeight());
        // Same offset rule as in onDragStart, using the width and height stored in dragParams
        // there rather than the floating icon's own measured size.
        this.dragParams.x = listBounds.left + offsetX - (int) (0.8 * this.dragParams.width);
        this.dragParams.y = listBounds.top + offsetY - this.dragParams.height;
        windowManager.updateViewLayout(floatingIcon, this.dragParams);
    }

    /**
     * Commits the new order and removes the floating copy. It relies on an earlier onDragStart,
     * which created floatingIcon and windowManager.
     */
    @Override
    public void onDrop(int fromPosition, int to) {
        Log.e("lemon_java", "onDrop");

        adapter.commitMove(fromPosition, to);
        windowManager.removeView(floatingIcon);
        // Cleared so the next drag creates a fresh copy.
        floatingIcon = null;

        // Back to -1 to mark that no drag is in progress.
        dragFromPosition = -1;
        dragToPosition = -1;

        adapter.notifyDataSetChanged();
    }
}
