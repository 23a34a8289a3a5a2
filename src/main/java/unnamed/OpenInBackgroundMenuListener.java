package unnamed;

import android.view.MenuItem;

import com.fenvoro.lemon_java.PuffinView;

/**
 * "Open in background" in the link context menu: the host opens the long-pressed link in a new
 * window that is not brought to the front.
 */
public class OpenInBackgroundMenuListener implements MenuItem.OnMenuItemClickListener {
    private final PuffinView view;

    public OpenInBackgroundMenuListener(PuffinView view) {
        this.view = view;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        PuffinView.getComboView(view).openInBackground(PuffinView.getHighlightHref(view));
        return true;
    }
}
