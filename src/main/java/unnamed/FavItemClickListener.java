package unnamed;

import android.app.Dialog;
import android.view.View;
import android.widget.AdapterView;

import com.fenvoro.app.FavGridView;
import com.fenvoro.app.StartPageBaseItem;

/**
 * A tap in the favorites grid: the add button opens the dialog that adds a favorite at its place;
 * a favorite or pushed bookmark opens its page.
 */
public class FavItemClickListener implements AdapterView.OnItemClickListener {
    private final FavGridView grid;

    public FavItemClickListener(FavGridView grid) {
        this.grid = grid;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (view == FavGridView.getAddButton(grid)) {
            FavGridView.setSelectedIndex(grid, position);
            FavGridView.openEditDialog(grid);
            Dialog dialog = FavGridView.getEditDialog(grid);
            if (dialog != null) {
                dialog.show();
            }
        } else if (view instanceof StartPageBaseItem) {
            String url = ((StartPageBaseItem) view).getUrl();
            BrowserControlListener listener = FavGridView.getBrowserControlListener(grid);
            if (listener != null && url != null && url.length() > 0) {
                listener.loadUrl(url);
            }
        }
    }
}
