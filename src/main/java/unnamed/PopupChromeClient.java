package unnamed;

import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.fenvoro.lemon_java.PopupUIView;

/**
 * Chrome client of a PopupUIView: a page script that closes its window closes the popup.
 */
public class PopupChromeClient extends WebChromeClient {
    private final PopupUIView view;

    public PopupChromeClient(PopupUIView view) {
        this.view = view;
    }

    @Override
    public void onCloseWindow(WebView window) {
        view.closePopup();
    }
}
