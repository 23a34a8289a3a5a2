package unnamed;

import android.view.View;

import com.fenvoro.app.welcomePage.WelcomePageActivity;
import com.fenvoro.app.welcomePage.WelcomePageView3;

/**
 * "Get started" on the last welcome page: the welcome is over and the browser shows.
 */
public class GetStartedClickListener implements View.OnClickListener {
    private final WelcomePageView3 page;
    private final WelcomePageActivity activity;

    public GetStartedClickListener(WelcomePageView3 page, WelcomePageActivity activity) {
        this.page = page;
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.finish();
    }
}
