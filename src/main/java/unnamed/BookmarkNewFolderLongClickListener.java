package unnamed;

import com.fenvoro.puffin.BookmarksListView;

/**
 * BookmarksListView's new-folder button long-click listener: shows what the button does.
 */
public class BookmarkNewFolderLongClickListener extends BookmarkDeleteLongClickListener {
    public BookmarkNewFolderLongClickListener(BookmarksListView view) {
        super(view);
    }
}
