/*
 * Finds the DataSavingsMode whose radio button id matches the checked id, stores that mode's enum
 * name and has the panel refresh for it. An id that matches no mode, such as -1 when the group is
 * cleared, stores nothing and leaves the panel as it is.
 */
package unnamed;

import android.widget.RadioGroup;

import com.fenvoro.app.settings.SetDataSavingsView;

/**
 * A data savings mode chosen in the panel is stored ("settings_data_savings_mode") and the panel
 * shows it.
 */
public class ModeCheckedChangeListener implements RadioGroup.OnCheckedChangeListener {
    private final SetDataSavingsView view;

    public ModeCheckedChangeListener(SetDataSavingsView view) {
        this.view = view;
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        DataSavingsMode[] modes = DataSavingsMode.values();
        for (int i = 0; i < modes.length; i++) {
            if (modes[i].getRadioButtonId() == checkedId) {
                SetDataSavingsView.callWritePreference(view, "settings_data_savings_mode", modes[i].name());
                SetDataSavingsView.callRefresh(view, modes[i]);
                return;
            }
        }
    }
}
