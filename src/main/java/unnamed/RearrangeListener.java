package unnamed;

import com.fenvoro.app.DraggableCustomGridView;
import com.fenvoro.app.FavGridView;

/**
 * Stores the favorites in the order the user dragged them into: the moved entry goes to its new
 * index and the ones between shift by one.
 */
public class RearrangeListener implements DraggableCustomGridView.OnRearrangeListener {
    private final FavGridView grid;

    public RearrangeListener(FavGridView grid) {
        this.grid = grid;
    }

    @Override
    public void onRearrange(int fromIndex, int toIndex) {
        FavEntry moved = FavGridView.readFavoriteAt(grid, fromIndex);
        if (fromIndex < toIndex) {
            for (int i = fromIndex; i < toIndex; i++) {
                FavGridView.storeFavoriteAt(grid, i, FavGridView.readFavoriteAt(grid, i + 1));
            }
        } else {
            for (int i = fromIndex; i > toIndex; i--) {
                FavGridView.storeFavoriteAt(grid, i, FavGridView.readFavoriteAt(grid, i - 1));
            }
        }
        FavGridView.storeFavoriteAt(grid, toIndex, moved);
    }
}
