package unnamed;

import android.view.View;

import com.fenvoro.app.StartPage;

/**
 * The most visited tab of the start page: selects its page (tab index 0).
 */
public class MostVisitedTabClickListener implements View.OnClickListener {
    private final StartPage page;

    public MostVisitedTabClickListener(StartPage page) {
        this.page = page;
    }

    @Override
    public void onClick(View v) {
        StartPage.callSelectTab(page, 0);
    }
}
