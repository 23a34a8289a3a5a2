package unnamed;

import android.text.Editable;
import android.text.TextWatcher;

import com.fenvoro.app.UrlAutoCompleteTextView;

/**
 * Follows the text of the URL editor. Text that contains a line break (pasted or from a hardware
 * keyboard) is entered: the URL without the break is opened shortly after. Other text asks the
 * suggestion provider for matching pages.
 */
public class UrlTextWatcher implements TextWatcher {
    private final UrlAutoCompleteTextView view;

    public UrlTextWatcher(UrlAutoCompleteTextView view) {
        this.view = view;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        String text = s.toString();
        if (text.indexOf('\n') != -1 || text.indexOf('\r') != -1) {
            UrlAutoCompleteTextView.callSubmitUrlDelayed(view, text.replace("\n", "").replace("\r", "").trim());
            return;
        }
        if (UrlAutoCompleteTextView.getSuggestionAdapter(view) != null) {
            UrlAutoCompleteTextView.getSuggestionProvider(view).query(text);
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
    }
}
