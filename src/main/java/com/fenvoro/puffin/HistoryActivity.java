/*
 * Shows the history rows from BookmarksController.queryHistory as a list of title over address. A
 * tap hands back the tapped row's address as the result intent's action and closes the screen. The
 * one cursor backs both the list and the tap handler, lives as long as the activity and is closed
 * in onDestroy.
 */
package com.fenvoro.puffin;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;

/**
 * The history tab of CombinedTabActivity: visited pages, latest first, with title and address.
 * Tapping one returns its address as the result's action, as a bookmark does, and closes the
 * screen.
 */
public class HistoryActivity extends Activity {
    private Cursor cursor;

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        cursor = BookmarksController.queryHistory();
        ListView listView = new ListView(this);
        listView.setAdapter(new SimpleCursorAdapter(this, android.R.layout.simple_list_item_2, cursor,
                new String[] {BookmarksDatabaseHelper.TITLE, BookmarksDatabaseHelper.URL},
                new int[] {android.R.id.text1, android.R.id.text2}, 0));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // The adapter reads the same cursor, so a list position is also a cursor row; the
                // cursor is moved there before the address column is read.
                cursor.moveToPosition(position);
                Intent intent = new Intent().setAction(
                        cursor.getString(BookmarksDatabaseHelper.COLUMN_URL_INDEX));
                // When the screen runs as a tab inside CombinedTabActivity, the result is handed
                // to that host through setResultFromChild; otherwise it is set on this activity.
                Activity host = getParent();
                if (host == null) {
                    setResult(RESULT_OK, intent);
                } else {
                    ((CombinedTabActivity) host).setResultFromChild(RESULT_OK, intent);
                }
                finish();
            }
        });
        setContentView(listView);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The cursor is closed only here, so the list can keep reading it for the activity's whole
        // life.
        cursor.close();
    }
}
