/*
 * Runnable that asks the system input method service to show the soft keyboard for the find bar's
 * search field.
 */
package unnamed;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;

import com.fenvoro.app.FindInPageView;

/**
 * Opens the soft keyboard for the find bar's search field.
 */
public class FindInPageShowKeyboardTask implements Runnable {
    private final FindInPageView view;

    public FindInPageShowKeyboardTask(FindInPageView view) {
        this.view = view;
    }

    @Override
    public void run() {
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // SHOW_IMPLICIT marks the request as not coming from an explicit user action.
        imm.showSoftInput(view.searchField, InputMethodManager.SHOW_IMPLICIT);
    }
}
