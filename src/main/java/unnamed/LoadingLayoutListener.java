package unnamed;

import android.view.Gravity;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.fenvoro.lemon_java.NativePlayerView;

/**
 * Once the loading spinner has been laid out, the status text is placed just below it, centred,
 * and the listener removes itself.
 */
public class LoadingLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    private final NativePlayerView view;

    public LoadingLayoutListener(NativePlayerView view) {
        this.view = view;
    }

    @Override
    @SuppressWarnings("deprecation")
    public void onGlobalLayout() {
        ProgressBar loadingProgress = NativePlayerView.getLoadingProgress(view);
        TextView statusText = NativePlayerView.getStatusText(view);
        FrameLayout videoContainer = NativePlayerView.getVideoContainer(view);
        // The player may have been released, which drops these views.
        if (loadingProgress == null || statusText == null || videoContainer == null) {
            return;
        }
        loadingProgress.getViewTreeObserver().removeGlobalOnLayoutListener(this);
        if (statusText.getParent() == null) {
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT,
                    Gravity.TOP | Gravity.CENTER_HORIZONTAL);
            params.topMargin = loadingProgress.getBottom();
            videoContainer.addView(statusText, params);
        }
    }
}
