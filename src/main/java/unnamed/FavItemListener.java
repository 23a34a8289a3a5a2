package unnamed;

import android.graphics.Bitmap;

import com.fenvoro.app.FavGridView;
import com.fenvoro.app.StartPageItem;

/**
 * Keeps the color a favorite's tile computed from its favicon, so the tile shows it at once next
 * time.
 */
public class FavItemListener implements StartPageItemListener {
    private final FavGridView grid;

    public FavItemListener(FavGridView grid) {
        this.grid = grid;
    }

    @Override
    public void onFaviconLoaded(StartPageItem item, Bitmap bitmap, int color) {
        int index = grid.indexOfChild(item);
        if (index < 0) {
            return;
        }
        FavEntry entry = FavGridView.readFavoriteAt(grid, index);
        entry.color = color;
        FavGridView.storeFavoriteAt(grid, index, entry);
    }
}
