/*
 * Shows downloads in an expandable list grouped by the date buckets of android.webkit.DateSorter.
 * It keeps a cursor over every row from DownloadDatabase.queryAll, counts how many rows fall into
 * each of five sections, and hands that state to DownloadListAdapter and the listeners through
 * static accessors. Sections with no rows are not counted as groups, so findGroupIndex and
 * computeFlatPosition turn a visible group and child into a section index and a cursor position.
 * reloadCursor re-queries, recounts and notifies the registered observers. close releases the
 * cursor.
 */
package com.fenvoro.app;

import android.content.Context;
import android.database.Cursor;
import android.database.DataSetObserver;
import android.view.LayoutInflater;
import android.webkit.DateSorter;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.DateFormat;
import java.util.Vector;

import unnamed.BrowserControlListener;
import unnamed.ClearButtonClickListener;
import unnamed.DownloadChildClickListener;
import unnamed.DownloadDatabase;
import unnamed.DownloadItemLongClickListener;
import unnamed.DownloadListAdapter;
import unnamed.InitialExpandRunnable;
import unnamed.MenuButtonClickListener;
import unnamed.MenuButtonLongClickListener;

public class DownloadListView extends LinearLayout {

    private BrowserControlListener listener;
    private ExpandableListView listView;
    private TextView clearButton;
    private ImageView menuButton;

    private Cursor cursor;
    private int[] sectionCounts;
    private int groupCount;
    private int idColumn;
    private LayoutInflater inflater;
    private DateSorter dateSorter;
    /**
     * reloadCursor calls onChanged on every element, so anything stored here must be a
     * DataSetObserver.
     */
    private Vector observers;
    private DateFormat dateFormat;
    private DateFormat timeFormat;

    private ExpandableListAdapter adapter;

    // Accessors used by the adapter and listener classes
    public static int accessFindGroupIndex(DownloadListView view, int group) {
        return view.findGroupIndex(group);
    }

    public static int accessComputeFlatPosition(DownloadListView view, int group, int child) {
        return view.computeFlatPosition(group, child);
    }

    public static BrowserControlListener accessListener(DownloadListView view) {
        return view.listener;
    }

    public static void accessReloadCursor(DownloadListView view) {
        view.reloadCursor();
    }

    public static ExpandableListView accessListView(DownloadListView view) {
        return view.listView;
    }

    public static Cursor accessCursor(DownloadListView view) {
        return view.cursor;
    }

    public static int accessIdColumn(DownloadListView view) {
        return view.idColumn;
    }

    public static LayoutInflater accessInflater(DownloadListView view) {
        return view.inflater;
    }

    public static DateFormat accessDateFormat(DownloadListView view) {
        return view.dateFormat;
    }

    public static DateFormat accessTimeFormat(DownloadListView view) {
        return view.timeFormat;
    }

    public static int[] accessSectionCounts(DownloadListView view) {
        return view.sectionCounts;
    }

    public static int accessGroupCount(DownloadListView view) {
        return view.groupCount;
    }

    public static DateSorter accessDateSorter(DownloadListView view) {
        return view.dateSorter;
    }

    public static Vector accessObservers(DownloadListView view) {
        return view.observers;
    }

    /**
     * The cursor, id column and section counts are all filled before the adapter is created and
     * attached to the list. The initial expand is posted, so it runs later from the list's message
     * queue, and only when at least one group exists.
     */
    public DownloadListView(Context context, BrowserControlListener listener) {
        super(context);
        setClickable(true);

        inflater = LayoutInflater.from(context);

        dateSorter = new DateSorter(context);
        cursor = DownloadDatabase.getInstance(context).queryAll();
        // getColumnIndexOrThrow throws IllegalArgumentException if the query has no "_id" column.
        idColumn = cursor.getColumnIndexOrThrow("_id");
        observers = new Vector();
        dateFormat = DateFormat.getDateInstance(DateFormat.SHORT);
        timeFormat = DateFormat.getTimeInstance(DateFormat.SHORT);

        computeSectionCounts();
        adapter = new DownloadListAdapter(this);

        inflater.inflate(R.layout.puffin_download_list, this);

        this.listener = listener;

        clearButton = (TextView) findViewById(R.id.clear_button);
        clearButton.setOnClickListener(new ClearButtonClickListener(this));
        menuButton = (ImageView) findViewById(R.id.menu_button);
        menuButton.setOnClickListener(new MenuButtonClickListener(this));
        menuButton.setOnLongClickListener(new MenuButtonLongClickListener(this));
        listView = (ExpandableListView) findViewById(R.id.download_list);
        listView.setAdapter(adapter);
        listView.setEmptyView(findViewById(R.id.empty_text));

        if (listView.getExpandableListAdapter().getGroupCount() > 0) {
            listView.post(new InitialExpandRunnable(this));
        }

        listView.setOnChildClickListener(new DownloadChildClickListener(this));

        listView.setOnItemLongClickListener(new DownloadItemLongClickListener(this));
    }

    public void close() {
        cursor.close();
    }

    /**
     * The old cursor is closed before it is replaced. Observers are notified only after the counts
     * have been recomputed, so they see a consistent cursor and counts.
     */
    private void reloadCursor() {
        if (cursor != null) {
            cursor.close();
        }
        Cursor c = DownloadDatabase.getInstance(getContext()).queryAll();
        cursor = c;
        computeSectionCounts();
        for (Object observer : observers) {
            ((DataSetObserver) observer).onChanged();
        }
    }

    /**
     * A group only advances when the DateSorter index rises, so the cursor must be ordered so that
     * the index never falls. Column 4 is read as the download time. Section 4 takes all remaining
     * rows in one step. Example: seven rows with indexes 0,0,2,4,… give sections [2,0,1,0,4] (7 −
     * position 3 = 4) and groupCount 3.
     */
    private void computeSectionCounts() {
        final int numSections = 5;
        sectionCounts = new int[numSections];

        for (int i = 0; i < numSections; i++) {
            sectionCounts[i] = 0;
        }

        groupCount = 0;

        int group = -1;
        // An empty cursor fails moveToFirst, which leaves every count at 0 and groupCount at 0.
        if (cursor.moveToFirst() && cursor.getCount() > 0) {
            while (!cursor.isAfterLast()) {
                final long downloadDate = cursor.getLong(4);
                final int conditionNum = dateSorter.getIndex(downloadDate);

                if (conditionNum > group) {
                    groupCount++;
                    group = conditionNum;
                    if (conditionNum == numSections - 1) {
                        sectionCounts[conditionNum] =
                            cursor.getCount() - cursor.getPosition();
                        break;
                    }
                }

                sectionCounts[group]++;
                cursor.moveToNext();
            }
        }
    }

    /**
     * The result is the child index plus the row counts of every section before the target
     * section. With [2,0,1,0,4], visible group 2 maps to section 4, so child 0 is at position
     * 2+0+1+0 = 3.
     */
    private int computeFlatPosition(int group, int child) {
        int pos = child, g = findGroupIndex(group), index = 0;
        while (index < g) {
            pos += sectionCounts[index];
            index++;
        }

        return pos;
    }

    /**
     * When all five sections have rows, or none do, a visible group equals its section index.
     * Otherwise the loop walks the sections and counts group down at each non-empty one. With
     * [2,0,1,0,4] and group 1, the counter reaches -1 at section 2, so the result is 2.
     */
    private int findGroupIndex(int group) {
        if (5 == groupCount || groupCount == 0) {
            return group;
        }

        int index = -1;
        while (group > -1) {
            index++;
            if (sectionCounts[index] != 0)
                group--;
        }

        return index;
    }
}
