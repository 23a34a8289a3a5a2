package unnamed;

import android.view.View;

import com.fenvoro.lemon_java.GamePadView;

/**
 * Setup button of the button pad (small screens): opens or closes the menu in which a button is
 * picked for a new key.
 */
public class SetupClickListener implements View.OnClickListener {
    private final GamePadView view;

    public SetupClickListener(GamePadView view) {
        this.view = view;
    }

    @Override
    public void onClick(View v) {
        GamePadView.toggleMenuOf(view);
    }
}
