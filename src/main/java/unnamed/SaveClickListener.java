package unnamed;

import android.app.Dialog;
import android.view.View;

import com.fenvoro.app.FavGridView;
import com.fenvoro.lemon_java.LemonUtilities;

/**
 * Save button of the add-favorite dialog: adds the typed site at the add button's place (an
 * empty title takes the URL; a site already among the favorites is not added twice) and closes
 * the dialog. Nothing happens while the URL is empty.
 */
public class SaveClickListener implements View.OnClickListener {
    private final FavGridView grid;

    public SaveClickListener(FavGridView grid) {
        this.grid = grid;
    }

    @Override
    public void onClick(View v) {
        String url = FavGridView.getUrlEdit(grid).getText().toString().trim();
        if (url.length() == 0) {
            return;
        }
        url = LemonUtilities.smartUrlFilter(url);
        String title = FavGridView.getTitleEdit(grid).getText().toString().trim();
        if (title.length() == 0) {
            title = url;
        }
        if (!FavGridView.containsUrl(grid, url)) {
            FavGridView.appendFavorite(grid, FavGridView.getSelectedIndex(grid), title, url);
        }
        Dialog dialog = FavGridView.getEditDialog(grid);
        if (dialog != null) {
            dialog.dismiss();
        }
    }
}
