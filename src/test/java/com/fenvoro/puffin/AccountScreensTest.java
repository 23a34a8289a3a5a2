/*
 * Opens the account sign-in, verification and signed-in screens on top of a started main screen,
 * and reads the message of the latest alert dialog to find the failure each shows. failureShown
 * idles the main looper first, so a dialog posted after a click or on start exists before it is
 * read. One test calls the verification screen's success callback directly to check the stored
 * state and the next screen.
 */
package com.fenvoro.puffin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import unnamed.AccountPrefs;
import unnamed.AccountState;

/** With no account service, sign-in, verification and the account screen show the failure. */
@RunWith(RobolectricTestRunner.class)
public class AccountScreensTest {
    /**
     * Expects the latest dialog to be an AlertDialog and returns its message text.
     */
    private static String failureShown() {
        BrowserHost.idle();
        return shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString();
    }

    private static <T extends Activity> T open(Class<T> screen) {
        // setup() takes the screen through create, start and resume to visible, so its start-up
        // requests run.
        return Robolectric.buildActivity(screen).setup().get();
    }

    @Test
    public void signInTellsThatTheAccountServiceCannotBeReached() {
        // The main screen is started first, and the account preferences are then read through its
        // context.
        LemonActivity main = BrowserHost.start();
        PuffinAccountSignInActivity screen = open(PuffinAccountSignInActivity.class);
        assertFalse(screen.findViewById(R.id.account_signin_button).isEnabled()); // nothing typed yet

        ((EditText) screen.findViewById(R.id.account_edittext)).setText("me@mail.example");
        screen.findViewById(R.id.account_signin_button).performClick();

        assertEquals("account service unavailable", failureShown());
        // The typed address is stored even though the request fails.
        assertEquals("me@mail.example", AccountPrefs.getEmail(main));
        // After the failure no further screen is started.
        assertEquals(null, shadowOf(screen).getNextStartedActivity());
    }

    @Test
    public void verificationShowsTheCodeErrorAndLetsTheUserRetry() {
        LemonActivity main = BrowserHost.start();
        PuffinAccountVerificationActivity screen = open(PuffinAccountVerificationActivity.class);

        ((EditText) screen.findViewById(R.id.account_edittext)).setText("123456");
        screen.findViewById(R.id.account_signin_button).performClick();

        assertEquals(main.getString(R.string.puffin_account_pass_error), failureShown());
        // The button is enabled again after the error so another code can be tried.
        assertTrue(screen.findViewById(R.id.account_signin_button).isEnabled());
    }

    @Test
    public void rightCodeSignsTheAccountIn() {
        LemonActivity main = BrowserHost.start();
        PuffinAccountVerificationActivity screen = open(PuffinAccountVerificationActivity.class);

        screen.onPuffinAccountRegisterSucceeded(); // the account service's answer to a right code

        // Only the success callback is called, yet the stored state becomes signed in and the
        // signed-in screen is the next one started.
        assertEquals(AccountState.SIGNED_IN, AccountPrefs.getState(main));
        assertEquals(PuffinAccountSignedInActivity.class.getName(),
                shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void accountScreenShowsTheServiceError() {
        BrowserHost.start();

        // Opening the screen alone makes its request and shows the failure.
        open(PuffinAccountSignedInActivity.class);

        assertEquals("account service unavailable", failureShown());
    }
}
