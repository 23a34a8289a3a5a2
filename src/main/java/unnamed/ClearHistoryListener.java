/*
 * A dialog click handler that clears the history through BookmarksController on any button it is
 * set on, regardless of which button or dialog fired it.
 */
package unnamed;

import android.content.DialogInterface;

import com.fenvoro.puffin.BookmarksController;
import com.fenvoro.puffin.SettingsItemView;

/**
 * OK of the clear-history confirmation: removes all browsing history.
 */
public class ClearHistoryListener implements DialogInterface.OnClickListener {
    private final SettingsItemView view;

    public ClearHistoryListener(SettingsItemView view) {
        this.view = view;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        BookmarksController.clearHistory();
    }
}
