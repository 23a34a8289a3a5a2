/*
 * Asks before wiping history. A tap shows an OK/Cancel dialog, and only OK clears the stored
 * history and then refreshes the list.
 */
package unnamed;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;

import com.fenvoro.puffin.BookmarksController;
import com.fenvoro.puffin.HistoryListView;
import com.fenvoro.puffin.R;

/**
 * HistoryListView's clear button click listener: after confirmation clears the browsing history
 * and refreshes the list.
 */
public class HistoryClearClickListener implements View.OnClickListener {
    private final HistoryListView view;

    public HistoryClearClickListener(HistoryListView view) {
        this.view = view;
    }

    @Override
    public void onClick(View v) {
        // The dialog is built from the list view's context on every tap. Cancel has no listener,
        // so it only dismisses the dialog.
        new AlertDialog.Builder(view.getContext())
                .setTitle(R.string.pref_clear_history)
                .setMessage(R.string.pref_clear_history_confirm)
                .setPositiveButton(R.string.alert_dialog_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // History is cleared before the refresh, so the refresh runs after the
                        // clear rather than before it.
                        BookmarksController.clearHistory();
                        view.refresh();
                    }
                })
                .setNegativeButton(R.string.alert_dialog_cancel, null)
                .show();
    }
}
