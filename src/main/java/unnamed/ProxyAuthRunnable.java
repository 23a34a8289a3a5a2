/*
 * Has to run on the main thread, since it inflates a layout and shows a dialog. Back cannot
 * dismiss the dialog, so it closes only through OK or Cancel, and each of them clears the client's
 * proxy-auth pending flag.
 */
package unnamed;

import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.fenvoro.lemon_java.BrowserClient;
import com.fenvoro.lemon_java.LemonUtilities;
import com.fenvoro.lemon_java.ProxySetting;

import com.fenvoro.puffin.R;
import java.util.ArrayList;

/**
 * Asks for the user name and password of a proxy that wants authentication. The answer is kept
 * with the proxy credentials and saved to the engine, which then reconnects through the proxy.
 */
public class ProxyAuthRunnable implements Runnable {
    private final BrowserClient client;
    private final String proxyHost;
    private final int port;
    private final String realm;

    public ProxyAuthRunnable(BrowserClient client, String proxyHost, int port, String realm, int authId) {
        this.client = client;
        this.proxyHost = proxyHost;
        this.port = port;
        this.realm = realm;
    }

    @Override
    public void run() {
        // Inflated with no parent. The OK handler reads both fields from this same view, which is
        // why it is final.
        final View view = client.activity.getLayoutInflater().inflate(R.layout.auth_request_prompt, null);
        ((TextView) view.findViewById(R.id.auth_message)).setText(proxyHost + ":" + port + " " + realm);
        // The title puts host:port in place of %s1 and the realm in place of %s2, so a proxy on
        // port 8080 shows as host:8080 in the title.
        new DialogBuilder(client.activity)
                .setTitle(client.activity.getString(StringRes.auth_request).replace("%s1", proxyHost + ":" + port).replace("%s2", realm))
                .setView(view)
                .setCancelable(false)
                .setPositiveButton(StringRes.alert_dialog_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String user = ((EditText) view.findViewById(R.id.auth_username)).getText().toString();
                        String password = ((EditText) view.findViewById(R.id.auth_password)).getText().toString();
                        // The order matters: the credentials go into the list first, the list is
                        // saved next, and restartConnection comes last, so the new connection can
                        // use them.
                        setCredentials(user, password);
                        client.saveProxyCredentials();
                        BrowserClient.setProxyAuthPending(client, false);
                        client.restartConnection();
                    }
                })
                .setNegativeButton(StringRes.alert_dialog_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Cancel only clears the flag and does not reconnect, so nothing new is
                        // tried with the proxy.
                        BrowserClient.setProxyAuthPending(client, false);
                    }
                })
                .show();
    }

    private void setCredentials(String user, String password) {
        ArrayList proxies = LemonUtilities.getProxyCredentials();
        ProxySetting proxy = null;
        // The loop does not stop at the first match, so when several entries share host and port,
        // the last one gets the credentials.
        for (int i = 0; i < proxies.size(); i++) {
            ProxySetting p = (ProxySetting) proxies.get(i);
            if (p.mAddress.equals(proxyHost) && p.mPort == port) {
                proxy = p;
            }
        }
        // With no matching entry, a new HTTP entry for this host and port is appended to the list
        // from getProxyCredentials.
        if (proxy == null) {
            proxy = new ProxySetting();
            proxy.mType = ProxySetting.ProxyTypeHTTP;
            proxy.mAddress = proxyHost;
            proxy.mPort = port;
            proxies.add(proxy);
        }
        proxy.mUsername = user;
        proxy.mPassword = password;
    }
}
