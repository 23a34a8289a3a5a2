package unnamed;

import android.view.View;

import com.fenvoro.puffin.LemonActivity;

/**
 * The global game-pad button: shows or hides the page's game pads.
 */
public class GamePadButtonListener implements View.OnClickListener {
    private final LemonActivity activity;

    public GamePadButtonListener(LemonActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.toggleGamePad();
    }
}
