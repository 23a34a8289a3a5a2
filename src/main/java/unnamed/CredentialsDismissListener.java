package unnamed;

import com.fenvoro.puffin.SettingsListView;

/**
 * The settings panel's account prompt dismissed with back: no sign-in happens, so the sync switch
 * the prompt came from goes back off.
 */
public class CredentialsDismissListener extends CredentialsCancelListener {
    public CredentialsDismissListener(SettingsListView view, SettingsInfo info) {
        super(view, info);
    }
}
