package unnamed;

import android.view.View;

import com.fenvoro.lemon_java.PuffinView;

/**
 * Tap on the overlay shown while the game pad menu is open: closes the button pad's menu, which
 * also removes the overlay (as the back key does).
 */
public class GamePadOverlayClickListener implements View.OnClickListener {
    private final PuffinView view;

    public GamePadOverlayClickListener(PuffinView view) {
        this.view = view;
    }

    @Override
    public void onClick(View v) {
        PuffinView.getButtonPad(view).hideMenu();
    }
}
