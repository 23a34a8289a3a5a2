package unnamed;

import android.view.MenuItem;

import com.fenvoro.lemon_java.ComboPuffinView;

/**
 * "Open in new window" in the link context menu of a WebView shown by a ComboPuffinView: the
 * host opens the link in a new window.
 */
public class OpenLinkInNewWindowMenuItemListener implements MenuItem.OnMenuItemClickListener {
    private final ComboPuffinView comboView;
    private final String url;

    public OpenLinkInNewWindowMenuItemListener(ComboPuffinView comboView, String url) {
        this.comboView = comboView;
        this.url = url;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        comboView.openNewWindow(url);
        return true;
    }
}
