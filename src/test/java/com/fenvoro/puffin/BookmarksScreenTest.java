package com.fenvoro.puffin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TabHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowListView;
import org.robolectric.shadows.ShadowTabHost;

/** C5: the bookmarks and history screens (tabs of CombinedTabActivity) and their result. */
@RunWith(RobolectricTestRunner.class)
public class BookmarksScreenTest {
    private static ShadowListView list(BookmarksActivity screen) {
        ShadowListView list = shadowOf((ListView) screen.findViewById(R.id.bookmark_list));
        list.populateItems();
        return list;
    }

    private static Intent tab(CombinedTabActivity tabs, String tag) {
        ShadowTabHost host = shadowOf(tabs.getTabHost());
        return shadowOf(host.getSpecByTag(tag)).getContentAsIntent();
    }

    @Test
    public void addBookmarkIntentSavesItAndPickingItOpensItInTheBrowser() {
        LemonActivity main = BrowserHost.start();
        Intent add = new Intent("com.fenvoro.puffin.action.ADD_BOOKMARK")
                .putExtra("title", "Tea").putExtra("url", "http://tea.example/");
        CombinedTabActivity tabs = Robolectric.buildActivity(CombinedTabActivity.class, add).setup().get();
        BookmarksActivity screen = Robolectric.buildActivity(BookmarksActivity.class, tab(tabs, "Bookmark")).setup().get();

        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        BrowserHost.idle();
        list(screen).clickFirstItemContainingText("http://tea.example/");
        Intent picked = shadowOf(screen).getResultIntent();
        main.onActivityResult(0, Activity.RESULT_OK, picked);

        assertEquals("http://tea.example/", picked.getAction());
        TabManager tabManager = TabManager.get();
        assertEquals("http://tea.example/", tabManager.getUrl(tabManager.getActivePosition()));
    }

    @Test
    public void historyPickIsWhatTheTabScreenReturns() {
        BrowserHost.start();
        BookmarksController.updateVisitedHistory("http://seen.example/", "Seen", null, true);
        Intent open = new Intent().putExtra("title", "Start").putExtra("url", "about:speeddial");
        CombinedTabActivity tabs = Robolectric.buildActivity(CombinedTabActivity.class, open).setup().get();
        HistoryActivity history = Robolectric.buildActivity(HistoryActivity.class, tab(tabs, "History")).setup().get();
        ListView rows = (ListView) shadowOf(history).getContentView();
        shadowOf(rows).populateItems();

        rows.performItemClick(null, 0, 0);
        tabs.setResultFromChild(shadowOf(history).getResultCode(), shadowOf(history).getResultIntent());
        tabs.finish();

        assertEquals(Activity.RESULT_OK, shadowOf(tabs).getResultCode());
        assertEquals("http://seen.example/", shadowOf(tabs).getResultIntent().getAction());
    }

    @Test
    public void headerRowGivesTheExportToolAtTopAndLeadsUpInAFolder() {
        BrowserHost.start();
        BookmarksController.editFolder("Box", 0, -1);
        BookmarksActivity screen = Robolectric.buildActivity(BookmarksActivity.class).setup().get();

        list(screen).clickFirstItemContainingText("Box");
        ListView rows = screen.findViewById(R.id.bookmark_list);
        assertEquals(1, rows.getAdapter().getCount());
        rows.performItemClick(null, 0, -1);
        rows.performItemClick(null, 0, -1);

        assertEquals(screen.getString(R.string.bookmark_export_url), shadowOf(screen).getResultIntent().getAction());
    }
}
