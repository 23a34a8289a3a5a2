/*
 * Shows browsing history as an expandable list grouped into android.webkit.DateSorter day buckets.
 * The constructor queries the history cursor, counts its rows per bucket with rebuildGroups, and
 * only then builds the adapter and attaches it to the list. toGroupIndex and toFlatPosition
 * translate a visible group and child into a row position in the one shared cursor, skipping
 * buckets that have no rows. refresh requeries that cursor, recounts and notifies the stored
 * observers, and the static getters expose the private state outside the class.
 */
package com.fenvoro.puffin;

import android.content.Context;
import android.database.Cursor;
import android.database.DataSetObserver;
import android.provider.BaseColumns;
import android.view.LayoutInflater;
import android.webkit.DateSorter;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Vector;

import unnamed.BrowserControlListener;
import unnamed.HistoryChildClickListener;
import unnamed.HistoryClearClickListener;
import unnamed.HistoryExpandRunnable;
import unnamed.HistoryListAdapter;
import unnamed.HistoryTitleClickListener;

public class HistoryListView extends LinearLayout {
    private TextView title;
    private ImageView clear;

    private ExpandableListView historyList;
    private ExpandableListAdapter adapter;
    private LayoutInflater inflater;
    private Cursor cursor;
    private BrowserControlListener browserController;
    private DateSorter dateSorter;
    private int idColumn;
    /**
     * Rows per DateSorter bucket, indexed by bucket number; toFlatPosition treats the rows of
     * bucket n as following those of every lower bucket in the cursor.
     */
    private int[] groupCounts;
    private int nonEmptyGroupCount;
    private Vector observers;

    public static Cursor getCursor(HistoryListView view) {
        return view.cursor;
    }

    public static LayoutInflater getInflater(HistoryListView view) {
        return view.inflater;
    }

    public static DateSorter getDateSorter(HistoryListView view) {
        return view.dateSorter;
    }

    public static int[] getGroupCounts(HistoryListView view) {
        return view.groupCounts;
    }

    public static int getNonEmptyGroupCount(HistoryListView view) {
        return view.nonEmptyGroupCount;
    }

    public static int getIdColumn(HistoryListView view) {
        return view.idColumn;
    }

    public static Vector getObservers(HistoryListView view) {
        return view.observers;
    }

    public static ExpandableListView getListView(HistoryListView view) {
        return view.historyList;
    }

    public static BrowserControlListener getBrowserController(HistoryListView view) {
        return view.browserController;
    }

    public HistoryListView(Context context, BrowserControlListener browserController) {
        super(context);

        setClickable(true);

        inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.history_list_view, this);

        dateSorter = new DateSorter(context);
        cursor = BookmarksController.queryHistory();
        // getColumnIndexOrThrow throws IllegalArgumentException if the result has no _ID column,
        // so a bad query fails here.
        idColumn = cursor.getColumnIndexOrThrow(BaseColumns._ID);
        observers = new Vector();
        this.browserController = browserController;

        title = (TextView) this.findViewById(R.id.history_title);
        title.setOnClickListener(new HistoryTitleClickListener(this));
        clear = (ImageView) this.findViewById(R.id.history_clear);
        clear.setOnClickListener(new HistoryClearClickListener(this));

        // Counts must exist before the adapter is built and handed to the list.
        rebuildGroups();

        adapter = new HistoryListAdapter(this);

        historyList = (ExpandableListView) this.findViewById(R.id.history_list);
        historyList.setAdapter(adapter);
        historyList.setEmptyView(findViewById(R.id.empty_view));

        // Expanding is posted to run later on the list's message queue, and is skipped when there
        // are no groups.
        if (historyList.getExpandableListAdapter().getGroupCount() > 0) {
            historyList.post(new HistoryExpandRunnable(this));
        }

        historyList.setOnChildClickListener(new HistoryChildClickListener(this));
    }

    void rebuildGroups() {
        int groups = DateSorter.DAY_COUNT;
        int[] counts = new int[groups];
        for (int i = 0; i < groups; ++i) {
            counts[i] = 0;
        }

        int index;
        long time;
        // Starts below every bucket index so the first row always opens a group.
        int current = -1;

        nonEmptyGroupCount = 0;
        if (cursor.moveToFirst() && cursor.getCount() > 0) {
            while (!cursor.isAfterLast()) {
                // column 3 holds the visit time
                time = cursor.getLong(3);
                index = dateSorter.getIndex(time);
                // A row whose bucket index is not above current is counted in the current group,
                // so the loop expects rows ordered newest first; buckets no row reaches keep zero.
                if (index > current) {
                    ++nonEmptyGroupCount;
                    if (index == DateSorter.DAY_COUNT - 1) {
                        // the oldest group takes all remaining rows
                        current = index;
                        // With 10 rows and the cursor at position 6 when the last bucket is
                        // reached, that bucket gets 10 - 6 = 4 rows without their times being
                        // read.
                        counts[current] = cursor.getCount() - cursor.getPosition();
                        break;
                    } else {
                        current = index;
                    }
                }

                ++counts[current];
                cursor.moveToNext();
            }
        }

        groupCounts = counts;
    }

    /**
     * Adds the row counts of every bucket before the chosen one to the child index: with counts
     * {2, 0, 3}, group 1 maps to bucket 2, so child 1 gives 1 + 2 + 0 = 3.
     */
    public int toFlatPosition(int groupPosition, int childPosition) {
        int position = childPosition;
        int group = toGroupIndex(groupPosition);

        for (int g = 0; g < group; ++g) {
            position += groupCounts[g];
        }

        return position;
    }

    // Maps a position among the non-empty groups to its DateSorter index.
    public int toGroupIndex(int flatPostition) {
        // When every bucket has rows, or none does, positions and bucket indexes coincide.
        if (DateSorter.DAY_COUNT == nonEmptyGroupCount || nonEmptyGroupCount == 0) {
            return flatPostition;
        }

        // Spends one unit of the position on each non-empty bucket: with counts {2, 0, 3} and
        // position 1, bucket 0 takes it to 0, bucket 1 is skipped, bucket 2 takes it to -1 and is
        // returned.
        int group = -1;
        while (flatPostition > -1) {
            ++group;
            if (groupCounts[group] != 0) {
                --flatPostition;
            }
        }

        return group;
    }

    public void refresh() {
        // Once the cursor is closed, counts and observers are left as they were.
        if (!cursor.isClosed()) {
            cursor.requery();
            rebuildGroups();
            for (Object observer : observers) {
                ((DataSetObserver) observer).onChanged();
            }
        }
    }
}
