package unnamed;

import com.fenvoro.app.UrlAutoCompleteTextView;

/**
 * Opens a URL from the URL editor a moment after it was entered.
 */
public class DelayedSubmitTask implements Runnable {
    private final UrlAutoCompleteTextView view;
    private final String url;

    public DelayedSubmitTask(UrlAutoCompleteTextView view, String url) {
        this.view = view;
        this.url = url;
    }

    @Override
    public void run() {
        UrlAutoCompleteTextView.callSubmitUrl(view, url);
    }
}
