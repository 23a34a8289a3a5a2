package unnamed;

import android.os.Handler;
import android.widget.LinearLayout;

import com.fenvoro.app.welcomePage.WelcomePageView2;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Ends the second welcome page's loading overlay when its time is up: the overlay leaves the page
 * (on the page's thread), the timer stops and the page is told the loading finished.
 */
public class LoadingAnimationTimerTask extends TimerTask {
    private final WelcomePageView2 page;
    private final Handler handler;
    private final LinearLayout container;
    private final Timer timer;
    private final LoadingFinishedCallback callback;

    public LoadingAnimationTimerTask(WelcomePageView2 page, Handler handler, LinearLayout container,
            Timer timer, LoadingFinishedCallback callback) {
        this.page = page;
        this.handler = handler;
        this.container = container;
        this.timer = timer;
        this.callback = callback;
    }

    @Override
    public void run() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                page.removeView(container);
            }
        });
        timer.cancel();
        callback.onLoadingFinished();
    }
}
