package unnamed;

import com.fenvoro.puffin.SettingsItemView;

/**
 * SettingsItemView's click listener for the Flash trial row: tells the row's listener it was
 * tapped, which opens the Flash page.
 */
public class FlashRemainsClickListener extends PrefScreenClickListener {
    public FlashRemainsClickListener(SettingsItemView view) {
        super(view);
    }
}
