package unnamed;

import android.content.DialogInterface;
import android.content.Intent;

import com.fenvoro.lemon_java.BrowserClient;

/**
 * "Report" on the licence failure dialog: opens the feedback form for a licence problem.
 */
public class ReportListener implements DialogInterface.OnClickListener {
    private final BrowserClient client;

    public ReportListener(BrowserClient client) {
        this.client = client;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        Intent intent = new Intent();
        intent.setClassName(client.activity, "com.fenvoro.app.FeedbackActivity");
        intent.putExtra("type", "license");
        client.activity.startActivity(intent);
    }
}
