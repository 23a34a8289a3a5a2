/*
 * Opens a URL suggestion tapped in the URL editor's list by submitting its URL through the editor.
 */
package unnamed;

import android.view.View;
import android.widget.AdapterView;

import com.fenvoro.app.UrlAutoCompleteTextView;

/**
 * A suggestion tapped under the URL editor is opened.
 */
public class SuggestionClickListener implements AdapterView.OnItemClickListener {
    private final UrlAutoCompleteTextView view;

    public SuggestionClickListener(UrlAutoCompleteTextView view) {
        this.view = view;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View item, int position, long id) {
        // The item comes from the list's adapter; anything other than a Suggestion, a null item
        // included, is ignored.
        Object suggestion = parent.getItemAtPosition(position);
        if (suggestion instanceof Suggestion) {
            UrlAutoCompleteTextView.callSubmitUrl(view, ((Suggestion) suggestion).url);
        }
    }
}
