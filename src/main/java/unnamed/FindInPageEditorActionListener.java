/*
 * Editor-action listener for the find field that starts a forward search on the keyboard's action
 * key or Enter.
 */
package unnamed;

import android.view.KeyEvent;
import android.widget.TextView;

import com.fenvoro.app.FindInPageView;

/**
 * The keyboard's action key (or Enter) in the find bar searches forward.
 */
public class FindInPageEditorActionListener implements TextView.OnEditorActionListener {
    private final FindInPageView view;

    public FindInPageEditorActionListener(FindInPageView view) {
        this.view = view;
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Only a null event from a keyboard action, or a key-down, searches, so one Enter press
        // searches once; every event is consumed.
        if (event != null && event.getAction() != KeyEvent.ACTION_DOWN) {
            return true;
        }
        FindInPageView.callSearchForward(view);
        return true;
    }
}
