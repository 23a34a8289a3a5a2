package unnamed;

import android.view.View;

import com.fenvoro.puffin.LemonActivity;

/**
 * The global mouse button: turns the page's mouse pad on or off.
 */
public class MouseButtonListener implements View.OnClickListener {
    private final LemonActivity activity;

    public MouseButtonListener(LemonActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.toggleMouseMode();
    }
}
