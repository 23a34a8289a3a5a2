package unnamed;

import android.app.Dialog;
import android.view.View;

import com.fenvoro.app.FavGridView;

/**
 * Cancel button of the add-favorite dialog: closes it without adding anything.
 */
public class FavCancelClickListener implements View.OnClickListener {
    private final FavGridView grid;

    public FavCancelClickListener(FavGridView grid) {
        this.grid = grid;
    }

    @Override
    public void onClick(View v) {
        Dialog dialog = FavGridView.getEditDialog(grid);
        if (dialog != null) {
            dialog.cancel();
        }
    }
}
