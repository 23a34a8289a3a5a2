package unnamed;

import com.fenvoro.lemon_java.PuffinView;

/**
 * Waits for the storage permission asked for by PuffinView.requestSave; once it is granted the
 * save of the url goes ahead.
 */
public class SavePermissionCallback implements PermissionHelper.Callback {
    private final PuffinView view;
    private final String downloadUrl;

    public SavePermissionCallback(PuffinView view, String downloadUrl) {
        this.view = view;
        this.downloadUrl = downloadUrl;
    }

    @Override
    public void onPermissionResult(boolean granted) {
        if (granted) {
            PuffinView.callSaveToFile(view, downloadUrl);
        }
    }
}
