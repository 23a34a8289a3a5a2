/*
 * Drives the main screen's connection status strip by calling the engine's client callbacks
 * through Engine.call, then reading back the strip, toasts and dialogs that Robolectric captured.
 * Each test instance starts a fresh browser in its field initializers and looks the status view up
 * once. An error report and a lost heartbeat make the strip visible; retry and a recovered
 * heartbeat hide it again. The insecure-connection prompt is raised twice in one test, once to
 * proceed and once to leave.
 */
package com.fenvoro.puffin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The connection status the engine reports, as the main screen shows it. */
@RunWith(RobolectricTestRunner.class)
public class ConnectionStatusTest {
    private final LemonActivity activity = BrowserHost.start();
    /**
     * Field initializers run in declaration order, so the activity must already be started when
     * the status view is looked up here.
     */
    private final View status = activity.findViewById(R.id.connection_view);

    /**
     * Reads the text of a TextView inside the status strip, such as its title or message.
     */
    private String text(int id) {
        return ((TextView) status.findViewById(id)).getText().toString();
    }

    @Test
    public void errorShowsItsMessageAndRetryReconnects() {
        assertEquals(View.GONE, status.getVisibility());

        // Engine.call finds the callback by name and argument count whatever its access; this
        // error code must produce the server-timeout message.
        Engine.call(Engine.client(), "onReportConnectionErrorNativeCallback", 7);
        assertEquals(View.VISIBLE, status.getVisibility());
        assertEquals(activity.getString(R.string.error_server_timeout), text(R.id.message));

        status.findViewById(R.id.retry).performClick();
        // Lets posted work run before the recorded calls and the visibility are checked.
        BrowserHost.idle();
        // The client shadow records engine calls as name[arguments]; retry must record rc with no
        // arguments.
        assertTrue(Engine.clientCalls().contains("rc[]"));
        assertEquals(View.GONE, status.getVisibility());
    }

    @Test
    public void lostHeartbeatShowsSlowNetworkUntilItRecovers() {
        Engine.call(Engine.client(), "onLostHeartbeatNativeCallback");
        assertEquals(View.VISIBLE, status.getVisibility());
        assertEquals(activity.getString(R.string.status_network_slow), text(R.id.title));
        status.findViewById(R.id.settings).performClick();
        // The settings button must launch the system wireless settings screen.
        assertEquals(Settings.ACTION_WIRELESS_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());

        Engine.call(Engine.client(), "onRecoverHeartbeatNativeCallback");
        assertEquals(View.GONE, status.getVisibility());
    }

    @Test
    public void slowNetworkIsToasted() {
        Engine.call(Engine.client(), "onBrowserClientNetworkSlowNativeCallback");

        // The toast's view is read as a group whose first child holds the message text.
        TextView message = (TextView) ((ViewGroup) ShadowToast.getLatestToast().getView()).getChildAt(0);
        assertEquals(activity.getString(R.string.network_slow), message.getText().toString());
    }

    @Test
    public void insecureConnectionPromptLeavesOrProceeds() {
        Engine.call(Engine.client(), "onPromptInsecureConnectionNativeCallback");
        AlertDialog prompt = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.certificate_error), shadowOf(prompt).getTitle().toString());
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        BrowserHost.idle();
        assertFalse(prompt.isShowing());
        // Proceeding dismisses the prompt and keeps the browser open; the negative button below
        // must finish the activity instead.
        assertFalse(activity.isFinishing());

        Engine.call(Engine.client(), "onPromptInsecureConnectionNativeCallback");
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        BrowserHost.idle();
        assertTrue(activity.isFinishing());
    }
}
