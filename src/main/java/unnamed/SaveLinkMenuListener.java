package unnamed;

import android.view.MenuItem;
import android.webkit.URLUtil;

import com.fenvoro.lemon_java.PuffinView;

/**
 * "Save link" in the link context menu: hands the long-pressed link to the host as a download,
 * named after the link.
 */
public class SaveLinkMenuListener implements MenuItem.OnMenuItemClickListener {
    private final PuffinView view;

    public SaveLinkMenuListener(PuffinView view) {
        this.view = view;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        String href = PuffinView.getHighlightHref(view);
        String fileName = URLUtil.guessFileName(href, null, null);
        PuffinView.getComboView(view).onDownloadStart(href, fileName);
        return true;
    }
}
