/*
 * Opens CombinedTabActivity with an intent carrying a title and an address, reads the content
 * intent of one tab from its TabHost, and builds that tab's screen on its own from that intent.
 * Results are carried back by hand. The first test passes the bookmark screen's result to the main
 * screen's onActivityResult, and the last passes the history screen's result through
 * setResultFromChild. Stored bookmarks and folders are checked through BookmarksController
 * queries.
 */
package com.fenvoro.puffin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

/** The bookmarks and history tabs of CombinedTabActivity and the page they hand back. */
@RunWith(RobolectricTestRunner.class)
public class BookmarksScreenTest {
    private static <T extends Activity> T openTab(CombinedTabActivity tabs, String tag, Class<T> screen) {
        // The tab's own content intent gives the child screen the same extras the tab host hands
        // it.
        Intent intent = shadowOf(shadowOf(tabs.getTabHost()).getSpecByTag(tag)).getContentAsIntent();
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    @Test
    public void addBookmarkIntentSavesItAndPickingItOpensItInTheBrowser() {
        LemonActivity main = BrowserHost.start();
        // With the add-bookmark action the bookmark screen opens its add dialog at once, and that
        // dialog is confirmed just below.
        Intent add = new Intent("com.fenvoro.puffin.action.ADD_BOOKMARK")
                .putExtra("title", "Tea").putExtra("url", "http://tea.example/");
        CombinedTabActivity tabs = Robolectric.buildActivity(CombinedTabActivity.class, add).setup().get();
        BookmarksActivity screen = openTab(tabs, "Bookmark", BookmarksActivity.class);

        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs the posted save before the screen's rows are used.
        BrowserHost.idle();
        shadowOf((View) screen.findViewById(R.id.add_bookmark_view)).checkedPerformClick(); // the screen's own "add this page" row
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // Picks the saved bookmark by its address shown in the list.
        shadowOf((ListView) screen.findViewById(R.id.bookmark_list)).clickFirstItemContainingText("http://tea.example/");
        // Request code 0 with the screen's own result intent stands in for the result route into
        // the main screen.
        main.onActivityResult(0, Activity.RESULT_OK, shadowOf(screen).getResultIntent());

        TabManager tabManager = TabManager.get();
        // The active tab shows the picked address.
        assertEquals("http://tea.example/", tabManager.getUrl(tabManager.getActivePosition()));
    }

    @Test
    public void folderMadeOnTheScreenCanHoldTheNextBookmark() {
        BrowserHost.start();
        // Creates Home before the screen opens, so the folder spinner starts with the root and
        // Home.
        BookmarksController.editFolder("Home", 0, -1);
        Intent open = new Intent().putExtra("title", "Tea").putExtra("url", "http://tea.example/");
        CombinedTabActivity tabs = Robolectric.buildActivity(CombinedTabActivity.class, open).setup().get();
        BookmarksActivity screen = openTab(tabs, "Bookmark", BookmarksActivity.class);
        View addRow = screen.findViewById(R.id.add_bookmark_view);
        shadowOf(addRow).checkedPerformClick();
        AlertDialog bookmarkDialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((Spinner) bookmarkDialog.findViewById(R.id.folder_selector)).setSelection(1); // root, Home
        // The dialog is dismissed without saving but kept, so the test can show that the same
        // dialog reopens with a fresh folder list.
        bookmarkDialog.dismiss();

        // A RoboMenuItem with the new-folder id calls the menu handler directly.
        screen.onOptionsItemSelected(new RoboMenuItem(R.id.new_folder));
        AlertDialog folderDialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) folderDialog.findViewById(R.id.folder_name)).setText("Work");
        folderDialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs the folder's posted save before the add dialog is reopened.
        BrowserHost.idle();
        shadowOf(addRow).checkedPerformClick(); // the same dialog again
        ((Spinner) bookmarkDialog.findViewById(R.id.folder_selector)).setSelection(2); // root, Home, Work
        // Position 2 exists only if the reopened dialog's folder list now includes Work.
        bookmarkDialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        BrowserHost.idle();

        Cursor folders = BookmarksController.queryFolders();
        // Position 2 follows the spinner's order: root, Home, Work.
        folders.moveToPosition(2);
        Cursor work = BookmarksController.queryBookmarks(null, 0, folders.getInt(0));
        assertTrue(work.moveToFirst());
        assertEquals("http://tea.example/", work.getString(BookmarksDatabaseHelper.COLUMN_URL_INDEX));
        work.close();
        folders.close();
    }

    @Test
    public void historyPickIsWhatTheTabScreenReturns() {
        BrowserHost.start();
        // Adds one visited entry, which becomes the history list's only row.
        BookmarksController.updateVisitedHistory("http://seen.example/", "Seen", null, true);
        Intent open = new Intent().putExtra("title", "Start").putExtra("url", "about:speeddial");
        CombinedTabActivity tabs = Robolectric.buildActivity(CombinedTabActivity.class, open).setup().get();
        HistoryActivity history = openTab(tabs, "History", HistoryActivity.class);
        ListView rows = (ListView) shadowOf(history).getContentView();
        // Lays out the list's rows so the click at position 0 has an item to hit.
        shadowOf(rows).populateItems();

        rows.performItemClick(null, 0, 0);
        // Copies the history screen's result into the tab screen, and finishing then makes it the
        // tab screen's result.
        tabs.setResultFromChild(shadowOf(history).getResultCode(), shadowOf(history).getResultIntent());
        tabs.finish();

        assertEquals(Activity.RESULT_OK, shadowOf(tabs).getResultCode());
        // The picked address comes back as the result intent's action, not as its data.
        assertEquals("http://seen.example/", shadowOf(tabs).getResultIntent().getAction());
    }
}
