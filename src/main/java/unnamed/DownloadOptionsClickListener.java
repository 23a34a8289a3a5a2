package unnamed;

import android.view.View;

import com.fenvoro.puffin.DownloadManagerActivity;

/**
 * The on-screen menu button of the download manager: opens its options as a popup there.
 */
public class DownloadOptionsClickListener implements View.OnClickListener {
    private final DownloadManagerActivity activity;

    public DownloadOptionsClickListener(DownloadManagerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.showPopup(DownloadManagerActivity.getOptionsMenuButton(activity));
    }
}
