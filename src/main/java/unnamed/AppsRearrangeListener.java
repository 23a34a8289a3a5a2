package unnamed;

import com.fenvoro.app.DraggableCustomGridView;
import com.fenvoro.app.PuffinAppsGridView;

/**
 * Keeps the apps in the order the user dragged their tiles into.
 */
public class AppsRearrangeListener implements DraggableCustomGridView.OnRearrangeListener {
    private final PuffinAppsGridView grid;

    public AppsRearrangeListener(PuffinAppsGridView grid) {
        this.grid = grid;
    }

    @Override
    public void onRearrange(int fromIndex, int toIndex) {
        PuffinAppsManager.getInstance(grid.getContext()).moveApp(fromIndex, toIndex);
    }
}
