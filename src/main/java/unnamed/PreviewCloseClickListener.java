package unnamed;

import android.view.View;

import com.fenvoro.lemon_java.PepperObjectView;

/**
 * Close button of the video preview: the preview goes away and is not offered again for this
 * plugin.
 */
public class PreviewCloseClickListener implements View.OnClickListener {
    private final PepperObjectView view;

    public PreviewCloseClickListener(PepperObjectView view) {
        this.view = view;
    }

    @Override
    public void onClick(View v) {
        PepperObjectView.setPreviewDisabled(view, true);
        PepperObjectView.getPreviewHandler(view).removeCallbacks(PepperObjectView.getHideRunnable(view));
        PepperObjectView.hidePreview(view);
    }
}
