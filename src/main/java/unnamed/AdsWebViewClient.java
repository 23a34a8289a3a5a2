package unnamed;

import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.fenvoro.app.AdsView;
import com.fenvoro.lemon_java.LemonUtilities;

/**
 * The ad page's client: once a page has loaded, its height is checked so the banner shows when
 * it fits; a link followed in the banner opens in another browser, not in the banner.
 */
public class AdsWebViewClient extends WebViewClient {
    private final AdsView view;

    public AdsWebViewClient(AdsView view) {
        this.view = view;
    }

    @Override
    public void onPageFinished(WebView webView, String url) {
        AdsView.getHandler(view).post(AdsView.getCheckHeightRunnable(view));
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView webView, String url) {
        LemonUtilities.openUrlByOtherBrowser(AdsView.getActivity(view), url);
        return true;
    }
}
