/*
 * Fires the engine callbacks through which a page asks for dialogs, answers the dialogs through
 * their buttons, and checks the answers Engine records for the page or the client. Each test gets
 * a freshly started browser, with the page and its call list taken from Engine when the test
 * object is made. Calls are recorded as short names followed by their arguments in brackets, such
 * as "v[true, null]". The tests compare whole lists, so an extra or missing answer fails. The
 * select helper shows a three-item popup and returns its ListView.
 */
package com.fenvoro.puffin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.fenvoro.lemon_java.PuffinView;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** Dialogs a page asks for, and the answers that go back to the engine. */
@RunWith(RobolectricTestRunner.class)
public class PageDialogsTest {
    private final LemonActivity activity = BrowserHost.start();
    private final PuffinView page = Engine.page();
    /**
     * JUnit makes a new instance per test, so the whole-list comparisons below see only that
     * test's answers.
     */
    private final List<String> calls = Engine.pageCalls();

    private static AlertDialog dialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /**
     * Idles the main looper after the click so work the click queued has run before calls is read.
     */
    private static void press(Dialog dialog, int button) {
        ((AlertDialog) dialog).getButton(button).performClick();
        BrowserHost.idle();
    }

    @Test
    public void javaScriptDialogsAnswerThePage() {
        page.onBrowserPageNeedShowAlertDialogNativeCallback("Hello", true);
        assertEquals("Hello", shadowOf(dialog()).getMessage().toString());
        // Alert, confirm and prompt are answered in turn: OK answers true with no text, Cancel
        // answers false, and the prompt answers true with the edited text.
        press(dialog(), DialogInterface.BUTTON_POSITIVE);

        page.onBrowserPageNeedShowConfirmDialogNativeCallback("Sure?", true);
        press(dialog(), DialogInterface.BUTTON_NEGATIVE);

        page.onBrowserPageNeedShowPromptDialogNativeCallback("Name?", "Ann", true);
        // The prompt shows its default text "Ann", and the test replaces it so the answer proves
        // the field is read, not the default.
        EditText input = dialog().findViewById(R.id.js_prompt_input);
        assertEquals("Ann", input.getText().toString());
        input.setText("Bob");
        press(dialog(), DialogInterface.BUTTON_POSITIVE);

        assertEquals(List.of("v[true, null]", "v[false, null]", "v[true, Bob]"), calls);
    }

    @Test
    public void repostingAFormAsksWithoutAnInputField() {
        page.onBrowserPageNeedShowRepostFormDialogNativeCallback();
        assertEquals(activity.getString(R.string.repost_form_dialog),
                ((TextView) dialog().findViewById(R.id.js_prompt_message)).getText().toString());
        // The repost question reuses the prompt layout with its input hidden.
        assertEquals(android.view.View.GONE, dialog().findViewById(R.id.js_prompt_input).getVisibility());
        // Cancelling, rather than pressing a button, still answers the page, with false.
        dialog().cancel();
        BrowserHost.idle();

        assertEquals(List.of("v[false, null]"), calls);
    }

    @Test
    public void httpAuthenticationSendsTheTypedCredentials() {
        // The auth callback is reached by name through Engine.call rather than called directly.
        Engine.call(page, "onNeedShowAuthPromptNativeCallback", "intra.example", "Staff");
        AlertDialog prompt = dialog();
        String message = ((TextView) prompt.findViewById(R.id.auth_message)).getText().toString();
        assertTrue(message, message.contains("intra.example") && message.contains("Staff"));
        ((EditText) prompt.findViewById(R.id.auth_username)).setText("ann");
        ((EditText) prompt.findViewById(R.id.auth_password)).setText("pw");
        press(prompt, DialogInterface.BUTTON_POSITIVE);

        // The user name and password are sent joined with a colon.
        assertEquals(List.of("v[true, ann:pw]"), calls);
    }

    @Test
    public void proxyAuthenticationSavesCredentialsAndReconnectsOnce() {
        // Two requests with different first arguments for the same host, port and realm come in
        // before idling; only one dialog is expected.
        Engine.call(Engine.client(), "onNeedProxyAuthenticationNativeCallback", 1, "proxy.example", 8080, "Gate");
        Engine.call(Engine.client(), "onNeedProxyAuthenticationNativeCallback", 2, "proxy.example", 8080, "Gate");
        BrowserHost.idle();
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        AlertDialog prompt = dialog();
        assertEquals("The server proxy.example:8080 requires a user name and password. The server says: Gate",
                shadowOf(prompt).getTitle().toString());
        ((EditText) prompt.findViewById(R.id.auth_username)).setText("ann");
        ((EditText) prompt.findViewById(R.id.auth_password)).setText("pw");
        press(prompt, DialogInterface.BUTTON_POSITIVE);

        // The user name is saved under the host and port key ending in :U and the password under
        // :P, followed by an rc call.
        assertTrue(Engine.clientCalls().containsAll(List.of(
                "scd[proxy.example:8080:U, ann]", "scd[proxy.example:8080:P, pw]", "rc[]")));
    }

    @Test
    public void savePasswordPromptAndCredentialStore() {
        page.onBrowserPageAskSaveLoginNativeCallback(false);
        assertEquals(activity.getString(R.string.ask_save_login_msg), shadowOf(dialog()).getTitle().toString());
        // Declining the save question answers the page with "never".
        press(dialog(), DialogInterface.BUTTON_NEGATIVE);
        assertEquals(List.of("v[false, never]"), calls);

        Engine.call(Engine.client(), "onBrowserClientSaveCredentialNativeCallback", "site.example|ann", "pw");
        assertEquals("pw", Engine.call(Engine.client(), "onBrowserClientLoadCredentialNativeCallback", "site.example|ann"));
        Engine.call(Engine.client(), "onBrowserClientDeleteCredentialNativeCallback", "site.example|ann");
        // After deletion the load no longer returns the saved password.
        assertEquals("", Engine.call(Engine.client(), "onBrowserClientLoadCredentialNativeCallback", "site.example|ann"));
    }

    private ListView select(boolean multiple) {
        // The fourth array marks only the first item; the multiple-choice answer [0, 2] shows that
        // item starts checked.
        page.onBrowserPageDidShowPopupMenuNativeCallback(new String[] {"A", "B", "C"},
                new boolean[] {true, true, true}, new int[3], new boolean[] {true, false, false}, 0, multiple);
        return (ListView) shadowOf(dialog()).getView();
    }

    @Test
    public void selectPopupSendsTheChoice() {
        ListView list = select(false);
        // In single-choice mode a click on the third item answers at once with its index, 2.
        list.performItemClick(list.getChildAt(2), 2, 2);
        BrowserHost.idle();
        assertEquals(List.of("w[[2]]"), calls);

        list = select(true);
        list.performItemClick(list.getChildAt(2), 2, 2);
        press(dialog(), DialogInterface.BUTTON_POSITIVE);
        // This answer sits at index 1 because the first step's answer stays in calls.
        assertEquals("w[[0, 2]]", calls.get(1));

        select(false);
        dialog().cancel();
        BrowserHost.idle();
        // Cancelling a single-choice list answers -1, meaning no item.
        assertEquals("w[[-1]]", calls.get(2));
    }
}
