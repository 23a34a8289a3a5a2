package unnamed;

import android.view.View;

import com.fenvoro.puffin.SpeedDialItem;

/**
 * Wraps the click listener set on a SpeedDialItem, which is installed on the item's inner tile:
 * a tap on the tile reaches the caller's listener with the item itself as the clicked view, so
 * the listener can read the item's url and position. A null listener ignores taps.
 */
public class SpeedDialClickWrapper implements View.OnClickListener {
    private final SpeedDialItem item;
    private final View.OnClickListener listener;

    public SpeedDialClickWrapper(SpeedDialItem item, View.OnClickListener listener) {
        this.item = item;
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        if (listener != null) {
            listener.onClick(item);
        }
    }
}
