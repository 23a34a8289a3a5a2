package unnamed;

import android.view.View;

import com.fenvoro.puffin.SettingsListView;

/**
 * SettingsListView's title click listener: from the choices of a list preference it goes back to
 * the settings list at the row it came from; from the settings list it steps the menu back to the
 * panel below.
 */
public class TitleClickListener implements View.OnClickListener {
    private final SettingsListView view;

    public TitleClickListener(SettingsListView view) {
        this.view = view;
    }

    @Override
    public void onClick(View v) {
        if (SettingsListView.getScreen(view) != SettingsScreen.SETTINGS) {
            SettingsListView.setScreen(view, SettingsScreen.SETTINGS);
            SettingsListView.getAdapter(view).notifyDataSetChanged();
            SettingsListView.getListView(view).setSelection(view.selectedIndex);
        } else {
            SettingsListView.getBrowserControl(view).refreshMenu();
        }
    }
}
