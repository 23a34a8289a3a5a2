package unnamed;

import android.content.DialogInterface;
import android.widget.EditText;

import com.fenvoro.lemon_java.BrowserClient;
import com.fenvoro.puffin.SettingsListView;

/**
 * OK of the settings panel's account prompt: signs in with the typed name and password. The
 * result comes back to the view through SyncListener.onSignInResult.
 */
public class CredentialsOkListener implements DialogInterface.OnClickListener {
    private final SettingsListView view;
    private final EditText username;
    private final EditText password;

    public CredentialsOkListener(SettingsListView view, EditText username, EditText password) {
        this.view = view;
        this.username = username;
        this.password = password;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        BrowserClient.getInstance().siga(username.getText().toString(), password.getText().toString());
    }
}
