package unnamed;

import android.content.DialogInterface;

import com.fenvoro.lemon_java.PuffinView;

/**
 * "Proceed" button of the certificate-error dialog: answers the page's dialog with yes, so the
 * page goes on loading although the server's certificate is not trusted. ("Leave" has no listener and keeps the page stopped.)
 */
public class CertificateProceedListener implements DialogInterface.OnClickListener {
    private final PuffinView view;

    public CertificateProceedListener(PuffinView view) {
        this.view = view;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        view.nativeSetDialogResult(true, null);
    }
}
