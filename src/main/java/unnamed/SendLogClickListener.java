package unnamed;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.fenvoro.puffin.ConnectionLogView;
import com.fenvoro.puffin.R;

/**
 * Send button of the connection log: hands the log text to a sharing app, then closes the panel.
 */
public class SendLogClickListener implements View.OnClickListener {
    private final ConnectionLogView logView;

    public SendLogClickListener(ConnectionLogView logView) {
        this.logView = logView;
    }

    @Override
    public void onClick(View v) {
        TextView logText = (TextView) logView.findViewById(R.id.log_text);
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("text/plain");
        send.putExtra(Intent.EXTRA_TEXT, logText.getText().toString());
        Intent chooser = Intent.createChooser(send, null);
        chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        logView.getContext().startActivity(chooser);
        logView.dismiss();
    }
}
