package unnamed;

import android.view.View;

import com.fenvoro.puffin.SpeedDialItem;

/**
 * Long-click listener of a SpeedDialItem's inner tile: passes the long press on to the item, so
 * the long-click listener and context menu set on the item itself see it.
 */
public class SpeedDialLongClickListener implements View.OnLongClickListener {
    private final SpeedDialItem item;

    public SpeedDialLongClickListener(SpeedDialItem item) {
        this.item = item;
    }

    @Override
    public boolean onLongClick(View v) {
        return item.performLongClick();
    }
}
