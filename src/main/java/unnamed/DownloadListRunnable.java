package unnamed;

import com.fenvoro.puffin.DownloadManagerActivity;

/**
 * Posted once the download list is laid out: opens its first (newest) day.
 */
public class DownloadListRunnable implements Runnable {
    private final DownloadManagerActivity activity;

    public DownloadListRunnable(DownloadManagerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        DownloadManagerActivity.getListView(activity).expandGroup(0);
    }
}
