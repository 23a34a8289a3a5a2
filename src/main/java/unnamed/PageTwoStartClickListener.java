package unnamed;

import android.view.View;

import com.fenvoro.app.welcomePage.WelcomePageView2;

/**
 * The start button of the second welcome page: plays its loading demonstration.
 */
public class PageTwoStartClickListener implements View.OnClickListener {
    private final WelcomePageView2 page;

    public PageTwoStartClickListener(WelcomePageView2 page) {
        this.page = page;
    }

    @Override
    public void onClick(View v) {
        page.showLoadingAnimation();
    }
}
