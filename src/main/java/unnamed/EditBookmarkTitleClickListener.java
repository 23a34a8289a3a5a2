package unnamed;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.fenvoro.puffin.EditBookmarkView;

/**
 * EditBookmarkView's title click listener: leaves the form without saving. The soft keyboard
 * opened for the title field is hidden and the menu steps back to the panel below.
 */
public class EditBookmarkTitleClickListener implements View.OnClickListener {
    private final EditBookmarkView view;

    public EditBookmarkTitleClickListener(EditBookmarkView view) {
        this.view = view;
    }

    @Override
    public void onClick(View v) {
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(EditBookmarkView.getTitleEdit(view).getWindowToken(), 0);
        EditBookmarkView.getListener(view).refreshMenu();
    }
}
