/*
 * Records page visits through PanelHost and checks how the history panel lists them by day, opens
 * them and clears them. Visits share the bookmarks table, which is why one test backdates a row
 * with SQL and another checks that clearing history leaves the bookmarks in place. Row positions
 * passed to performItemClick count day headers as well as pages. The last test fills the history
 * past its limit and checks how many rows remain after trimming.
 */
package com.fenvoro.puffin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.widget.ExpandableListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Visited pages are recorded, listed by day in the history panel, opened and cleared there. */
@RunWith(RobolectricTestRunner.class)
public class HistoryPanelTest extends PanelHost {
    private ExpandableListView openHistory() {
        tapMenuIcon(R.id.history_menu_id);
        return panel(HistoryListView.class).findViewById(R.id.history_list);
    }

    @Test
    public void visitedPageIsListedAndOpensFromThePanel() {
        visit("http://site.example/a", "Page A");
        visit("http://site.example/b", "Page B");
        // The blank page is visited but not listed, so today's group holds two pages.
        visit("about:blank", "");

        ExpandableListView list = openHistory();
        assertEquals(2, list.getExpandableListAdapter().getChildrenCount(0));
        list.performItemClick(list.getChildAt(2), 2, 0); // rows: today, page B, page A

        assertEquals("http://site.example/a", activeUrl());
        assertNull(panel(HistoryListView.class));
    }

    @Test
    public void olderVisitFormsItsOwnDayAndOpensItsOwnPage() {
        visit("http://old.example/", "Old");
        // Moves the visit three days back through the bookmarks table's date column, so it falls
        // into an older day group.
        new BookmarksDatabaseHelper(activity).getWritableDatabase().execSQL("UPDATE bookmarks SET date = ? WHERE url = ?",
                new Object[] {System.currentTimeMillis() - 3 * 86400000L, "http://old.example/"});
        visit("http://new.example/", "New");

        ExpandableListView list = openHistory();
        assertEquals(2, list.getExpandableListAdapter().getGroupCount());
        // Expanding the older day's group loads its rows; idling lets them appear before the
        // click.
        list.expandGroup(1);
        BrowserHost.idle();
        // Clicking an old entry must open that old page in the active tab.
        list.performItemClick(list.getChildAt(3), 3, 0); // rows: today, new, older day, old
        assertEquals("http://old.example/", activeUrl());
    }

    @Test
    public void clearButtonEmptiesHistoryButKeepsBookmarks() {
        visit("http://site.example/a", "Page A");
        ExpandableListView list = openHistory();
        // The clear button asks for confirmation first, and the positive button below confirms it.
        panel(HistoryListView.class).findViewById(R.id.history_clear).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        BrowserHost.idle();

        assertEquals(0, list.getExpandableListAdapter().getGroupCount());
        Cursor bookmarks = BookmarksController.queryBookmarks(null, 0, 0);
        assertEquals(2, bookmarks.getCount()); // the device folder and the default bookmark
        bookmarks.close();
    }

    @Test
    public void historyDropsItsFiveOldestRowsAtTwoHundredFifty() {
        for (int i = 0; i < 250; i++) {
            // Fills the history directly through the controller, without going through the screen.
            BookmarksController.updateVisitedHistory("http://site" + i + ".example/", "Site", null, true);
        }
        visit("http://site.example/a", "Page A");

        Cursor history = BookmarksController.queryHistory();
        // The 250 inserted rows plus one visit, less the five oldest trimmed, leave 246.
        assertEquals(246, history.getCount());
        history.close();
    }
}
