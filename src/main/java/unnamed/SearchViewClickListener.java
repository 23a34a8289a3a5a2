package unnamed;

import android.view.View;

import com.fenvoro.app.GoogleSearchView;

/**
 * A tap on the start page's search box opens the URL bar's editor, where the search is typed.
 */
public class SearchViewClickListener implements View.OnClickListener {
    private final GoogleSearchView view;

    public SearchViewClickListener(GoogleSearchView view) {
        this.view = view;
    }

    @Override
    public void onClick(View v) {
        BrowserControlListener listener = GoogleSearchView.getBrowserControlListener(view);
        if (listener != null) {
            listener.showUrlEdit();
        }
    }
}
