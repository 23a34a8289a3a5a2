package unnamed;

import android.view.View;

import com.fenvoro.lemon_java.MousePadView;

/**
 * Close button of the mouse pad: takes the pad and the mouse pointer off the page.
 */
public class PadCloseClickListener implements View.OnClickListener {
    private final MousePadView view;

    public PadCloseClickListener(MousePadView view) {
        this.view = view;
    }

    @Override
    public void onClick(View v) {
        MousePadView.getPuffinView(view).hideMousePad();
    }
}
