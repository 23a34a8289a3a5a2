package unnamed;

import android.view.View;

import com.fenvoro.app.StartPage;

/**
 * The bookmarks tab of the start page: selects its page (tab index 1).
 */
public class BookmarksTabClickListener implements View.OnClickListener {
    private final StartPage page;

    public BookmarksTabClickListener(StartPage page) {
        this.page = page;
    }

    @Override
    public void onClick(View v) {
        StartPage.callSelectTab(page, 1);
    }
}
