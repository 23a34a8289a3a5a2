/*
 * Drives the licence check callbacks of the BrowserClient singleton and follows the dialogs they
 * raise. A refused check leads through the dialog's neutral button to a started FeedbackActivity.
 * That intent is then used to build the form, so the query parameters of the URL its WebView loads
 * can be checked. The other tests cover the form opened for plain feedback, a picker result that
 * lands after the form was recreated, and the carrier check failure that ends the browser.
 */
package com.fenvoro.puffin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;

import com.fenvoro.app.FeedbackActivity;
import com.fenvoro.lemon_java.BrowserClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import unnamed.FeedbackChromeClient;

/** Licence check outcomes, and the feedback form they lead to. */
@RunWith(RobolectricTestRunner.class)
public class LicenceChecksTest {
    private static AlertDialog latestDialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /**
     * Builds and fully sets up the form for the given intent, then parses the URL its WebView last
     * loaded; the form is expected to load its page during setup.
     */
    private static Uri feedbackPage(Intent intent) {
        FeedbackActivity form = Robolectric.buildActivity(FeedbackActivity.class, intent).setup().get();
        return Uri.parse(shadowOf(FeedbackActivity.getWebView(form)).getLastLoadedUrl());
    }

    @Test
    public void refusedLicenceIsReportedThroughTheFeedbackForm() {
        LemonActivity main = BrowserHost.start();
        BrowserClient client = BrowserClient.getInstance();

        // The two flags select the refused outcome that offers feedback; the dialog it shows is
        // the latest one, which the next line presses.
        client.licenseCheckFailedNativeCallback(true, false);
        latestDialog().getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        // The click's work runs on the main looper, so the started activity can only be read after
        // idling.
        BrowserHost.idle();
        Uri page = feedbackPage(shadowOf(main).getNextStartedActivity());

        assertFalse(client.isLicenseValid());
        assertEquals("www.browser-feedback.example", page.getHost());
        // The problem code is checked as the literal value the form sends, and the link parameter
        // carries the active tab's URL, here the speed dial.
        assertEquals("14", page.getQueryParameter("PuffinProblem"));
        assertTrue(page.getQueryParameter("puffinClientRevision").endsWith("(P)"));
        assertEquals("about:speeddial", page.getQueryParameter("link"));
    }

    @Test
    public void otherFeedbackCarriesNoLicenceProblem() {
        BrowserHost.start();

        Uri page = feedbackPage(new Intent().putExtra("type", "bug"));

        assertNull(page.getQueryParameter("PuffinProblem"));
        assertEquals("PuffinPaid", page.getQueryParameter("Application"));
    }

    @Test
    public void fileChosenAfterTheFormWasTurnedDoesNotCrashIt() {
        BrowserHost.start();
        // setup() runs the form through create, start and resume, so its WebView and chrome client
        // exist before the picker is opened.
        ActivityController<FeedbackActivity> form = Robolectric.buildActivity(FeedbackActivity.class, new Intent().putExtra("type", "bug")).setup();
        FeedbackChromeClient chrome = (FeedbackChromeClient) shadowOf(FeedbackActivity.getWebView(form.get())).getWebChromeClient();
        // The callback that would receive the picked file does nothing; only whether the form
        // survives is checked.
        chrome.openFileChooser(uri -> { }, "image/*", "");

        form.recreate(); // turned while the picker is open
        // The result reaches the recreated form, which never received the picker call itself.
        shadowOf(form.get()).callOnActivityResult(0, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://files/shot.png")));
        assertFalse(form.get().isFinishing());
    }

    @Test
    public void carrierLicenceFailureCannotBeDismissedAndClosesTheBrowser() {
        LemonActivity main = BrowserHost.start();

        BrowserClient.getInstance().kddiLicenseCheckFailedNativeCallback();
        AlertDialog dialog = latestDialog();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        BrowserHost.idle();

        // A dialog that is not cancelable cannot be closed with back or a tap outside, so its
        // positive button is the only way out.
        assertFalse(shadowOf(dialog).isCancelable());
        assertTrue(main.isFinishing());
    }
}
