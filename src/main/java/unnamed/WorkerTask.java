package unnamed;

import com.fenvoro.lemon_java.URLFetcher;

/**
 * The thread body of URLFetcher.StartNativeCallback: runs the request with the client the fetcher
 * chose (Apache client through a proxy, HttpURLConnection otherwise), then wakes the caller that
 * waits on the fetcher's lock.
 */
public class WorkerTask implements Runnable {
    private final URLFetcher fetcher;

    public WorkerTask(URLFetcher fetcher) {
        this.fetcher = fetcher;
    }

    @Override
    public void run() {
        try {
            if (URLFetcher.usesHttpClient(fetcher)) {
                URLFetcher.startHttpClientRequest(fetcher);
            } else {
                URLFetcher.startUrlConnectionRequest(fetcher);
            }
        } finally {
            Object lock = URLFetcher.getLock(fetcher);
            synchronized (lock) {
                lock.notify();
            }
        }
    }
}
