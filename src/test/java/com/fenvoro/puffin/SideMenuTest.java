/*
 * Drives the right menu through the menu key, icon clicks, drags in the icon grid and swipes over
 * the global gesture layout, then finds panels with PanelHost. Menu state is read from which panel
 * is visible under the menu body and from GlobalGestureLayout.getMenuView. A swipe from the right
 * edge opens the icon menu and a swipe from the left edge opens the tab switcher, while a swipe
 * that starts away from the edges opens nothing.
 */
package com.fenvoro.puffin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.fenvoro.app.TabSwitchView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The right slide-in menu, its icon actions and order, and the edge-swipe shortcuts. */
@RunWith(RobolectricTestRunner.class)
public class SideMenuTest extends PanelHost {
    private final GlobalGestureLayout layout = activity.findViewById(R.id.global_view);

    /**
     * A horizontal swipe at y 200 sent as down, a move to the midpoint, a move to the end, and up;
     * swipe(2, 150), for example, passes through x 76.
     */
    private void swipe(float fromX, float toX) {
        touch(layout, MotionEvent.ACTION_DOWN, fromX, 200);
        touch(layout, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, 200);
        touch(layout, MotionEvent.ACTION_MOVE, toX, 200);
        touch(layout, MotionEvent.ACTION_UP, toX, 200);
        BrowserHost.idle();
    }

    @Test
    public void menuKeyOpensTheIconGridWithPageActionsOffOnTheSpeedDial() {
        activity.onKeyUp(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MENU));
        BrowserHost.idle();
        // Find is disabled because only the speed dial is showing, with no page loaded.
        assertFalse(activity.findViewById(R.id.find_menu_id).isEnabled());

        activity.findViewById(R.id.settings_menu_id).performClick();
        BrowserHost.idle();
        panel(SettingsListView.class).findViewById(R.id.settings_title).performClick(); // back to the icons
        BrowserHost.idle();
        assertNotNull(panel(MenuIconView.class));
        // An up event on the menu background, outside the panel, closes the menu.
        touch(activity.findViewById(R.id.menu_background), MotionEvent.ACTION_UP, 5, 5);
        assertNull(GlobalGestureLayout.getMenuView(layout));
    }

    @Test
    public void draggedIconKeepsItsNewPlaceInTheNextMenu() {
        tapMenuIcon(R.id.edit_menu);
        View grid = activity.findViewById(R.id.menu_grid_view);
        View home = activity.findViewById(R.id.home_menu_id);
        View reload = activity.findViewById(R.id.reload_menu_id);
        // In edit mode, presses on home and drags it onto reload's place.
        touch(grid, MotionEvent.ACTION_DOWN, home.getLeft() + 5, home.getTop() + 5);
        touch(grid, MotionEvent.ACTION_MOVE, reload.getLeft() + 5, reload.getTop() + 5);
        touch(grid, MotionEvent.ACTION_UP, reload.getLeft() + 5, reload.getTop() + 5);
        activity.closeMenu();

        activity.openRightMenu();
        BrowserHost.idle();
        MenuIconGridView reopened = activity.findViewById(R.id.menu_grid_view);
        // After the drag, add tab stays first and home sits at position 2, and this order lasts
        // through closing and reopening the menu.
        assertEquals(R.id.add_tab_menu_id, reopened.getAdapter().getItemId(0));
        assertEquals(R.id.home_menu_id, reopened.getAdapter().getItemId(2));
    }

    @Test
    public void edgeSwipesOpenTheRightMenuAndTheTabSwitcherThatClosesOnATabTap() {
        // Starts 2 px from the right edge and moves 148 px to the left.
        swipe(layout.getWidth() - 2, layout.getWidth() - 150);
        assertNotNull(panel(MenuIconView.class));
        activity.closeMenu();

        // A swipe starting at x 150 is away from the edge, so no menu opens.
        swipe(150, 300);
        assertNull(GlobalGestureLayout.getMenuView(layout));
        // Starting 2 px from the left edge, the swipe opens the tab switcher.
        swipe(2, 150);
        assertNotNull(panel(TabSwitchView.class));
        ViewGroup rows = activity.findViewById(R.id.TabList);
        // Tapping the first tab row closes the switcher.
        tap(rows, rows.getChildAt(0));
        assertNull(GlobalGestureLayout.getMenuView(layout));
    }
}
