package unnamed;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.fenvoro.lemon_java.ComboPuffinView;
import com.fenvoro.lemon_java.PuffinWebView;

/**
 * Chrome client of a PuffinWebView. Progress, title, icon, full-screen video and the video poster
 * go to the hosting ComboPuffinView. Script alerts and confirms are shown in a dialog over the
 * view's activity; the view keeps the dialog, and a new one first dismisses the one still shown.
 * After the view has been released nothing is passed on and scripts get the default dialogs.
 */
public class PuffinWebChromeClient extends WebChromeClient {
    private final PuffinWebView webView;

    /**
     * The callers pass null as the second argument; nothing is read from it.
     */
    public PuffinWebChromeClient(PuffinWebView webView, Object unused) {
        this.webView = webView;
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        ComboPuffinView comboView = PuffinWebView.getComboView(webView);
        if (comboView != null) {
            comboView.onProgressChanged(view, newProgress);
        }
    }

    @Override
    public void onReceivedTitle(WebView view, String title) {
        ComboPuffinView comboView = PuffinWebView.getComboView(webView);
        if (comboView != null) {
            comboView.onTitleChanged(view, title);
        }
    }

    @Override
    public void onReceivedIcon(WebView view, Bitmap icon) {
        ComboPuffinView comboView = PuffinWebView.getComboView(webView);
        if (comboView != null) {
            comboView.onFaviconReceived(view, icon);
        }
    }

    @Override
    public void onShowCustomView(View view, CustomViewCallback callback) {
        ComboPuffinView comboView = PuffinWebView.getComboView(webView);
        if (comboView != null) {
            comboView.showCustomView(view, callback);
        } else {
            callback.onCustomViewHidden();
        }
    }

    @Override
    public void onHideCustomView() {
        ComboPuffinView comboView = PuffinWebView.getComboView(webView);
        if (comboView != null) {
            comboView.hideCustomView();
        }
    }

    @Override
    public Bitmap getDefaultVideoPoster() {
        ComboPuffinView comboView = PuffinWebView.getComboView(webView);
        return comboView != null ? comboView.getDefaultVideoPoster() : null;
    }

    @Override
    public View getVideoLoadingProgressView() {
        ComboPuffinView comboView = PuffinWebView.getComboView(webView);
        return comboView != null ? comboView.getVideoLoadingProgressView() : null;
    }

    @Override
    public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
        return showJsDialog(message, result, false);
    }

    @Override
    public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
        return showJsDialog(message, result, true);
    }

    private boolean showJsDialog(String message, JsResult result, boolean withCancel) {
        if (PuffinWebView.getComboView(webView) == null || PuffinWebView.getActivity(webView) == null) {
            return false;
        }
        AlertDialog previous = PuffinWebView.getDialog(webView);
        if (previous != null && previous.isShowing()) {
            previous.cancel();
        }
        JsResultListener listener = new JsResultListener(result);
        DialogBuilder builder = new DialogBuilder(PuffinWebView.getActivity(webView));
        builder.setMessage(message)
                .setPositiveButton(StringRes.alert_dialog_ok, listener)
                .setOnCancelListener(listener);
        if (withCancel) {
            builder.setNegativeButton(StringRes.alert_dialog_cancel, listener);
        }
        PuffinWebView.setDialog(webView, builder.show());
        return true;
    }

    /**
     * Answers the script once: OK confirms, Cancel, Back or a dismissal by a newer dialog cancels.
     */
    private static class JsResultListener
            implements DialogInterface.OnClickListener, DialogInterface.OnCancelListener {
        private final JsResult result;

        JsResultListener(JsResult result) {
            this.result = result;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            if (which == DialogInterface.BUTTON_POSITIVE) {
                result.confirm();
            } else {
                result.cancel();
            }
        }

        @Override
        public void onCancel(DialogInterface dialog) {
            result.cancel();
        }
    }
}
