package unnamed;

import android.view.View;

import com.fenvoro.puffin.SettingsItemView;

/**
 * SettingsItemView's click listener for a screen entry: tells the row's listener it was tapped,
 * which opens what the entry stands for.
 */
public class PrefScreenClickListener implements View.OnClickListener {
    private final SettingsItemView view;

    public PrefScreenClickListener(SettingsItemView view) {
        this.view = view;
    }

    @Override
    public void onClick(View v) {
        SettingsItemView.getListener(view).onItemClicked(view, view.getKey());
    }
}
