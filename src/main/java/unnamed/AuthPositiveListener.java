package unnamed;

import android.content.DialogInterface;
import android.widget.EditText;

import com.fenvoro.lemon_java.PuffinView;

/**
 * OK button of the HTTP authentication dialog: answers the page's dialog with the typed user name
 * and password as "user:password", and drops the dialog so activation no longer shows it.
 */
public class AuthPositiveListener implements DialogInterface.OnClickListener {
    private final PuffinView view;
    private final EditText usernameEditText;
    private final EditText passwordEditText;

    public AuthPositiveListener(PuffinView view, String hostname, String realm,
            EditText usernameEditText, EditText passwordEditText) {
        this.view = view;
        this.usernameEditText = usernameEditText;
        this.passwordEditText = passwordEditText;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        String username = usernameEditText.getText().toString();
        String password = passwordEditText.getText().toString();
        view.nativeSetDialogResult(true, username + ":" + password);
        PuffinView.setAuthDialog(view, null);
    }
}
