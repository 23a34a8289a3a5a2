package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.fenvoro.lemon_java.PopupUIView;

/**
 * Web client of a PopupUIView. Nobody else shows the popup: it opens in its dialog once its page
 * has loaded, and only once. A page that fails to load closes the popup unseen. Web links open
 * inside the popup; any other link, such as a market: link to the app's store page, is handed to
 * the system and closes the popup.
 */
public class PopupWebViewClient extends WebViewClient {
    private final PopupUIView view;

    public PopupWebViewClient(PopupUIView view) {
        this.view = view;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView webView, String url) {
        Uri uri = Uri.parse(url);
        String scheme = uri.getScheme();
        if ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme)) {
            return false;
        }
        Activity activity = PopupUIView.getActivity(view);
        if (activity != null) {
            try {
                activity.startActivity(new Intent(Intent.ACTION_VIEW, uri));
            } catch (Exception e) {
                // No application handles the link; the popup still closes.
            }
        }
        view.closePopup();
        return true;
    }

    @Override
    public void onPageFinished(WebView webView, String url) {
        // closePopup clears the activity, so a popup closed before its page loaded stays closed.
        if (!PopupUIView.isPopupShown(view) && PopupUIView.getActivity(view) != null) {
            PopupUIView.setPopupShown(view, true);
            view.showDialog();
        }
    }

    @Override
    @SuppressWarnings("deprecation")
    public void onReceivedError(WebView webView, int errorCode, String description, String failingUrl) {
        if (!PopupUIView.isPopupShown(view)) {
            view.closePopup();
        }
    }
}
