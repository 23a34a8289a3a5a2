package unnamed;

import com.fenvoro.app.UrlAutoCompleteTextView;

/**
 * Periodic refresh of the URL editor's suggestions, so pages visited since are offered too. Runs
 * on the editor's scheduler thread.
 */
public class RefreshTask implements Runnable {
    private final UrlAutoCompleteTextView view;

    public RefreshTask(UrlAutoCompleteTextView view) {
        this.view = view;
    }

    @Override
    public void run() {
        UrlAutoCompleteTextView.getSuggestionProvider(view).load();
    }
}
