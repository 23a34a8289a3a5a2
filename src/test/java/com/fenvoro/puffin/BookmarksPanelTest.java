package com.fenvoro.puffin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import com.fenvoro.app.StartPage;
import com.fenvoro.lemon_java.BrowserClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/** F8, F9: the bookmarks panel adds, files, opens and deletes bookmarks; the engine imports them. */
@RunWith(RobolectricTestRunner.class)
public class BookmarksPanelTest extends PanelHost {

    private static String rows(int folder) {
        Cursor c = BookmarksController.queryBookmarks(null, 0, folder);
        StringBuilder sb = new StringBuilder();
        while (c.moveToNext()) {
            sb.append(c.getString(BookmarksDatabaseHelper.COLUMN_TITLE_INDEX)).append(c.getInt(6) == 1 ? "/" : "").append(';');
        }
        c.close();
        return sb.toString();
    }

    private ListView bookmarkList() {
        return panel(BookmarksListView.class).findViewById(R.id.bookmark_list);
    }

    private EditBookmarkView editPanel() {
        return panel(EditBookmarkView.class);
    }

    @Test
    public void addBookmarkIconSavesTheCurrentPage() {
        visit("http://site.example/a", "Page A");
        tapMenuIcon(R.id.add_bookmark_menu_id);

        assertEquals("http://site.example/a", ((EditText) editPanel().findViewById(R.id.address)).getText().toString());
        editPanel().findViewById(R.id.edit_done).performClick();
        BrowserHost.idle();

        assertEquals("Device bookmarks/;Page A;Example;", rows(0));
        assertTrue(panel(MenuIconView.class) != null);
    }

    @Test
    public void bookmarkFiledInANewFolderOpensFromThatFolder() {
        tapMenuIcon(R.id.bookmarks_menu_id);
        panel(BookmarksListView.class).findViewById(R.id.new_folder_button).performClick();
        ((EditText) editPanel().findViewById(R.id.title)).setText("Work");
        editPanel().findViewById(R.id.edit_done).performClick();
        BrowserHost.idle();

        visit("http://site.example/doc", "Doc");
        activity.addBookmark();
        BrowserHost.idle();
        ((Spinner) editPanel().findViewById(R.id.folder_selector)).setSelection(1); // root, then Work
        editPanel().findViewById(R.id.edit_done).performClick();
        BrowserHost.idle();
        visit("http://site.example/other", "Other");

        ListView list = bookmarkList();
        list.performItemClick(list.getChildAt(1), 1, 0); // Work
        BrowserHost.idle();
        list.performItemClick(list.getChildAt(0), 0, 0); // Doc
        assertEquals("http://site.example/doc", TabManager.get().getUrl(TabManager.get().getActivePosition()));
    }

    @Test
    public void deleteModeRemovesCheckedRowsButNeverTheDeviceFolder() {
        tapMenuIcon(R.id.bookmarks_menu_id);
        BookmarksListView panel = panel(BookmarksListView.class);
        panel.findViewById(R.id.delete_button).performClick();
        BrowserHost.idle();
        ListView list = bookmarkList();
        list.performItemClick(list.getChildAt(0), 0, 0);
        list.performItemClick(list.getChildAt(1), 1, 0);
        panel.findViewById(R.id.delete_button).performClick();

        assertEquals("Device bookmarks/;", rows(0));
    }

    @Test
    public void engineImportReplacesBookmarksAndAddsSpeedDialEntries() {
        String xml = "<folder title=\"Bookmarks\"><folder title=\"F\"><entry title=\"X\" url=\"http://x.example/\" speeddial=\"1\"/>"
                + "</folder><entry title=\"Y\" url=\"http://y.example/\"/></folder>";
        ReflectionHelpers.callInstanceMethod(BrowserClient.getInstance(), "onBookmarkImportNativeCallback", ClassParameter.from(String.class, xml));

        assertEquals("Device bookmarks/;F/;Y;", rows(0));
        assertEquals("http://x.example/", activity.getSharedPreferences("speed_dial_fav", 0).getString("speed_dial_fav_url0", null));
        String exported = activity.exportBookmarks();
        ReflectionHelpers.callInstanceMethod(BrowserClient.getInstance(), "onBookmarkImportNativeCallback", ClassParameter.from(String.class, exported));
        Cursor folder = BookmarksController.queryFolders();
        folder.moveToPosition(1);
        assertEquals("X;", rows(folder.getInt(0)));
        folder.close();
    }
}
