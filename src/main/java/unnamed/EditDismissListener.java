package unnamed;

import android.content.DialogInterface;

import com.fenvoro.app.FavGridView;

/**
 * Empties the add-favorite dialog's fields when it closes, so it opens empty next time.
 */
public class EditDismissListener implements DialogInterface.OnDismissListener {
    private final FavGridView grid;

    public EditDismissListener(FavGridView grid) {
        this.grid = grid;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        FavGridView.getUrlEdit(grid).setText("");
        FavGridView.getTitleEdit(grid).setText("");
    }
}
