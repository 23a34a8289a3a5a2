/*
 * Turns a tap on a history row into navigation. The group and child positions are mapped to a row
 * of the view's shared cursor through toFlatPosition, that row's address is loaded in the current
 * tab and the menu is closed.
 */
package unnamed;

import android.database.Cursor;
import android.view.View;
import android.widget.ExpandableListView;

import com.fenvoro.puffin.BookmarksDatabaseHelper;
import com.fenvoro.puffin.HistoryListView;

/**
 * HistoryListView's child click listener: loads the visited address in the current tab and
 * closes the menu.
 */
public class HistoryChildClickListener implements ExpandableListView.OnChildClickListener {
    private final HistoryListView view;

    public HistoryChildClickListener(HistoryListView view) {
        this.view = view;
    }

    @Override
    public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
        Cursor cursor = HistoryListView.getCursor(view);
        // If the mapped row is outside the cursor, the click is reported as unhandled and nothing
        // is loaded.
        if (!cursor.moveToPosition(view.toFlatPosition(groupPosition, childPosition))) {
            return false;
        }
        BrowserControlListener controller = HistoryListView.getBrowserController(view);
        controller.loadUrl(cursor.getString(BookmarksDatabaseHelper.COLUMN_URL_INDEX));
        controller.closeMenu();
        return true;
    }
}
