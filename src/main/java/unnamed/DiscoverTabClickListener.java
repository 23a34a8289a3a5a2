package unnamed;

import android.view.View;

import com.fenvoro.app.StartPage;

/**
 * The discover tab of the start page: selects its page (tab index 2).
 */
public class DiscoverTabClickListener implements View.OnClickListener {
    private final StartPage page;

    public DiscoverTabClickListener(StartPage page) {
        this.page = page;
    }

    @Override
    public void onClick(View v) {
        StartPage.callSelectTab(page, 2);
    }
}
