package unnamed;

import android.view.MenuItem;

import com.fenvoro.lemon_java.ComboPuffinView;

/**
 * "Open" in the link context menu of a WebView shown by a ComboPuffinView: loads the link in
 * that view.
 */
public class OpenLinkMenuItemListener implements MenuItem.OnMenuItemClickListener {
    private final ComboPuffinView comboView;
    private final String url;

    public OpenLinkMenuItemListener(ComboPuffinView comboView, String url) {
        this.comboView = comboView;
        this.url = url;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        comboView.loadUrl(url);
        return true;
    }
}
