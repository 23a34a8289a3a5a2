package unnamed;

import android.view.View;

import com.fenvoro.puffin.DownloadListView;

/**
 * DownloadListView's title click listener: steps the menu back to the panel below.
 */
public class DownloadTitleClickListener implements View.OnClickListener {
    private final DownloadListView view;

    public DownloadTitleClickListener(DownloadListView view) {
        this.view = view;
    }

    @Override
    public void onClick(View v) {
        DownloadListView.getCallback(view).refreshMenu();
    }
}
