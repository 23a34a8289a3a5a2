package unnamed;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.fenvoro.app.welcomePage.WelcomePageActivity;
import com.fenvoro.puffin.R;

/**
 * Decides when the welcome pager's second page plays its demonstration besides when it is
 * turned to: when the user comes back to the welcome screen while that page is showing.
 */
public class WelcomePagePresenter {
    private final WelcomePageActivity view;
    private final WelcomePagePresenterListener listener;
    private boolean paused;

    public WelcomePagePresenter(WelcomePageActivity view, WelcomePagePresenterListener listener) {
        this.view = view;
        this.listener = listener;
    }

    public void resume() {
        View pager = view.findViewById(R.id.welcome_page_viewpager);
        if (paused && pager instanceof ViewPager && ((ViewPager) pager).getCurrentItem() == 1) {
            listener.showSecondPageAnimation();
        }
        paused = false;
    }

    public void pause() {
        paused = true;
    }
}
