package unnamed;

import android.view.View;

import com.fenvoro.app.ConnectionView;
import com.fenvoro.puffin.R;

/**
 * "Why?" on the status card when the server refused this device: explains the refusal in a
 * dialog.
 */
public class BlockedButtonClickListener implements View.OnClickListener {
    private final ConnectionView view;

    public BlockedButtonClickListener(ConnectionView view) {
        this.view = view;
    }

    @Override
    public void onClick(View v) {
        new DialogBuilder(view.getContext())
                .setTitle(R.string.status_connect_error)
                .setMessage(R.string.error_server_blocked_error)
                .setPositiveButton(R.string.alert_dialog_ok, null)
                .show();
    }
}
