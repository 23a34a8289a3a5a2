package unnamed;

import android.view.View;

import com.fenvoro.puffin.ConnectionLogView;

/**
 * Done button of the connection log: closes the panel.
 */
public class LogDoneClickListener implements View.OnClickListener {
    private final ConnectionLogView logView;

    public LogDoneClickListener(ConnectionLogView logView) {
        this.logView = logView;
    }

    @Override
    public void onClick(View v) {
        logView.dismiss();
    }
}
