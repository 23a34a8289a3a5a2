package unnamed;

import android.view.MenuItem;

import com.fenvoro.lemon_java.PuffinView;

/**
 * "Save image" in the context menu: saves the long-pressed image to the Downloads folder under
 * the name of its source url, asking for storage permission first when needed.
 */
public class SaveImageMenuListener implements MenuItem.OnMenuItemClickListener {
    private final PuffinView view;

    public SaveImageMenuListener(PuffinView view) {
        this.view = view;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        PuffinView.callRequestSave(view, PuffinView.getHighlightSrc(view));
        return true;
    }
}
