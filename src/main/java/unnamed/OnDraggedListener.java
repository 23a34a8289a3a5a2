package unnamed;

import android.view.View;

/**
 * Follows a drag in one of the start page's grids. view is the grid, position and id the child
 * index of the dragged item, and y is measured from the grid's bottom edge, so it is positive
 * below the grid.
 */
public interface OnDraggedListener {
    /** Returns whether the item may be dragged. */
    boolean onDragStart(View view, int position);

    /** Returns whether the grid may move the item to the cell under the finger. */
    boolean onDragMove(View view, float x, float y, int id);

    /** Returns whether the dropped item was removed. */
    boolean onDragEnd(View view, float x, float y, int id);
}
