package unnamed;

import android.view.View;

import com.fenvoro.app.welcomePage.WelcomePageActivity;
import com.fenvoro.app.welcomePage.WelcomePageView3;

/**
 * The "skip" link of the last welcome page: leaves the welcome for the browser.
 */
public class SkipClickListener implements View.OnClickListener {
    private final WelcomePageView3 page;
    private final WelcomePageActivity activity;

    public SkipClickListener(WelcomePageView3 page, WelcomePageActivity activity) {
        this.page = page;
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.finish();
    }
}
