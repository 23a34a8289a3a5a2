/*
 * Panel listing downloads from a database cursor in an expandable list grouped by date.
 * computeGroupCounts walks the cursor once, using DateSorter's five date ranges to count rows per
 * range into groupCounts and the number of ranges met into groupCount. realGroupIndex maps a group
 * index to its range by skipping empty ranges, and addGroupOffset turns a group and child position
 * into a flat cursor row. reload swaps in a fresh cursor, recounts and notifies every observer in
 * observers. The listener and adapter objects reach these fields through the static accessors.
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

import java.text.DateFormat;
import java.util.Vector;

import unnamed.DownloadDatabase;
import unnamed.DownloadTitleClickListener;
import unnamed.DownloadDeleteClickListener;
import unnamed.DownloadDeleteLongClickListener;
import unnamed.ExpandFirstGroupRunnable;
import unnamed.DownloadChildClickListener;
import unnamed.DownloadItemLongClickListener;
import unnamed.DownloadPanelAdapter;
import unnamed.BrowserControlListener;

public class DownloadListView extends LinearLayout {

  private LayoutInflater inflater;
  private TextView titleView;
  private ImageView deleteButton;
  private ExpandableListView listView;
  private ExpandableListAdapter adapter;

  private DateSorter dateSorter;
  private int groupCount;
  private int groupCounts[];
  private int idColumn;
  /**
   * Raw Vector. reload casts each element to DataSetObserver and calls onChanged on it.
   */
  private Vector observers;

  private DateFormat dateFormat;
  private DateFormat timeFormat;

  private BrowserControlListener callback;
  private Cursor cursor;

  /**
   * Static accessors for the listener, adapter and runnable classes.
   */
  public static Cursor getCursor(DownloadListView view) {
    return view.cursor;
  }

  public static BrowserControlListener getCallback(DownloadListView view) {
    return view.callback;
  }

  public static ExpandableListView getListView(DownloadListView view) {
    return view.listView;
  }

  public static LayoutInflater getInflater(DownloadListView view) {
    return view.inflater;
  }

  public static DateSorter getDateSorter(DownloadListView view) {
    return view.dateSorter;
  }

  public static DateFormat getDateFormat(DownloadListView view) {
    return view.dateFormat;
  }

  public static DateFormat getTimeFormat(DownloadListView view) {
    return view.timeFormat;
  }

  public static int getGroupCount(DownloadListView view) {
    return view.groupCount;
  }

  public static int[] getGroupCounts(DownloadListView view) {
    return view.groupCounts;
  }

  public static Vector getObservers(DownloadListView view) {
    return view.observers;
  }

  public static int callAddGroupOffset(DownloadListView view, int group, int offset) {
    return view.addGroupOffset(group, offset);
  }

  public static int callRealGroupIndex(DownloadListView view, int group) {
    return view.realGroupIndex(group);
  }

  public static void callReload(DownloadListView view) {
    view.reload();
  }

  public DownloadListView(Context context, BrowserControlListener callback) {
    super(context);

    // Make the view UI to block clicks to underlying layouts
    setClickable(true);

    inflater = LayoutInflater.from(context);
    dateSorter = new DateSorter(context);
    cursor = DownloadDatabase.getInstance(context).queryDownloads();
    // Throws IllegalArgumentException if the cursor has no _id column.
    idColumn = cursor.getColumnIndexOrThrow(BaseColumns._ID);
    observers = new Vector();
    dateFormat = DateFormat.getDateInstance(DateFormat.SHORT);
    timeFormat = DateFormat.getTimeInstance(DateFormat.SHORT);
    // Counts are filled before the adapter is made and bound, so the accessors already return this
    // cursor's numbers.
    computeGroupCounts();
    adapter = new DownloadPanelAdapter(this);

    inflater.inflate(R.layout.download_list_view, this);

    this.callback = callback;

    titleView = (TextView) findViewById(R.id.download_title);
    titleView.setOnClickListener(new DownloadTitleClickListener(this));
    deleteButton = (ImageView) findViewById(R.id.download_delete_button);
    deleteButton.setOnClickListener(new DownloadDeleteClickListener(this));
    deleteButton.setOnLongClickListener(new DownloadDeleteLongClickListener(this));
    listView = (ExpandableListView) findViewById(R.id.download_list);
    listView.setAdapter(adapter);
    listView.setEmptyView(findViewById(R.id.empty_view));

    // Expansion is posted only when at least one group exists, and it runs later on the UI thread.
    if (listView.getExpandableListAdapter().getGroupCount() > 0) {
      listView.post(new ExpandFirstGroupRunnable(this));
    }

    listView.setOnChildClickListener(new DownloadChildClickListener(this));
    listView.setOnItemLongClickListener(new DownloadItemLongClickListener(this));
  }

  public void closeCursor() {
    cursor.close();
  }

  private void reload() {
    // The old cursor is closed before the new query, so nothing may keep using it once this
    // returns.
    if (cursor != null) {
      cursor.close();
    }

    cursor = DownloadDatabase.getInstance(getContext()).queryDownloads();
    computeGroupCounts();

    for (int i=0; i<observers.size(); ++i) {
      ((DataSetObserver) observers.get(i)).onChanged();
    }
  }

  private void computeGroupCounts() {
    // Index i holds the row count for DateSorter section i, from 0 to 4.
    groupCounts = new int[5];
    for (int i=0; i<5; ++i) {
      groupCounts[i] = 0;
    }

    int previous = -1;
    groupCount = 0;
    // An empty cursor leaves every count at 0 and groupCount at 0.
    if (cursor.moveToFirst() && cursor.getCount() > 0) {
      while (!cursor.isAfterLast()) {
        long mTimeStamp = cursor.getLong(4);
        int section = dateSorter.getIndex(mTimeStamp);
        // A row opens a new group only when its section is higher than the last one seen. A row
        // with an equal or lower section is counted in the current group.
        if (section > previous) {
          groupCount++;
          // The last section takes all remaining rows
          if (section == 4) {
            // Example: 10 rows whose first section-4 row is at position 6 give groupCounts[4] = 10
            // - 6 = 4, and the walk stops there.
            groupCounts[section] = cursor.getCount() - cursor.getPosition();
            break;
          }
          previous = section;
        }

        groupCounts[previous]++;
        cursor.moveToNext();
      }
    }
  }

  private int addGroupOffset(int group, int offset) {
    // Example: with groupCounts {3, 0, 2, 0, 0}, group 1 maps to section 2, so offset 1 becomes 1
    // + 3 + 0 = 4.
    int mapGroup = realGroupIndex(group);
    for (int i=0; i<mapGroup; ++i) {
      offset += groupCounts[i];
    }
    return offset;
  }

  private int realGroupIndex(int group) {
    int mapGroup = group;
    // When all five sections or none are used, the given and real indexes match. Otherwise it
    // steps through the sections and counts the group down only at non-empty ones. Example: with
    // {3, 0, 2, 0, 0}, group 1 stops at section 2.
    if (5 != groupCount && groupCount != 0) {
      mapGroup = -1;
      int i = group;
      while (i > -1) {
        mapGroup++;
        if (groupCounts[mapGroup] != 0) {
          i--;
        }
      }
    }
    return mapGroup;
  }
}
