package unnamed;

import android.graphics.Bitmap;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.fenvoro.lemon_java.ComboPuffinView;
import com.fenvoro.lemon_java.PuffinWebView;

/**
 * Web client of a PuffinWebView: page starts and finishes go to the ComboPuffinView that hosts the
 * view. On each start the mobile view is applied again, as the combo view asks for it (browser
 * mode 2) or the preference does; the user agent also depends on the new page's URL. After the
 * view has been released nothing is passed on.
 */
public class PuffinWebViewClient extends WebViewClient {
    private final PuffinWebView webView;

    /**
     * The callers pass null as the second argument; nothing is read from it.
     */
    public PuffinWebViewClient(PuffinWebView webView, Object unused) {
        this.webView = webView;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        ComboPuffinView comboView = PuffinWebView.getComboView(webView);
        if (comboView != null) {
            webView.updateMobileView(comboView.getBrowserMode() == 2);
            comboView.onPageStarted(view, url);
        }
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        ComboPuffinView comboView = PuffinWebView.getComboView(webView);
        if (comboView != null) {
            comboView.onPageFinished(view, url);
        }
    }
}
