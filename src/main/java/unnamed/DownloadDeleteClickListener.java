package unnamed;

import android.view.View;

import com.fenvoro.puffin.DownloadListView;

/**
 * DownloadListView's delete button click listener: takes the completed and failed downloads off
 * the list and reloads it; running downloads stay.
 */
public class DownloadDeleteClickListener implements View.OnClickListener {
    private final DownloadListView view;

    public DownloadDeleteClickListener(DownloadListView view) {
        this.view = view;
    }

    @Override
    public void onClick(View v) {
        DownloadDatabase.getInstance(view.getContext()).clearDownloads();
        DownloadListView.callReload(view);
    }
}
