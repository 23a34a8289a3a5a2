/*
 * Copies a tapped suggestion from the grid's suggestion adapter into the add-favorite dialog's URL
 * and title fields.
 */
package unnamed;

import android.view.View;
import android.widget.AdapterView;

import com.fenvoro.app.FavGridView;

/**
 * A suggestion tapped in the add-favorite dialog fills in its URL and title.
 */
public class FavSuggestionClickListener implements AdapterView.OnItemClickListener {
    private final FavGridView grid;

    public FavSuggestionClickListener(FavGridView grid) {
        this.grid = grid;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        SuggestionAdapter adapter = FavGridView.getSuggestionAdapter(grid);
        // Returns without change when there is no adapter or the position lies outside its current
        // rows.
        if (adapter == null || position < 0 || position >= adapter.getCount()) {
            return;
        }
        Suggestion suggestion = (Suggestion) adapter.getItem(position);
        FavGridView.getUrlEdit(grid).setText(suggestion.url);
        // A suggestion with no title clears the title field rather than leaving the old text.
        FavGridView.getTitleEdit(grid).setText(suggestion.title != null ? suggestion.title : "");
    }
}
