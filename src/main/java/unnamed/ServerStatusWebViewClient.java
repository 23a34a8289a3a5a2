package unnamed;

import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.fenvoro.lemon_java.DiagnosticsView;

/**
 * Web client of the service status page: links open inside the panel, and the spinner goes away
 * once a page has finished loading.
 */
public class ServerStatusWebViewClient extends WebViewClient {
    private final DiagnosticsView view;

    public ServerStatusWebViewClient(DiagnosticsView view) {
        this.view = view;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView webView, String url) {
        return false;
    }

    @Override
    public void onPageFinished(WebView webView, String url) {
        DiagnosticsView.getProgressBar(view).setVisibility(View.GONE);
    }
}
