package unnamed;

import android.view.View;

import com.fenvoro.app.GoogleSearchView;

/**
 * A tap on the search box's engine name opens the settings, where the search engine is chosen.
 */
public class SearchTextClickListener implements View.OnClickListener {
    private final GoogleSearchView view;

    public SearchTextClickListener(GoogleSearchView view) {
        this.view = view;
    }

    @Override
    public void onClick(View v) {
        BrowserControlListener listener = GoogleSearchView.getBrowserControlListener(view);
        if (listener != null) {
            listener.navigateMenu(new MenuRequest(MenuSide.RIGHT_MENU, MenuSource.SETTINGS));
        }
    }
}
