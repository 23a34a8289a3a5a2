package unnamed;

import com.fenvoro.puffin.DownloadListView;

/**
 * DownloadListView's expand step, posted after construction: opens the newest day section.
 */
public class ExpandFirstGroupRunnable implements Runnable {
    private final DownloadListView view;

    public ExpandFirstGroupRunnable(DownloadListView view) {
        this.view = view;
    }

    @Override
    public void run() {
        if (DownloadListView.getGroupCount(view) > 0) {
            DownloadListView.getListView(view).expandGroup(0);
        }
    }
}
