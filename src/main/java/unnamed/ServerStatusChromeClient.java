package unnamed;

import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.fenvoro.lemon_java.DiagnosticsView;

/**
 * Chrome client of the service status page: the panel's spinner shows while the page loads.
 */
public class ServerStatusChromeClient extends WebChromeClient {
    private final DiagnosticsView view;

    public ServerStatusChromeClient(DiagnosticsView view) {
        this.view = view;
    }

    @Override
    public void onProgressChanged(WebView webView, int newProgress) {
        DiagnosticsView.getProgressBar(view).setVisibility(newProgress < 100 ? View.VISIBLE : View.GONE);
    }
}
