/*
 * Works the main screen's bookmarks panel with helpers from PanelHost, and checks the stored
 * bookmark tree through BookmarksController queries. rows flattens one folder into "title;"
 * entries with a "/" before the ";" for folders, so a single string compares a folder's whole
 * contents in stored order. save submits the edit form and idles the looper, so each write lands
 * before the next query or tap. The last two tests feed XML to the engine's bookmark import
 * callback, and one of them also round-trips the export.
 */
package com.fenvoro.puffin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Context;
import android.database.Cursor;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import com.fenvoro.lemon_java.BrowserClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The bookmarks panel adds, files, opens and deletes bookmarks; the engine imports them. */
@RunWith(RobolectricTestRunner.class)
public class BookmarksPanelTest extends PanelHost {
    /** The titles in a folder, folders marked with "/". */
    private static String rows(int folder) {
        Cursor c = BookmarksController.queryBookmarks(null, 0, folder);
        StringBuilder titles = new StringBuilder();
        while (c.moveToNext()) {
            // Column 6 equal to 1 marks a folder: a folder titled Work gives "Work/;" and a
            // bookmark titled Doc gives "Doc;".
            titles.append(c.getString(BookmarksDatabaseHelper.COLUMN_TITLE_INDEX)).append(c.getInt(6) == 1 ? "/;" : ";");
        }
        c.close();
        return titles.toString();
    }

    private void save(String title) {
        EditBookmarkView form = panel(EditBookmarkView.class);
        // A null title keeps whatever the form already holds, such as the visited page's title.
        if (title != null) {
            ((EditText) form.findViewById(R.id.title)).setText(title);
        }
        form.findViewById(R.id.edit_done).performClick();
        // Lets the save's posted work run before the caller queries or taps again.
        BrowserHost.idle();
    }

    @Test
    public void addBookmarkIconSavesTheCurrentPage() {
        visit("http://site.example/a", "Page A");
        tapMenuIcon(R.id.add_bookmark_menu_id);

        assertEquals("http://site.example/a", ((EditText) panel(EditBookmarkView.class).findViewById(R.id.address)).getText().toString());
        save(null);
        // The saved page sits between the device folder and the Example bookmark that every test
        // in this class starts with.
        assertEquals("Device bookmarks/;Page A;Example;", rows(0));
        // After saving, the panel shown is the menu icons again.
        assertNotNull(panel(MenuIconView.class));
    }

    @Test
    public void bookmarkFiledInANewFolderOpensFromThatFolder() {
        tapMenuIcon(R.id.bookmarks_menu_id);
        // The new-folder button opens the same edit form, which save("Work") then submits.
        panel(BookmarksListView.class).findViewById(R.id.new_folder_button).performClick();
        save("Work");
        visit("http://site.example/doc", "Doc");
        // Opens the edit form for the current page, Doc.
        activity.addBookmark();
        ((Spinner) panel(EditBookmarkView.class).findViewById(R.id.folder_selector)).setSelection(1); // root, Work
        save(null);
        // Leaving Doc first means the later assertion can only pass if opening the bookmark loads
        // Doc again.
        visit("http://site.example/other", "Other");

        ListView list = panel(BookmarksListView.class).findViewById(R.id.bookmark_list);
        list.performItemClick(list.getChildAt(1), 1, 0); // Work
        // Lets the list reload with Work's contents before its first row is tapped.
        BrowserHost.idle();
        list.performItemClick(list.getChildAt(0), 0, 0); // Doc
        assertEquals("http://site.example/doc", activeUrl());
    }

    @Test
    public void deleteModeRemovesCheckedRowsButNeverTheDeviceFolder() {
        tapMenuIcon(R.id.bookmarks_menu_id);
        BookmarksListView panel = panel(BookmarksListView.class);
        // The first press enters delete mode, the two taps check rows 0 and 1 (the device folder
        // and Example), and the second press deletes.
        panel.findViewById(R.id.delete_button).performClick();
        ListView list = panel.findViewById(R.id.bookmark_list);
        list.performItemClick(list.getChildAt(0), 0, 0);
        list.performItemClick(list.getChildAt(1), 1, 0);
        panel.findViewById(R.id.delete_button).performClick();

        // Only the device folder is left, although it was checked.
        assertEquals("Device bookmarks/;", rows(0));
    }

    @Test
    public void engineImportReplacesBookmarksAndAddsSpeedDialEntries() {
        // F holds X, marked for speed dial, and Y sits at the top level.
        engine(BrowserClient.getInstance(), "onBookmarkImportNativeCallback", "<folder title=\"Bookmarks\"><folder title=\"F\">"
                + "<entry title=\"X\" url=\"http://x.example/\" speeddial=\"1\"/></folder><entry title=\"Y\" url=\"http://y.example/\"/></folder>");

        // Example is gone, so an import replaces the tree rather than merging into it.
        assertEquals("Device bookmarks/;F/;Y;", rows(0));
        // X becomes the first speed-dial entry, stored under the key ending in 0.
        assertEquals("http://x.example/", activity.getSharedPreferences("speed_dial_fav", Context.MODE_PRIVATE).getString("speed_dial_fav_url0", null));
        // What the export hands the engine imports back to the same tree.
        Object xml = engine(BrowserClient.getInstance(), "onBookmarkExportNativeCallback");
        engine(BrowserClient.getInstance(), "onBookmarkImportNativeCallback", xml);
        Cursor folders = BookmarksController.queryFolders();
        // Position 0 is the root, so position 1 is F, the first folder under it.
        folders.moveToPosition(1);
        assertEquals("X;", rows(folders.getInt(0)));
        folders.close();
    }

    @Test
    public void engineImportThatCannotBeReadKeepsTheBookmarks() {
        Object imported = engine(BrowserClient.getInstance(), "onBookmarkImportNativeCallback",
                "<folder title=\"Bookmarks\"><entry title=\"Y\" url=\"http://y.example/\"/><entry title=\"Z</folder>");

        // The callback reports false, and the assertion after it shows the earlier tree, Example
        // included, untouched.
        assertEquals(false, imported);
        assertEquals("Device bookmarks/;Example;", rows(0));
    }
}
