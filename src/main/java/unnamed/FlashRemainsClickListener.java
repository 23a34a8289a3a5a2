package unnamed;

import android.view.View;

import com.fenvoro.puffin.SettingsItemView;

/**
 * SettingsItemView's click listener for the Flash trial row: tells the row's listener it was
 * tapped, which opens the Flash page.
 */
public class FlashRemainsClickListener implements View.OnClickListener {
    private final SettingsItemView view;

    public FlashRemainsClickListener(SettingsItemView view) {
        this.view = view;
    }

    @Override
    public void onClick(View v) {
        SettingsItemView.getListener(view).onItemClicked(view, view.getKey());
    }
}
