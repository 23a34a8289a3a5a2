package unnamed;

import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;

import com.fenvoro.puffin.R;
import com.fenvoro.puffin.SettingsItemView;
import com.fenvoro.puffin.SettingsListView;

/**
 * SettingsListView's row click listener on the settings list. A list preference opens its
 * choices (the view keeps the key, labels, values, the index of the stored value and the row to
 * come back to); a check box row switches its box; a plain row asks to confirm its action (the
 * clear-data rows). Rows with their own click handling never reach here.
 */
public class ListItemClickListener implements AdapterView.OnItemClickListener {
    private final SettingsListView view;

    public ListItemClickListener(SettingsListView view) {
        this.view = view;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
        if (SettingsListView.getScreen(view) != SettingsScreen.SETTINGS) {
            return;
        }
        SettingsInfo info = (SettingsInfo) view.settingsItems.get(position);
        switch (info.type) {
            case LIST_PREF: {
                view.key = info.key;
                view.entries = info.entries;
                view.entryValues = info.entryValues;
                view.value = info.value;
                view.checkedIndex = -1;
                for (int i = 0; i < info.entryValues.length; i++) {
                    if (info.entryValues[i].toString().equals(info.value)) {
                        view.checkedIndex = i;
                        break;
                    }
                }
                view.selectedIndex = position;
                SettingsListView.setScreen(view, SettingsScreen.LIST_SELECTION);
                SettingsListView.getAdapter(view).notifyDataSetChanged();
                SettingsListView.getListView(view).setSelection(0);
                break;
            }
            case CHECK_PREF: {
                CheckBox checkBox = (CheckBox) v.findViewById(R.id.settings_checkbox);
                if (checkBox != null) {
                    checkBox.toggle();
                }
                break;
            }
            case PREF: {
                if (v instanceof SettingsItemView) {
                    ((SettingsItemView) v).showConfirmDialog();
                }
                break;
            }
            default:
                break;
        }
    }
}
