/*
 * Opens the activity's default keyboard when the global keyboard button is tapped.
 */
package unnamed;

import android.view.View;

import com.fenvoro.puffin.LemonActivity;

/**
 * The global keyboard button: opens the keyboard.
 */
public class KeyboardButtonListener implements View.OnClickListener {
    private final LemonActivity activity;

    public KeyboardButtonListener(LemonActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // All the work is done by LemonActivity.showDefaultKeyboard; this only forwards the click.
        activity.showDefaultKeyboard();
    }
}
