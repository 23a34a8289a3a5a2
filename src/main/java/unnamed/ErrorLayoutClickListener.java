package unnamed;

import android.view.View;

import com.fenvoro.app.ConnectionView;

/**
 * A tap on the small error bar brings back the full status card with its details and actions.
 */
public class ErrorLayoutClickListener implements View.OnClickListener {
    private final ConnectionView view;

    public ErrorLayoutClickListener(ConnectionView view) {
        this.view = view;
    }

    @Override
    public void onClick(View v) {
        ConnectionView.accessSwitchLayout(view);
    }
}
