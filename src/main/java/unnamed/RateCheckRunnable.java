package unnamed;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.fenvoro.lemon_java.BrowserClient;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Run on its own thread at the first connection: asks the user to rate the app once it has been
 * in use for three days, and again a week after the last time it asked.
 */
public class RateCheckRunnable implements Runnable {
    private final BrowserClient client;

    public RateCheckRunnable(BrowserClient client) {
        this.client = client;
    }

    @Override
    public void run() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(client.activity);
        long now = System.currentTimeMillis();
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        long firstLaunch;
        try {
            firstLaunch = format.parse(prefs.getString("first_launch_time", "")).getTime();
        } catch (ParseException e) {
            return;
        }
        long lastAsk = prefs.getLong("rate_last_ask_user_time", 0L);
        if (now - firstLaunch >= BrowserClient.getThreeDaysInMillis()
                && now - lastAsk >= BrowserClient.getWeekInMillis()) {
            client.handler.post(new Runnable() {
                @Override
                public void run() {
                    BrowserClient.showRateDialog(client);
                }
            });
        }
    }
}
