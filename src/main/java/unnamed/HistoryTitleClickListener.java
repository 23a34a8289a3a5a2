package unnamed;

import android.view.View;

import com.fenvoro.puffin.HistoryListView;

/**
 * HistoryListView's title click listener: steps the menu back to the panel below.
 */
public class HistoryTitleClickListener implements View.OnClickListener {
    private final HistoryListView view;

    public HistoryTitleClickListener(HistoryListView view) {
        this.view = view;
    }

    @Override
    public void onClick(View v) {
        HistoryListView.getBrowserController(view).refreshMenu();
    }
}
