package unnamed;

import android.content.DialogInterface;

import com.fenvoro.lemon_java.PuffinView;

/**
 * Cancel button of the HTTP authentication dialog, and the dialog cancelled with back: answers the
 * page's dialog with no credentials, and drops the dialog.
 */
public class AuthNegativeListener implements DialogInterface.OnClickListener, DialogInterface.OnCancelListener {
    private final PuffinView view;

    public AuthNegativeListener(PuffinView view, String hostname, String realm) {
        this.view = view;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        cancel();
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        cancel();
    }

    private void cancel() {
        view.nativeSetDialogResult(false, null);
        PuffinView.setAuthDialog(view, null);
    }
}
