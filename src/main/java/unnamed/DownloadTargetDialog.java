/*
 * Shows a titled list with two places for a download, this device or cloud storage, and hands the
 * DownloadTargetListener the matching target string; cancelling the dialog hands it "CANCEL"
 * instead.
 */
package unnamed;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.fenvoro.puffin.LemonActivity;

/**
 * Asks where a download goes: this device or cloud storage. Cancelling the dialog cancels the
 * download.
 */
public class DownloadTargetDialog {
    /**
     * Indexed by the tapped row, so the order must match the choices built in open(): row 0 is the
     * device entry, row 1 the cloud entry.
     */
    private static final String[] TARGETS = {"TO_LOCAL", "TO_CLOUD"};

    private final LemonActivity activity;
    private final DownloadTargetListener listener;

    public DownloadTargetDialog(LemonActivity activity, DownloadTargetListener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    public void open() {
        CharSequence[] choices = {
            activity.getText(StringRes.cmenu_download_to_device),
            activity.getText(StringRes.cmenu_download_to_dropbox)
        };
        new AlertDialog.Builder(activity)
                .setTitle(StringRes.download_prompt_message)
                .setItems(choices, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.onTargetChosen(TARGETS[which]);
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        // A cancel without a choice still reaches the listener, so the download
                        // request does not stay waiting.
                        listener.onTargetChosen("CANCEL");
                    }
                })
                .show();
    }
}
