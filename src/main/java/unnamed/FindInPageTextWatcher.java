package unnamed;

import android.text.Editable;
import android.text.TextWatcher;

import com.fenvoro.app.FindInPageView;

/**
 * Changed search text in the find bar makes the next search a new one rather than a step to the
 * next match.
 */
public class FindInPageTextWatcher implements TextWatcher {
    private final FindInPageView view;

    public FindInPageTextWatcher(FindInPageView view) {
        this.view = view;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        view.firstSearch = true;
    }
}
