/*
 * Handles install-referrer broadcasts once a BrowserClient instance exists. While
 * BrowserClient.getInstance() returns null, each call reposts itself through the handler after
 * 2000 ms with the same context and intent. Otherwise, for the install-referrer action, it reads
 * the referrer extra and URL-decodes it as UTF-8 into a text message.
 */
package com.fenvoro.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import com.fenvoro.lemonade.BrowserClient;

import java.net.URLDecoder;

public class ReferrerReceiver extends BroadcastReceiver {

    private static final String LOGTAG = ReferrerReceiver.class.getCanonicalName();

    private Handler mHandler;

    public ReferrerReceiver() {
        // The no-argument Handler binds to the constructing thread's Looper, so delayed retries
        // run on that thread.
        mHandler = new Handler();
    }

    @Override
    public void onReceive(final Context context, final Intent intent) {
        if (BrowserClient.getInstance() == null) {
            // if client is null,
            // retry after a delay

            StringBuilder sb = new StringBuilder();
            sb.append("ReferrerReceiver.onReceive(Context, Intent)")
                    .append(intent)
                    .append(" client == null!!!!");
            // There is no retry limit: this repeats every 2 seconds until a client appears.
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    onReceive(context, intent);
                }
            }, 2000);
            return;
        }

        StringBuilder sb = new StringBuilder();
        sb.append("ReferrerReceiver.onReceive(Context, Intent)")
                .append(intent);

        // Exceptions here, such as those from malformed percent escapes passed to decode, are
        // caught and only printed.
        try {
            if (intent != null
                    && intent.getAction().equals("com.android.vending.INSTALL_REFERRER")) {
                String rawReferrerString = intent.getStringExtra("referrer");
                if (rawReferrerString != null) {
                    // For example, "utm_source%3Dads+x" decodes to "utm_source=ads x", since '+'
                    // becomes a space.
                    String referrerString = URLDecoder.decode(rawReferrerString, "UTF-8");

                    sb = new StringBuilder();
                    sb.append("ReferrerReceiver.onReceive(Context, Intent)")
                            .append("\nRaw referrer: ")
                            .append(rawReferrerString)
                            .append("\nReferrer: ")
                            .append(referrerString);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
