package unnamed;

import android.view.View;

import com.fenvoro.lemon_java.GamePadView;

/**
 * Settings icon of the button pad (large screens): opens or closes the menu in which a button is
 * picked for a new key.
 */
public class SettingClickListener implements View.OnClickListener {
    private final GamePadView view;

    public SettingClickListener(GamePadView view) {
        this.view = view;
    }

    @Override
    public void onClick(View v) {
        GamePadView.toggleMenuOf(view);
    }
}
