package unnamed;

import android.view.View;
import android.widget.Toast;

/**
 * Long-click listener of a panel's button (BookmarksListView's delete button, and the buttons of
 * the listeners that extend it): shows what the button does.
 */
public class BookmarkDeleteLongClickListener implements View.OnLongClickListener {
    private final View view;

    public BookmarkDeleteLongClickListener(View view) {
        this.view = view;
    }

    @Override
    public boolean onLongClick(View v) {
        // The button's content description says what it does; without one nothing is shown.
        CharSequence hint = v.getContentDescription();
        if (hint == null || hint.length() == 0) {
            return false;
        }
        Toast.makeText(view.getContext(), hint, Toast.LENGTH_SHORT).show();
        return true;
    }
}
