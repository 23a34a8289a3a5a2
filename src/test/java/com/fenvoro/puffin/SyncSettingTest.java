/*
 * Drives the switch that syncs bookmarks with the user's account through its sign-in. Tapping the
 * switch while off opens a credentials prompt; its OK button makes a sign-in call to the engine,
 * and the test then plays the engine's answer back through the sign-in callback. Success keeps the
 * switch on and starts syncing, a two-step verification answer turns it off and offers a help
 * page, and cancelling makes no sign-in call. Engine.clientCalls records each client call as a
 * short string, such as "siga[...]" for the sign-in.
 */
package com.fenvoro.puffin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.preference.PreferenceManager;
import android.widget.EditText;
import android.widget.ListView;

import com.fenvoro.lemon_java.BrowserClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The settings switch that syncs bookmarks with the user's account, up to the engine's sign-in. */
@RunWith(RobolectricTestRunner.class)
public class SyncSettingTest extends PanelHost {
    /**
     * The latest dialog is taken as the switch's prompt, so nothing else may open a dialog in
     * between.
     */
    private AlertDialog tapSyncSwitch() {
        tapSetting("enable_sync_with_chrome");
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /**
     * Answers as the engine would, with the account and a result code, then idles so the resulting
     * dialog and preference change take effect.
     */
    private void signInResult(int code) {
        Engine.call(Engine.client(), "onSignInGoogleAccountNativeCallback", "ann@mail.example", code);
        BrowserHost.idle();
    }

    /**
     * The persisted switch state; false when it was never set.
     */
    private boolean switchedOn() {
        return PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("enable_sync_with_chrome", false);
    }

    @Test
    public void switchingOnSignsInWithTheTypedAccountAndStartsSyncing() {
        AlertDialog prompt = tapSyncSwitch();
        ((EditText) prompt.findViewById(R.id.auth_username)).setText("ann@mail.example");
        ((EditText) prompt.findViewById(R.id.auth_password)).setText("secret");
        prompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        BrowserHost.idle();
        // The typed account and password are passed to the engine as they were entered.
        assertTrue(Engine.clientCalls().contains("siga[ann@mail.example, secret]"));

        signInResult(BrowserClient.SIGN_IN_SUCCESS);
        assertTrue(Engine.clientCalls().contains("sswc[]"));
        assertEquals(activity.getString(R.string.sign_in_successfully), shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
        assertTrue(switchedOn());

        // A tap while the switch is on turns it off at once, without idling, and stops syncing
        // with an "sc[]" call.
        tapSyncSwitch();
        assertFalse(switchedOn());
        assertTrue(Engine.clientCalls().contains("sc[]"));
    }

    @Test
    public void refusedSignInTurnsTheSwitchOffAndOffersHelp() {
        tapSyncSwitch().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        BrowserHost.idle();
        // The two-step verification code makes sign-in fail and leaves the switch off.
        signInResult(BrowserClient.SIGN_IN_TWO_STEP_VERIFICATION);
        assertFalse(switchedOn());

        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        BrowserHost.idle();
        // The help link's anchor names the two-step verification case.
        assertEquals("http://www.browser.example/help/android/#cannot_sign_in_google_due_to_two_step_verification", activeUrl());
        assertNull(panel(SettingsListView.class)); // the menu closed to show the page
    }

    @Test
    public void cancelledPromptLeavesTheSwitchOffWithoutSigningIn() {
        tapSyncSwitch().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        BrowserHost.idle();
        assertFalse(switchedOn());
        // Checks the whole list's text, so no sign-in call with any arguments was made.
        assertFalse(Engine.clientCalls().toString().contains("siga"));
    }
}
