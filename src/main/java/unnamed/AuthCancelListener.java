package unnamed;

import com.fenvoro.lemon_java.PuffinView;

/**
 * The HTTP authentication dialog was cancelled (back key): same as its Cancel button, the page
 * is told no credentials come and the dialog is dropped.
 */
public class AuthCancelListener extends AuthNegativeListener {
    public AuthCancelListener(PuffinView view, String hostname, String realm) {
        super(view, hostname, realm);
    }
}
