package unnamed;

import android.view.View;

import com.fenvoro.lemon_java.PepperObjectView;

/**
 * A tap on the video preview: the preview goes away and the video opens in the native player.
 */
public class PreviewClickListener implements View.OnClickListener {
    private final PepperObjectView view;

    public PreviewClickListener(PepperObjectView view) {
        this.view = view;
    }

    @Override
    public void onClick(View v) {
        PepperObjectView.getPreviewHandler(view).removeCallbacks(PepperObjectView.getHideRunnable(view));
        PepperObjectView.hidePreview(view);
        PepperObjectView.startNativePlayer(view);
    }
}
