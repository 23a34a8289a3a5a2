package unnamed;

import android.content.SharedPreferences;
import android.view.ViewTreeObserver;

import com.fenvoro.app.StartPage;

/**
 * Runs once, on the start page's first layout: the pages then have their positions, so the tab
 * the user last chose (stored under "speed_dial_last_tab", bookmarks by default) can be selected
 * and scrolled to.
 */
public class StartPageLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    private final StartPage page;

    public StartPageLayoutListener(StartPage page) {
        this.page = page;
    }

    @Override
    public void onGlobalLayout() {
        page.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        SharedPreferences prefs = StartPage.getPrefs(page);
        int tab = prefs != null ? prefs.getInt("speed_dial_last_tab", 1) : 1;
        StartPage.callSelectTab(page, tab);
    }
}
