package unnamed;

import com.fenvoro.puffin.LemonActivity;

/**
 * Takes the place chosen in a DownloadTargetDialog for one download request.
 */
public class DownloadTargetListener {
    private final LemonActivity activity;
    private final DownloadRequest request;

    public DownloadTargetListener(LemonActivity activity, DownloadRequest request) {
        this.activity = activity;
        this.request = request;
    }

    /** target is "TO_LOCAL", "TO_CLOUD" or "CANCEL". */
    public void onTargetChosen(String target) {
        activity.onDownloadTargetChosen(request, target);
    }
}
