package unnamed;

import android.os.Handler;
import android.view.View;

import com.fenvoro.app.welcomePage.WelcomePageView2;
import com.fenvoro.puffin.R;

/**
 * The end of the second welcome page's demonstration, told from the timer's thread: on the
 * page's thread the page moves to its next phase, the start button comes back (to play it
 * again) and the button that leads on to the next page appears.
 */
public class LoadingFinishedCallback implements Runnable {
    private final WelcomePageView2 page;
    private final Handler handler;

    public LoadingFinishedCallback(WelcomePageView2 page, Handler handler) {
        this.page = page;
        this.handler = handler;
    }

    /** Called on the timer's thread once the loading overlay is done. */
    public void onLoadingFinished() {
        handler.post(this);
    }

    @Override
    public void run() {
        page.phase++;
        page.findViewById(R.id.welcome_page_2_start).setVisibility(View.VISIBLE);
        View next = page.findViewById(R.id.welcome_page_2_button);
        next.setVisibility(View.VISIBLE);
        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                page.listener.goToNextPage();
            }
        });
    }
}
