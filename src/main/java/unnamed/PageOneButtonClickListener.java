package unnamed;

import android.view.View;

import com.fenvoro.app.welcomePage.WelcomePageView1;

/**
 * The button of the first welcome page: on to the next page.
 */
public class PageOneButtonClickListener implements View.OnClickListener {
    private final WelcomePageView1 page;

    public PageOneButtonClickListener(WelcomePageView1 page) {
        this.page = page;
    }

    @Override
    public void onClick(View v) {
        page.listener.goToNextPage();
    }
}
