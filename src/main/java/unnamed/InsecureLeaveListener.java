package unnamed;

import com.fenvoro.lemon_java.BrowserClient;

/**
 * "Leave" on the insecure-connection prompt: the browser is left rather than used over a
 * connection that cannot be trusted.
 */
public class InsecureLeaveListener extends LicenseOkListener {
    public InsecureLeaveListener(BrowserClient client) {
        super(client);
    }
}
