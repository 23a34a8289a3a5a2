package unnamed;

import android.view.View;

import com.fenvoro.app.StartPage;

/**
 * The apps tab of the start page: selects its page (tab index 3).
 */
public class AppsTabClickListener implements View.OnClickListener {
    private final StartPage page;

    public AppsTabClickListener(StartPage page) {
        this.page = page;
    }

    @Override
    public void onClick(View v) {
        StartPage.callSelectTab(page, 3);
    }
}
