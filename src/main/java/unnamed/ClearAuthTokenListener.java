package unnamed;

import android.content.DialogInterface;

import com.fenvoro.lemon_java.BrowserClient;
import com.fenvoro.puffin.SettingsItemView;

/**
 * OK of the clear-auth-token confirmation: drops the account authorization the browser holds.
 */
public class ClearAuthTokenListener implements DialogInterface.OnClickListener {
    private final SettingsItemView view;

    public ClearAuthTokenListener(SettingsItemView view) {
        this.view = view;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        BrowserClient.getInstance().clearAuthToken();
    }
}
