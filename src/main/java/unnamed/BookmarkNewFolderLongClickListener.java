package unnamed;

import android.view.View;
import android.widget.Toast;

import com.fenvoro.puffin.BookmarksListView;

/**
 * BookmarksListView's new-folder button long-click listener: shows what the button does.
 */
public class BookmarkNewFolderLongClickListener implements View.OnLongClickListener {
    private final BookmarksListView view;

    public BookmarkNewFolderLongClickListener(BookmarksListView view) {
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
