package unnamed;

import android.view.View;
import android.widget.AdapterView;

import com.fenvoro.app.UrlAutoCompleteTextView;

/**
 * Moving the highlight through the URL editor's suggestions (keys or trackball) shows the
 * highlighted URL in the field, without filtering the list again.
 */
public class SuggestionSelectListener implements AdapterView.OnItemSelectedListener {
    private final UrlAutoCompleteTextView view;

    public SuggestionSelectListener(UrlAutoCompleteTextView view) {
        this.view = view;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View item, int position, long id) {
        Object suggestion = parent.getItemAtPosition(position);
        if (suggestion instanceof Suggestion) {
            view.setText(((Suggestion) suggestion).url, false);
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }
}
