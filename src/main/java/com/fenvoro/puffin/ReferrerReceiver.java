/*
 * Handles a broadcast and, once BrowserClient exists, logs the install referrer extra both raw and
 * URL-decoded as UTF-8 for the INSTALL_REFERRER action. If the client is not ready yet, it posts a
 * ReferrerRetryTask with the same context and intent to run 2 seconds later and returns.
 */
package com.fenvoro.puffin;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.util.Log;

import com.fenvoro.lemon_java.BrowserClient;

import java.net.URLDecoder;

import unnamed.ReferrerRetryTask;

public class ReferrerReceiver extends BroadcastReceiver {

    private Handler handler = new Handler();

    @Override
    public void onReceive(Context context, Intent intent) {
        if (BrowserClient.getInstance() == null) {
            Log.d("lemon_java", "ReferrerReceiver.onReceive(Context, Intent)" + intent + " client == null!!!!");
            handler.postDelayed(new ReferrerRetryTask(this, context, intent), 2000);
            return;
        }

        Log.d("lemon_java", "ReferrerReceiver.onReceive(Context, Intent)" + intent);

        // Any exception, including one from decoding, is caught and printed, so onReceive always
        // returns normally.
        try {
            if (intent != null) {
                if (intent.getAction().equals("com.android.vending.INSTALL_REFERRER")) {

                    String referrer = intent.getStringExtra("referrer");

                    if (referrer != null) {
                        Log.d("lemon_java", "ReferrerReceiver.onReceive(Context, Intent)\nRaw referrer: " + referrer + "\nReferrer: " + URLDecoder.decode(referrer, "UTF-8"));
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
