package unnamed;

import android.preference.PreferenceManager;
import android.widget.CompoundButton;

import com.fenvoro.puffin.SettingsItemView;

/**
 * SettingsItemView's check box listener: stores the box's state under the row's key. When the
 * state differs from the row's SettingsInfo (a switch by the user, not a rebind that shows the
 * stored state), the info takes the new state and the row's listener is told.
 */
public class CheckChangeListener implements CompoundButton.OnCheckedChangeListener {
    private final SettingsItemView view;

    public CheckChangeListener(SettingsItemView view) {
        this.view = view;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        SettingsInfo info = view.settingsInfo;
        PreferenceManager.getDefaultSharedPreferences(view.getContext()).edit().putBoolean(info.key, isChecked).apply();
        if (info.checked != isChecked) {
            info.checked = isChecked;
            SettingsItemView.getListener(view).onItemToggled(view, info.key);
        }
    }
}
