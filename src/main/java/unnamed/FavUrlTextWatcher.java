package unnamed;

import android.text.Editable;
import android.text.TextWatcher;

import com.fenvoro.app.FavGridView;

/**
 * URL (or title) field of the add-favorite dialog: as it changes, the suggestion list is
 * narrowed to the history and bookmark entries matching both fields.
 */
public class FavUrlTextWatcher implements TextWatcher {
    private final FavGridView grid;

    public FavUrlTextWatcher(FavGridView grid) {
        this.grid = grid;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        SuggestionAdapter adapter = FavGridView.getSuggestionAdapter(grid);
        if (adapter != null) {
            SuggestionAdapter.updateQuery(adapter, FavGridView.getTitleEdit(grid).getText().toString(),
                    FavGridView.getUrlEdit(grid).getText().toString());
        }
    }
}
