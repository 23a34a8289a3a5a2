package unnamed;

import java.util.TimerTask;

import com.fenvoro.lemon_java.URLFetcher;

/**
 * Scheduled by URLFetcher.StartNativeCallback: when the request has not finished in time, the
 * fetcher records the timeout and wakes its waiting caller.
 */
public class TimeoutTask extends TimerTask {
    private final URLFetcher fetcher;

    public TimeoutTask(URLFetcher fetcher) {
        this.fetcher = fetcher;
    }

    @Override
    public void run() {
        URLFetcher.handleTimeout(fetcher);
    }
}
