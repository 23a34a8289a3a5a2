package unnamed;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ProgressBar;

import com.fenvoro.app.FeedbackActivity;

/**
 * The feedback form's chrome client: the progress bar follows the page's loading and is hidden
 * once it is done, and a file field of the form (to attach a screenshot, say) opens the system's
 * file picker; the activity answers the form with the picked file (request code 0).
 */
public class FeedbackChromeClient extends WebChromeClient {
    private final FeedbackActivity activity;

    public FeedbackChromeClient(FeedbackActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        ProgressBar progressBar = FeedbackActivity.getProgressBar(activity);
        progressBar.setProgress(newProgress);
        progressBar.setVisibility(newProgress < 100 ? View.VISIBLE : View.GONE);
    }

    @Override
    public boolean onShowFileChooser(WebView webView, final ValueCallback<Uri[]> filePathCallback,
            FileChooserParams fileChooserParams) {
        // The activity hands back one Uri (or null); the page wants an array.
        ValueCallback<Uri> callback = new ValueCallback<Uri>() {
            @Override
            public void onReceiveValue(Uri uri) {
                filePathCallback.onReceiveValue(uri == null ? null : new Uri[] {uri});
            }
        };
        return pickFile(callback, fileChooserParams.createIntent());
    }

    /** The same for web views before Android 5, which ask through this hidden method. */
    public void openFileChooser(ValueCallback<Uri> uploadFile, String acceptType, String capture) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType(acceptType == null || acceptType.length() == 0 ? "*/*" : acceptType);
        pickFile(uploadFile, intent);
    }

    private boolean pickFile(ValueCallback<Uri> callback, Intent intent) {
        FeedbackActivity.setFileChooserCallback(activity, callback);
        try {
            activity.startActivityForResult(intent, 0);
            return true;
        } catch (ActivityNotFoundException e) {
            FeedbackActivity.setFileChooserCallback(activity, null);
            callback.onReceiveValue(null);
            return true;
        }
    }
}
