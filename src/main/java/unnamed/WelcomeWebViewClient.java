package unnamed;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.fenvoro.puffin.WelcomeView;

/**
 * The welcome page's web client. The page is put in front once it has loaded, unless loading
 * failed or the welcome was dismissed meanwhile. A link followed from the page ends the welcome.
 */
public class WelcomeWebViewClient extends WebViewClient {
    private final WelcomeView welcomeView;

    public WelcomeWebViewClient(WelcomeView welcomeView) {
        this.welcomeView = welcomeView;
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        // Nothing to welcome the user with; the portrait lock is released as dismiss does.
        WelcomeView.setDismissed(welcomeView, true);
        ((Activity) welcomeView.getContext()).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        if (!WelcomeView.isDismissed(welcomeView) && welcomeView.getParent() == null) {
            welcomeView.showInWindow();
        }
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        WelcomeView.setDismissed(welcomeView, true);
        welcomeView.dismiss();
        return true;
    }
}
