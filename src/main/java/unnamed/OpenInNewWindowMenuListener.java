package unnamed;

import android.view.MenuItem;

import com.fenvoro.lemon_java.PuffinView;

/**
 * "Open in new window" in the link context menu: the host opens the long-pressed link in a new
 * window.
 */
public class OpenInNewWindowMenuListener implements MenuItem.OnMenuItemClickListener {
    private final PuffinView view;

    public OpenInNewWindowMenuListener(PuffinView view) {
        this.view = view;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        PuffinView.getComboView(view).openNewWindow(PuffinView.getHighlightHref(view));
        return true;
    }
}
