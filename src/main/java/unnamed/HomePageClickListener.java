package unnamed;

import android.view.View;

import com.fenvoro.puffin.SettingsItemView;

/**
 * SettingsItemView's click listener for the home page row: tells the row's listener it was tapped,
 * which opens the home page panel.
 */
public class HomePageClickListener implements View.OnClickListener {
    private final SettingsItemView view;

    public HomePageClickListener(SettingsItemView view) {
        this.view = view;
    }

    @Override
    public void onClick(View v) {
        SettingsItemView.getListener(view).onItemClicked(view, view.getKey());
    }
}
