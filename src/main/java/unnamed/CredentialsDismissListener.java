package unnamed;

import android.content.DialogInterface;
import android.preference.PreferenceManager;

import com.fenvoro.puffin.SettingsListView;

/**
 * The settings panel's account prompt dismissed with back: no sign-in happens, so the sync switch
 * the prompt came from goes back off.
 */
public class CredentialsDismissListener implements DialogInterface.OnCancelListener {
    private final SettingsListView view;
    private final SettingsInfo info;

    public CredentialsDismissListener(SettingsListView view, SettingsInfo info) {
        this.view = view;
        this.info = info;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        info.checked = false;
        PreferenceManager.getDefaultSharedPreferences(view.getContext()).edit().putBoolean(info.key, false).apply();
        view.refreshAdapter();
    }
}
