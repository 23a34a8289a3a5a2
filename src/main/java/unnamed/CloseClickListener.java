package unnamed;

import android.view.View;

import com.fenvoro.lemon_java.GamePadView;

/**
 * Close button of the button pad (small screens): takes both game pads off the page.
 */
public class CloseClickListener implements View.OnClickListener {
    private final GamePadView view;

    public CloseClickListener(GamePadView view) {
        this.view = view;
    }

    @Override
    public void onClick(View v) {
        GamePadView.getPuffinView(view).hideGamePads();
    }
}
