package unnamed;

import android.view.MenuItem;

import com.fenvoro.lemon_java.PuffinView;

/**
 * "Download help" in the download menu: opens the browser's help page, the one the Help menu
 * opens, in a new window. The pending download is left as it is.
 */
public class DownloadHelpMenuListener implements MenuItem.OnMenuItemClickListener {
    private final PuffinView view;

    public DownloadHelpMenuListener(PuffinView view) {
        this.view = view;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        PuffinView.getComboView(view).openNewWindow("http://www.site.example/help/");
        return true;
    }
}
