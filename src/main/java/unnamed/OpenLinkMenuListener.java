package unnamed;

import android.view.MenuItem;

import com.fenvoro.lemon_java.PuffinView;

/**
 * "Open" in the link context menu: loads the long-pressed link in this page.
 */
public class OpenLinkMenuListener implements MenuItem.OnMenuItemClickListener {
    private final PuffinView view;

    public OpenLinkMenuListener(PuffinView view) {
        this.view = view;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        view.loadUrl(PuffinView.getHighlightHref(view));
        return true;
    }
}
