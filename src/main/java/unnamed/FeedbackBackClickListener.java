package unnamed;

import android.view.View;
import android.webkit.WebView;

import com.fenvoro.app.FeedbackActivity;

/**
 * The back button of the feedback form: goes back a page in the form, or leaves it from its
 * first page.
 */
public class FeedbackBackClickListener implements View.OnClickListener {
    private final FeedbackActivity activity;

    public FeedbackBackClickListener(FeedbackActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        WebView webView = FeedbackActivity.getWebView(activity);
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            activity.finish();
        }
    }
}
