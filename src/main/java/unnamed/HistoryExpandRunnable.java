package unnamed;

import com.fenvoro.puffin.HistoryListView;

/**
 * HistoryListView's expand step, posted after construction: opens the newest day group.
 */
public class HistoryExpandRunnable implements Runnable {
    private final HistoryListView view;

    public HistoryExpandRunnable(HistoryListView view) {
        this.view = view;
    }

    @Override
    public void run() {
        if (HistoryListView.getListView(view).getExpandableListAdapter().getGroupCount() > 0) {
            HistoryListView.getListView(view).expandGroup(0);
        }
    }
}
