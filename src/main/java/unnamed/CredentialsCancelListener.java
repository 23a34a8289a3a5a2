package unnamed;

import android.content.DialogInterface;
import android.preference.PreferenceManager;

import com.fenvoro.puffin.SettingsListView;

/**
 * Cancel of the settings panel's account prompt, or the prompt dismissed with back: no sign-in
 * happens, so the sync switch the prompt came from goes back off.
 */
public class CredentialsCancelListener implements DialogInterface.OnClickListener, DialogInterface.OnCancelListener {
    private final SettingsListView view;
    private final SettingsInfo info;

    public CredentialsCancelListener(SettingsListView view, SettingsInfo info) {
        this.view = view;
        this.info = info;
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
        info.checked = false;
        PreferenceManager.getDefaultSharedPreferences(view.getContext()).edit().putBoolean(info.key, false).apply();
        view.refreshAdapter();
    }
}
