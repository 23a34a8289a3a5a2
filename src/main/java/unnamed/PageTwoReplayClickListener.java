package unnamed;

import android.view.View;

import com.fenvoro.app.welcomePage.WelcomePageView2;
import com.fenvoro.puffin.R;

/**
 * The replay icon of the second welcome page: back to the start of the demonstration, which
 * then plays again.
 */
public class PageTwoReplayClickListener implements View.OnClickListener {
    private final WelcomePageView2 page;

    public PageTwoReplayClickListener(WelcomePageView2 page) {
        this.page = page;
    }

    @Override
    public void onClick(View v) {
        page.phase = 0;
        page.findViewById(R.id.welcome_page_2_button).setVisibility(View.GONE);
        page.showLoadingAnimation();
    }
}
