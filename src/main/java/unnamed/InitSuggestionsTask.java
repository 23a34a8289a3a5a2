package unnamed;

import android.os.AsyncTask;

import com.fenvoro.app.UrlAutoCompleteTextView;

/**
 * Reads the URL editor's suggestions for the first time, off the main thread, and then starts
 * their periodic refresh.
 */
public class InitSuggestionsTask extends AsyncTask<Void, Void, Void> {
    private final UrlAutoCompleteTextView view;

    public InitSuggestionsTask(UrlAutoCompleteTextView view) {
        this.view = view;
    }

    @Override
    protected Void doInBackground(Void... unused) {
        UrlAutoCompleteTextView.getSuggestionProvider(view).load();
        return null;
    }

    @Override
    protected void onPostExecute(Void unused) {
        UrlAutoCompleteTextView.callScheduleRefresh(view);
    }
}
