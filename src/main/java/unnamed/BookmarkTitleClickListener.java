package unnamed;

import android.view.View;

import com.fenvoro.puffin.BookmarksListView;

/**
 * BookmarksListView's title click listener: inside a folder it goes up one level; at the root it
 * steps the menu back to the panel below.
 */
public class BookmarkTitleClickListener implements View.OnClickListener {
    private final BookmarksListView view;

    public BookmarkTitleClickListener(BookmarksListView view) {
        this.view = view;
    }

    @Override
    public void onClick(View v) {
        if (BookmarksListView.getFolderId(view) != 0) {
            BookmarksListView.callGoUp(view);
        } else {
            BookmarksListView.getCallback(view).refreshMenu();
        }
    }
}
