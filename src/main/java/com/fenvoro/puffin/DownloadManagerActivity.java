/*
 * Shows the download history as an expandable list grouped by the date buckets of DateSorter. One
 * cursor from DownloadDatabase is scanned by countBuckets to fill bucketCounts and
 * nonEmptyBucketCount. findBucket and addBucketOffset then translate a list group and child into a
 * bucket index and an absolute cursor row. Static accessors expose the private fields to other
 * classes, and the listener, runnable and adapter helpers are each constructed with the activity.
 * Clearing downloads goes through refresh, which replaces the cursor, recounts and notifies every
 * registered DataSetObserver.
 */
package com.fenvoro.puffin;

import android.app.Activity;
import android.database.Cursor;
import android.database.DataSetObserver;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.webkit.DateSorter;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.PopupMenu;

import com.fenvoro.lemon_java.BrowserClient;
import com.fenvoro.lemon_java.LemonUtilities;

import java.text.DateFormat;
import java.util.Iterator;
import java.util.Vector;

import unnamed.DownloadDatabase;
import unnamed.DownloadOptionsClickListener;
import unnamed.DownloadListRunnable;
import unnamed.DownloadChildClickListener;
import unnamed.DownloadLongClickListener;
import unnamed.DownloadPopupMenuListener;
import unnamed.DownloadListAdapter;

public class DownloadManagerActivity extends Activity {
    private DateSorter dateSorter;
    private ExpandableListView listView;
    private Cursor cursor;
    private LayoutInflater inflater;
    private ExpandableListAdapter adapter;
    /**
     * Number of date buckets holding at least one row; findBucket treats 0 and
     * DateSorter.DAY_COUNT as the cases where groups map one-to-one to buckets.
     */
    private int nonEmptyBucketCount;
    /**
     * Row count per DateSorter bucket index, of length DateSorter.DAY_COUNT; each countBuckets
     * call replaces the whole array.
     */
    private int[] bucketCounts;
    private int idColumnIndex;
    private DateFormat dateFormat;
    private DateFormat timeFormat;
    private Vector<DataSetObserver> observers;
    private ImageView optionsMenuButton;
    private PopupMenu popupMenu = null;

    /**
     * These accessors return the live fields, so a cursor obtained here is closed and replaced
     * when refresh runs.
     */
    public static Cursor getCursor(DownloadManagerActivity activity) {
        return activity.cursor;
    }

    public static LayoutInflater getInflater(
            DownloadManagerActivity activity) {
        return activity.inflater;
    }

    public static DateSorter getDateSorter(
            DownloadManagerActivity activity) {
        return activity.dateSorter;
    }

    public static int[] getBucketCounts(DownloadManagerActivity activity) {
        return activity.bucketCounts;
    }

    public static int getNonEmptyBucketCount(
            DownloadManagerActivity activity) {
        return activity.nonEmptyBucketCount;
    }

    public static int getIdColumnIndex(DownloadManagerActivity activity) {
        return activity.idColumnIndex;
    }

    public static Vector<DataSetObserver> getObservers(
            DownloadManagerActivity activity) {
        return activity.observers;
    }

    public static DateFormat getDateFormat(DownloadManagerActivity activity) {
        return activity.dateFormat;
    }

    public static DateFormat getTimeFormat(DownloadManagerActivity activity) {
        return activity.timeFormat;
    }

    public static ExpandableListView getListView(DownloadManagerActivity activity) {
        return activity.listView;
    }

    public static ImageView getOptionsMenuButton(DownloadManagerActivity activity) {
        return activity.optionsMenuButton;
    }

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        inflater = LayoutInflater.from(this);

        // dateSorter and cursor must exist before countBuckets, which reads both.
        dateSorter = new DateSorter(this);
        cursor = DownloadDatabase.getInstance(getApplicationContext()).queryDownloads();
        idColumnIndex = cursor.getColumnIndexOrThrow("_id");
        observers = new Vector<DataSetObserver>();

        dateFormat = DateFormat.getDateInstance(DateFormat.SHORT);
        timeFormat = DateFormat.getTimeInstance(DateFormat.SHORT);

        // Counts are in place before the adapter is created and attached to the list.
        countBuckets();

        adapter = new DownloadListAdapter(this);
        View view = inflater.inflate(R.layout.download_activity, null);
        setContentView(view);
        optionsMenuButton = (ImageView) view.findViewById(R.id.download_options_menu);
        // The on-screen options button is hidden when LemonUtilities reports a permanent menu key,
        // and shown otherwise.
        optionsMenuButton.setVisibility(LemonUtilities.hasPermanentMenuKey() ? View.GONE : View.VISIBLE);
        optionsMenuButton.setOnClickListener(new DownloadOptionsClickListener(this));

        listView = (ExpandableListView) view.findViewById(R.id.download_list);
        listView.setAdapter(adapter);

        View emptyView = view.findViewById(R.id.empty_view);
        listView.setEmptyView(emptyView);

        // The runnable is posted only when the adapter reports at least one group; with no
        // downloads the list shows emptyView instead.
        if (listView.getExpandableListAdapter().getGroupCount() > 0) {
            listView.post(new DownloadListRunnable(this));
        }

        listView.setOnChildClickListener(new DownloadChildClickListener(this));
        listView.setOnItemLongClickListener(new DownloadLongClickListener(this));
    }

    @Override
    protected void onDestroy() {
        // This activity owns the cursor and releases it here; refresh closes earlier ones.
        cursor.close();
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        BrowserClient client = BrowserClient.getInstance();
        if (client == null) return;
        // Cancels any background transition that onPause scheduled, then returns the client to the
        // foreground if it had already entered the background; with no client instance, both hooks
        // do nothing.
        client.cancelEnterBackground();
        if(client.isBackground()) {
            client.enterForeground();
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
        BrowserClient client = BrowserClient.getInstance();
        if (client == null) return;
        client.postEnterBackground();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.downloads, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return handleMenuItem(item);
    }

    public static boolean handleMenuItem(
            DownloadManagerActivity activity, MenuItem item) {
        return activity.handleMenuItem(item);
    }

    private boolean handleMenuItem(MenuItem item) {
        switch (item.getItemId()) {
            // Clearing deletes the rows and then refreshes so the list matches the emptied
            // database; any other item returns false and stays unhandled here.
            case R.id.clear_downloads: {
                DownloadDatabase.getInstance(getApplicationContext()).clearDownloads();
                refresh();
                return true;
            }
        }
        return false;
    }

    public void showPopup(View v) {
        popupMenu = new PopupMenu(this, v);
        MenuInflater inflater = popupMenu.getMenuInflater();
        Menu menu = popupMenu.getMenu();
        inflater.inflate(R.menu.downloads, menu);
        // Passes the popup's menu through onPrepareOptionsMenu, the same hook the options menu
        // goes through.
        onPrepareOptionsMenu(menu);
        popupMenu.setOnMenuItemClickListener(new DownloadPopupMenuListener(this));
        popupMenu.show();
    }

    public static void refresh(DownloadManagerActivity activity) {
        activity.refresh();
    }
    
    private void refresh() {
        // The old cursor is closed before the new query, and observers are notified only after
        // countBuckets, so they see counts that match the new cursor.
        if (cursor != null) {
            cursor.close();
        }
        cursor = DownloadDatabase.getInstance(getApplicationContext()).queryDownloads();
        countBuckets();
        Iterator<DataSetObserver> iterator = observers.iterator();
        while (iterator.hasNext()) {
            DataSetObserver observer = iterator.next();
            observer.onChanged();
        }
    }

    // Counts the downloads per date bucket; the last bucket takes all remaining rows.
    private void countBuckets() {
        int[] bucketCounts = new int[DateSorter.DAY_COUNT];
        for (int i = 0; i < DateSorter.DAY_COUNT; i++) {
            bucketCounts[i] = 0;
        }
        nonEmptyBucketCount = 0;
        int currentBucketId = -1;
        // Assumes rows arrive sorted so that bucket indexes never decrease; a row whose index is
        // lower than the current bucket is still counted in the current bucket. For rows in
        // buckets 0, 0, 2 the counts become [2, 0, 1, ...] and nonEmptyBucketCount becomes 2.
        if (cursor.moveToFirst() && cursor.getCount() > 0) {
            while (!cursor.isAfterLast()) {
                // Column 4 is read as the row's timestamp for DateSorter.getIndex.
                long dateModified = cursor.getLong(4);
                int bucketId = dateSorter.getIndex(dateModified);
                if (bucketId > currentBucketId) {
                    currentBucketId = bucketId;
                    ++nonEmptyBucketCount;
                    // Once the oldest bucket is reached, every remaining row belongs there, so its
                    // count is taken from the rows left and the scan stops; 10 rows with the first
                    // such row at position 6 give 4.
                    if (currentBucketId == DateSorter.DAY_COUNT - 1) {
                        bucketCounts[currentBucketId] = cursor.getCount()
                                - cursor.getPosition();
                        break;
                    }
                }
                ++bucketCounts[currentBucketId];
                cursor.moveToNext();
            }
        }
        this.bucketCounts = bucketCounts;
    }

    public static int getBucketOffset(DownloadManagerActivity activity,
                                      int bucketId, int childId) {
        return activity.addBucketOffset(bucketId, childId);
    }

    /**
     * Converts a group and child position into an absolute cursor row by adding the row counts of
     * all buckets before the group's bucket. With counts [2, 0, 1, ...], group 1 child 0 maps to
     * bucket 2, so the row is 0 + 2 + 0 = 2.
     */
    private int addBucketOffset(int bucketId, int childId) {
        int result = childId;
        int bucketToAdd = findBucket(bucketId);
        for (int i = 0; i < bucketToAdd; ++i) {
            result += bucketCounts[i];
        }
        return result;
    }

    public static int findBucket(DownloadManagerActivity activity, int bucketId) {
        return activity.findBucket(bucketId);
    }

    // Maps a group position to its date bucket, skipping empty buckets.
    private int findBucket(int bucketId) {
        int result = -1;
        // When every bucket has rows, or none does, group positions equal bucket indexes.
        if (DateSorter.DAY_COUNT == nonEmptyBucketCount
                || nonEmptyBucketCount == 0) {
            result = bucketId;
        } else {
            int tempBucketId = bucketId;
            // Walks the buckets in order and decrements the group position at each non-empty
            // bucket, stopping at the bucket where it goes negative. With counts [2, 0, 1, ...]
            // and group 1, bucket 0 leaves 0, bucket 1 is skipped, and bucket 2 reaches -1, so the
            // result is 2.
            for (int i = 0; tempBucketId > -1; ++i) {
                result++;
                if (bucketCounts[i] != 0) {
                    tempBucketId--;
                }
            }
        }
        return result;
    }
}
