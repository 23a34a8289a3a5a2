package unnamed;

import android.content.DialogInterface;

import com.fenvoro.lemon_java.PuffinView;

/**
 * The HTTP authentication dialog was cancelled (back key): same as its Cancel button, the page
 * is told no credentials come and the dialog is dropped.
 */
public class AuthCancelListener implements DialogInterface.OnCancelListener {
    private final PuffinView view;

    public AuthCancelListener(PuffinView view, String hostname, String realm) {
        this.view = view;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        view.nativeSetDialogResult(false, null);
        PuffinView.setAuthDialog(view, null);
    }
}
