/*
 * Holds an activity and a tab index, both fixed when the runnable is made.
 */
package unnamed;

import com.fenvoro.puffin.LemonActivity;

/**
 * Refreshes a tab's thumbnail on the main thread.
 */
public class TabUpdateRunnable implements Runnable {
    private final LemonActivity activity;
    private final int tabIndex;

    public TabUpdateRunnable(LemonActivity activity, int tabIndex) {
        this.activity = activity;
        this.tabIndex = tabIndex;
    }

    @Override
    public void run() {
        // The tab manager is fetched when the runnable runs, and the index is passed on unchecked.
        LemonActivity.getTabManager(activity).updateThumbnail(tabIndex);
    }
}
