/*
 * Shows browsing history in an expandable list grouped into DateSorter date buckets. loadHistory
 * shows the progress bar, hides the list and starts HistoryLoadTask. groupByDate walks the cursor,
 * expecting rows ordered newest first with the date in column 3, and counts the rows in each
 * bucket. resolveGroupIndex maps a visible group to its bucket by skipping empty buckets, and
 * computeFlatPosition uses it to turn a group and child position into a row offset in the cursor.
 */
package com.fenvoro.app;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.DateSorter;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.Vector;

import unnamed.BrowserControlListener;
import unnamed.HistoryChildClickListener;
import unnamed.HistoryClearClickListener;
import unnamed.HistoryExpandGroupsTask;
import unnamed.HistoryListAdapter;
import unnamed.HistoryLoadTask;
import unnamed.HistoryTitleClickListener;

public class HistoryListView extends LinearLayout {
    private LayoutInflater inflater;
    private ExpandableListAdapter adapter;
    private ExpandableListView listView;
    private ImageView clearButton;
    private TextView titleLabel;
    private ProgressBar progressBar;

    private BrowserControlListener browserControlListener;

    private DateSorter dateSorter;
    private Vector entries;

    private Cursor cursor = null;
    private Cursor pendingCursor = null;

    private int[] groupCounts = null;
    private int groupCount = 0;

    private boolean autoExpand = true;
    private int groupIndex;

    public HistoryListView(Context context, BrowserControlListener browserControlListener) {
        super(context);
        setClickable(true);

        inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.history_list_view, this);

        progressBar = (ProgressBar) findViewById(R.id.progress);
        titleLabel = (TextView) findViewById(R.id.history_title);
        clearButton = (ImageView) findViewById(R.id.history_clear);
        listView = (ExpandableListView) findViewById(R.id.history_expandablelistview);
        View emptyView = findViewById(R.id.history_empty_view);

        dateSorter = new DateSorter(context);

        loadHistory();

        entries = new Vector();

        this.browserControlListener = browserControlListener;

        titleLabel.setOnClickListener(new HistoryTitleClickListener(this));

        clearButton.setOnClickListener(new HistoryClearClickListener(this));

        adapter = new HistoryListAdapter(this);
        listView.setAdapter(adapter);
        listView.setEmptyView(emptyView);
        listView.setOnChildClickListener(new HistoryChildClickListener(this));
    }

    /**
     * Expansion is posted to the list's queue and runs later on the UI thread, only when the
     * adapter has at least one group.
     */
    private void expandGroups() {
        if (listView.getExpandableListAdapter().getGroupCount() > 0) {
            listView.post(new HistoryExpandGroupsTask(this));
        }
    }

    public void loadHistory() {
        progressBar.setVisibility(View.VISIBLE);
        listView.setVisibility(View.GONE);

        new HistoryLoadTask(this).execute();
    }

    public void groupByDate() {
        int i, groupIndex;
        // Five slots, one per DateSorter bucket (DAY_COUNT).
        int[] groupCounts = new int[5];

        for (i = 0; i < 5; i++) {
            groupCounts[i] = 0;
        }

        groupCount = 0;
        // This local shadows the groupIndex field and tracks the bucket of the previous row.
        groupIndex = -1;

        // An empty cursor fails moveToFirst, leaving all counts and groupCount at 0.
        if (cursor.moveToFirst() && cursor.getCount() > 0) {
            while (true) {
                long date = cursor.getLong(3);
                int index = dateSorter.getIndex(date);

                // A bucket index higher than the last opens a new group. Indices 0,0,2,2 give
                // groupCount 2 and counts [2,0,2,0,0]. The first row always opens a group, so
                // groupIndex is set before it is used below.
                if (index > groupIndex) {
                    groupCount++;

                    // the last bucket takes every remaining (older) entry
                    if (DateSorter.DAY_COUNT - 1 == index) {
                        // The oldest bucket takes every remaining row at once. With 10 rows and
                        // the cursor at position 6, it gets 4.
                        groupCounts[index] = cursor.getCount() - cursor.getPosition();
                        break;
                    }

                    groupIndex = index;
                }

                groupCounts[groupIndex]++;

                if ( ! cursor.moveToNext() ) {
                    break;
                }
            }
        }

        // The field is replaced only after counting finishes.
        this.groupCounts = groupCounts;
    }

    /**
     * Adds the counts of every bucket before the resolved one. With counts [2,0,3,0,0], visible
     * group 1 and child position 1, the bucket is 2 and the result is 2+0+1 = 3.
     */
    private int computeFlatPosition(int group, int position) {
        int i, index = resolveGroupIndex(group);

        for (i = 0 ; i < index; i++) {
            position += groupCounts[i];
        }

        return position;
    }

    private int resolveGroupIndex(int group) {
        // Visible groups are remapped only when some buckets are empty. When all five are in use,
        // or none are, the group number is returned unchanged.
        if (DateSorter.DAY_COUNT != groupCount && 0 != groupCount) {
            int offset = group;
            group = -1;

            // Finds the (group+1)-th non-empty bucket. With counts [2,0,3,0,0] and group 1: bucket
            // 0 drops offset to 0, bucket 1 is skipped, bucket 2 drops it to -1, so the result is
            // 2.
            while (true) {
                if (offset <= -1) break;

                group++;

                if (0 != groupCounts[group]) {
                    offset--;
                }
            }
        }

        return group;
    }
}
