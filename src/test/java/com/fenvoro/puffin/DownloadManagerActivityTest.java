/*
 * Fills the download database with three rows of different ages and states, then opens the
 * download manager screen and inspects its expandable list adapter. Rows are grouped by day, so a
 * ten-day-old failure and today's two downloads make two groups. Clearing through the options menu
 * must drop the finished and failed rows while the in-progress one stays listed.
 */
package com.fenvoro.puffin;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import unnamed.DownloadDatabase;
import unnamed.DownloadInfo;
import unnamed.DownloadStatus;

/** The download manager lists downloads by day and clears the finished ones. */
@RunWith(RobolectricTestRunner.class)
public class DownloadManagerActivityTest {
    /**
     * The shared database instance, fetched after the browser has started.
     */
    private DownloadDatabase database;

    @Before
    public void startBrowser() {
        BrowserHost.start();
        database = DownloadDatabase.getInstance(RuntimeEnvironment.getApplication());
    }

    /**
     * Every row gets a total size of 2000 and a current size of 500, so an in-progress row shows
     * 500 / 2000 = 25%.
     */
    private long add(String name, long when, DownloadStatus status) {
        DownloadInfo info = new DownloadInfo();
        info.fileName = name;
        info.url = "http://files.example/" + name;
        long id = database.insert(info, 2000, when);
        database.updateCurrentSize(id, 500);
        database.setStatus(id, status);
        return id;
    }

    private static String childText(ExpandableListAdapter adapter, int group, int child, ExpandableListView list) {
        // Builds a child row with no view to reuse and reads its secondary text, where progress or
        // the failure message appears.
        TextView row = (TextView) adapter.getChildView(group, child, false, null, list).findViewById(android.R.id.text2);
        return row.getText().toString();
    }

    @Test
    public void downloadsAreGroupedByDayAndClearingKeepsTheRunningOne() {
        long now = System.currentTimeMillis();
        // Ten days back in milliseconds, far enough to land in its own day group.
        add("old.zip", now - 10L * 24 * 3600 * 1000, DownloadStatus.FAILED);
        add("done.zip", now - 1000, DownloadStatus.COMPLETE);
        add("running.zip", now, DownloadStatus.IN_PROGRESS);
        DownloadManagerActivity screen = Robolectric.buildActivity(DownloadManagerActivity.class).setup().get();
        ExpandableListView list = screen.findViewById(R.id.download_list);
        ExpandableListAdapter adapter = list.getExpandableListAdapter();

        assertEquals(2, adapter.getGroupCount());
        assertEquals(2, adapter.getChildrenCount(0));
        // The first row of today's group shows the running download's 25%.
        assertEquals("25%", childText(adapter, 0, 0, list));
        // The old failed download sits in the second group with the unsuccessful text.
        assertEquals(screen.getString(R.string.download_unsuccessful), childText(adapter, 1, 0, list));

        shadowOf(screen).clickMenuItem(R.id.clear_downloads);

        // After clearing, only today's group remains, holding just the running download.
        assertEquals(1, adapter.getGroupCount());
        assertEquals(1, adapter.getChildrenCount(0));
        assertEquals("25%", childText(adapter, 0, 0, list));
    }
}
