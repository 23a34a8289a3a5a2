package unnamed;

import com.fenvoro.app.AdsView;

/**
 * Reloads the ads view's configuration from the server details on every connect.
 */
public class AdsConfigListener implements ProgressListener {
    private final AdsView view;

    public AdsConfigListener(AdsView view) {
        this.view = view;
    }

    @Override
    public void onConnected() {
        AdsView.callLoadConfig(view);
    }
}
