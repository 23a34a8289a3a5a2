package unnamed;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.fenvoro.puffin.BookmarksController;
import com.fenvoro.puffin.EditBookmarkView;

/**
 * EditBookmarkView's done button click listener: saves the form into the bookmark database under
 * the folder chosen in the spinner (a new row when the id is -1, else that row), hides the soft
 * keyboard and steps the menu back to the panel below. A folder without a name is not saved.
 */
public class BookmarkDoneClickListener implements View.OnClickListener {
    private final EditBookmarkView view;

    public BookmarkDoneClickListener(EditBookmarkView view) {
        this.view = view;
    }

    @Override
    public void onClick(View v) {
        String title = EditBookmarkView.getTitleEdit(view).getText().toString();
        String url = EditBookmarkView.getAddressEdit(view).getText().toString();
        int parentId = (int) EditBookmarkView.getFolderSpinner(view).getSelectedItemId();
        int id = EditBookmarkView.getFolderId(view);
        if (EditBookmarkView.isFolder(view)) {
            if (title.length() > 0) {
                BookmarksController.editFolder(title, parentId, id);
            }
        } else {
            BookmarksController.editBookmark(view.getContext(), url, title, null, true, true, parentId, id);
        }
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        EditBookmarkView.getListener(view).refreshMenu();
    }
}
