package unnamed;

import android.view.View;

import com.fenvoro.puffin.BookmarksListView;

/**
 * BookmarksListView's new-folder button click listener. In edit mode the button shows "undo" and
 * leaves edit mode without removing anything; otherwise it opens the edit panel for a new folder.
 */
public class BookmarkNewFolderClickListener implements View.OnClickListener {
    private final BookmarksListView view;

    public BookmarkNewFolderClickListener(BookmarksListView view) {
        this.view = view;
    }

    @Override
    public void onClick(View v) {
        if (BookmarksListView.isEditMode(view)) {
            BookmarksListView.callExitEditMode(view);
            return;
        }
        MenuRequest request = new MenuRequest(MenuSide.RIGHT_MENU, MenuSource.EDIT_BOOKMARK);
        request.putString("title", "");
        request.putString("url", "");
        request.putInt("id", -1);
        request.putInt("isFolder", 1);
        BookmarksListView.getCallback(view).navigateMenu(request);
    }
}
