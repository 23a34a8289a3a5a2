package unnamed;

import com.fenvoro.puffin.SettingsItemView;

/**
 * Told by a settings row when its check box was switched (the row's SettingsInfo already holds
 * the new state) and when a row that acts on a tap was tapped.
 */
public interface SettingsItemListener {
    void onItemToggled(SettingsItemView siv, String key);

    void onItemClicked(SettingsItemView siv, String key);
}
