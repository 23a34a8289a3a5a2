package unnamed;

import com.fenvoro.app.FavGridView;

/**
 * Title field of the add-favorite dialog: narrows the suggestions like the URL field's watcher,
 * to the history and bookmark entries matching both fields.
 */
public class TitleTextWatcher extends FavUrlTextWatcher {
    public TitleTextWatcher(FavGridView grid) {
        super(grid);
    }
}
