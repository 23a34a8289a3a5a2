/*
 * Sends the install-referrer and connectivity broadcasts through the Robolectric application and
 * checks their effect in the browser's log and on the shadowed engine client. The referrer text
 * arrives URL-encoded and is expected in the log decoded, and only after the browser starts. The
 * connectivity test first cuts the shadow client's connection, then lets delayed work run before
 * asking whether the client is ready.
 */
package com.fenvoro.puffin;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.ConnectivityManager;

import com.fenvoro.lemon_java.BrowserClient;

import hoststub.ShadowBrowserClient;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

/** Install-referrer receiver and connectivity receiver. */
@RunWith(RobolectricTestRunner.class)
public class ReceiversTest {
    private static boolean logged(String text) {
        // Scans the captured log lines of the lemon_java tag for the given substring.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("lemon_java")) {
            if (item.msg.contains(text)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void referrerArrivingBeforeTheBrowserIsReadOnceItRuns() {
        // A fresh process: no browser client yet.
        BrowserHost.freshProcess();
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER")
                .putExtra("referrer", "utm_source%3Dshop%26utm_term%3Dfast%20browser"));
        ShadowLooper.idleMainLooper();
        // Nothing is logged yet: with no browser client, the referrer is held until the browser
        // starts.
        assertFalse(logged("Referrer: utm_source=shop&utm_term=fast browser"));

        BrowserHost.start();

        assertTrue(logged("Referrer: utm_source=shop&utm_term=fast browser"));
    }

    @Test
    public void networkChangeWhileDisconnectedReconnects() {
        LemonActivity main = BrowserHost.start();
        BrowserClient client = BrowserClient.getInstance();
        ((ShadowBrowserClient) Shadow.extract(client)).loseConnection();

        main.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // Runs the main looper six seconds ahead so that a delayed reconnect posted by the
        // receiver also runs.
        ShadowLooper.idleMainLooper(6, TimeUnit.SECONDS);

        assertTrue(client.isReady());
    }
}
