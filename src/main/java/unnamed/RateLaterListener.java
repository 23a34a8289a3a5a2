package unnamed;

import android.content.DialogInterface;

import com.fenvoro.lemon_java.BrowserClient;

/**
 * "Later" on the rating prompt: the dialog closes; the time it was shown, stored when it opened,
 * puts off the next prompt by a week.
 */
public class RateLaterListener implements DialogInterface.OnClickListener {
    public RateLaterListener(BrowserClient client) {
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
