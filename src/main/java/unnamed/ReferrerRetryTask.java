package unnamed;

import android.content.Context;
import android.content.Intent;

import com.fenvoro.puffin.ReferrerReceiver;

/**
 * Hands the install-referrer broadcast to the receiver again, posted while the browser client
 * did not exist yet.
 */
public class ReferrerRetryTask implements Runnable {
    private final ReferrerReceiver receiver;
    private final Context context;
    private final Intent intent;

    public ReferrerRetryTask(ReferrerReceiver receiver, Context context, Intent intent) {
        this.receiver = receiver;
        this.context = context;
        this.intent = intent;
    }

    @Override
    public void run() {
        receiver.onReceive(context, intent);
    }
}
