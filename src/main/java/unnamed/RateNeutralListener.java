package unnamed;

import android.content.DialogInterface;
import android.preference.PreferenceManager;

import com.fenvoro.lemon_java.BrowserClient;

/**
 * "No" on the rating prompt: the last-asked time moves to the far future, so the prompt does
 * not come back.
 */
public class RateNeutralListener implements DialogInterface.OnClickListener {
    private final BrowserClient client;

    public RateNeutralListener(BrowserClient client) {
        this.client = client;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        PreferenceManager.getDefaultSharedPreferences(client.activity).edit()
                .putLong("rate_last_ask_user_time", Long.MAX_VALUE).apply();
    }
}
