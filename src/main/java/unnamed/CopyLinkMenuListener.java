package unnamed;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.MenuItem;

import com.fenvoro.lemon_java.PuffinView;

/**
 * "Copy link URL" in the link context menu: puts the long-pressed link's url on the device
 * clipboard.
 */
public class CopyLinkMenuListener implements MenuItem.OnMenuItemClickListener {
    private final PuffinView view;

    public CopyLinkMenuListener(PuffinView view) {
        this.view = view;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        String href = PuffinView.getHighlightHref(view);
        ClipboardManager clipboard =
                (ClipboardManager) view.getContext().getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText(href, href));
        return true;
    }
}
