package unnamed;

import com.fenvoro.puffin.SettingsItemView;

/**
 * SettingsItemView's click listener for the home page row: tells the row's listener it was tapped,
 * which opens the home page panel.
 */
public class HomePageClickListener extends PrefScreenClickListener {
    public HomePageClickListener(SettingsItemView view) {
        super(view);
    }
}
