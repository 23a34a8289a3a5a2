package unnamed;

import android.view.MenuItem;
import android.widget.PopupMenu;

import com.fenvoro.puffin.DownloadManagerActivity;

/**
 * An entry of the download manager's popup menu: handled like the same options-menu entry.
 */
public class DownloadPopupMenuListener implements PopupMenu.OnMenuItemClickListener {
    private final DownloadManagerActivity activity;

    public DownloadPopupMenuListener(DownloadManagerActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        return DownloadManagerActivity.handleMenuItem(activity, item);
    }
}
