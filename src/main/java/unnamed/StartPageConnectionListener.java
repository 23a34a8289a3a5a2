package unnamed;

import com.fenvoro.app.StartPage;

/**
 * Brings the start page's ads up to date whenever the connection to the server is made: whether
 * they are shown depends on the session being active.
 */
public class StartPageConnectionListener implements ProgressListener {
    private final StartPage page;

    public StartPageConnectionListener(StartPage page) {
        this.page = page;
    }

    @Override
    public void onConnected() {
        StartPage.callUpdateAds(page);
    }
}
