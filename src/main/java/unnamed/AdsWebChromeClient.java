package unnamed;

import android.os.Message;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.fenvoro.app.AdsView;
import com.fenvoro.lemon_java.LemonUtilities;

/**
 * The ad page's chrome client: a window the ad opens is not shown; the address it is opened with
 * goes to another browser.
 */
public class AdsWebChromeClient extends WebChromeClient {
    private final AdsView view;

    public AdsWebChromeClient(AdsView view) {
        this.view = view;
    }

    @Override
    public boolean onCreateWindow(WebView webView, boolean isDialog, boolean isUserGesture, Message resultMsg) {
        final WebView popup = new WebView(webView.getContext());
        popup.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView target, String url) {
                LemonUtilities.openUrlByOtherBrowser(AdsView.getActivity(view), url);
                target.destroy();
                return true;
            }
        });
        WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
        transport.setWebView(popup);
        resultMsg.sendToTarget();
        return true;
    }
}
