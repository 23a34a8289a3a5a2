package unnamed;

import android.view.MenuItem;
import android.widget.PopupMenu;

import com.fenvoro.puffin.ExtensionActivity;

/**
 * An entry of the extensions screen's popup menu: handled like the same options-menu entry.
 */
public class ExtensionPopupMenuListener implements PopupMenu.OnMenuItemClickListener {
    private final ExtensionActivity activity;

    public ExtensionPopupMenuListener(ExtensionActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        return ExtensionActivity.handleMenuItem(activity, item);
    }
}
