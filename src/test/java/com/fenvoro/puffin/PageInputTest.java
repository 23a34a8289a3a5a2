/*
 * Sends input from the browser's mouse pad, game pads, extended keyboard and clipboard buttons to
 * the page and checks what reaches it through Engine's recorded calls. Every test starts the
 * browser with a view intent so a page is open, and touches go through PanelHost at view
 * coordinates. The game pad tests open the pads from the toolbar, then pick one by its order among
 * the page's children.
 */
package com.fenvoro.puffin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ClipboardManager;
import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.fenvoro.lemon_java.GamePadView;
import com.fenvoro.lemon_java.PuffinView;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** Mouse pad, game pad, keyboard and clipboard input going to the page. */
@RunWith(RobolectricTestRunner.class)
public class PageInputTest {
    private final LemonActivity activity =
            BrowserHost.start(new Intent(Intent.ACTION_VIEW, Uri.parse("http://site.example/")));
    private final PuffinView page = Engine.page();
    private final List<String> calls = Engine.pageCalls();

    /**
     * Counts only GamePadView children in child order; found++ compares before it increments, so
     * index 0 returns the first pad and index 1 skips one pad and returns the second. Fewer pads
     * than needed throws.
     */
    private GamePadView pad(int index) {
        for (int i = 0, found = 0; i < page.getChildCount(); i++) {
            if (page.getChildAt(i) instanceof GamePadView && found++ == index) {
                return (GamePadView) page.getChildAt(i);
            }
        }
        throw new AssertionError("no game pad");
    }

    @Test
    public void mousePadClicksAndHoversWhereItsPointerIs() {
        activity.findViewById(R.id.button_mouse).performClick();
        assertTrue(page.isMousePadShown());
        View pad = page.findViewById(R.id.pad);

        PanelHost.touch(pad, MotionEvent.ACTION_DOWN, 10, 10);
        PanelHost.touch(pad, MotionEvent.ACTION_UP, 10, 10);
        // A tap at (10, 10) on the pad is expected to send one call whose first argument is 100
        // and whose last is false.
        assertTrue(calls.toString(), calls.get(0).startsWith("lce[100, ") && calls.get(0).endsWith(", false]"));

        PanelHost.touch(pad, MotionEvent.ACTION_DOWN, 10, 10);
        // The second press moves 20 along x, from 10 to 30, and the next recorded call is expected
        // to be a move starting with 160.
        PanelHost.touch(pad, MotionEvent.ACTION_MOVE, 30, 10);
        assertTrue(calls.toString(), calls.get(1).startsWith("mo[160, "));

        page.findViewById(R.id.mouse_pad_close).performClick();
        assertFalse(page.isMousePadShown());
    }

    @Test
    public void gamePadPressesAndReleasesKeys() {
        activity.findViewById(R.id.button_gamepad).performClick();
        BrowserHost.idle();
        GamePadView directions = pad(0);
        // The touch is half the pad width across and a quarter of the width down, the middle of
        // the upper half, so it is expected to press Up and then release it.
        int half = PuffinView.gamePadWidth / 2;

        PanelHost.touch(directions, MotionEvent.ACTION_DOWN, half, half / 2);
        PanelHost.touch(directions, MotionEvent.ACTION_UP, half, half / 2);

        assertEquals(List.of("ak[Up]", "al[Up]"), calls);
    }

    @Test
    public void gamePadButtonTakesTheKeyChosenInItsSetup() {
        activity.findViewById(R.id.button_gamepad).performClick();
        BrowserHost.idle();
        GamePadView buttons = pad(1);
        buttons.findViewById(R.id.gamepad_button_setup).performClick();
        // The X button's bounds are static, so its centre can be read from the class; with setup
        // on, a touch there opens the key list.
        int x = GamePadView.buttonXBounds.centerX(), y = GamePadView.buttonXBounds.centerY();
        PanelHost.touch(buttons, MotionEvent.ACTION_UP, x, y);
        // The fourth entry of the key list is expected to be Tab, saved under button_x and shown
        // on the button.
        org.robolectric.Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(3);

        assertEquals("Tab", PreferenceManager.getDefaultSharedPreferences(activity).getString("button_x", null));
        assertEquals("Tab", ((TextView) buttons.findViewById(R.id.gamepad_button_x)).getText().toString());
    }

    @Test
    public void keyboardShownForThePageSendsWhatIsTyped() {
        // The callback with a 100 by 20 area at the origin is expected to show the extended
        // keyboard panel.
        page.onBrowserPageDidShowSoftInputNativeCallback(0, 0, 100, 20);
        View keyboard = activity.findViewById(R.id.ext_keyboard_view);
        assertEquals(View.VISIBLE, keyboard.getVisibility());

        ((EditText) keyboard.findViewById(R.id.extended_text_input)).append("hi");
        keyboard.findViewById(R.id.button_next).performClick();
        ((EditText) keyboard.findViewById(R.id.extended_text_input)).setText("");
        // Done is pressed with a real screen tap, after which the panel is expected to be gone.
        PanelHost.tapOnScreen(keyboard.findViewById(R.id.button_done));

        assertEquals(List.of("aj[hi]", "aj[Tab]", "aj[Backspace]"), calls);
        assertEquals(View.GONE, keyboard.getVisibility());
    }

    @Test
    public void clipboardPassesBetweenPageAndDevice() {
        Engine.client().onWriteLocalClipboardNativeCallback("from page");
        ClipboardManager clipboard = activity.getSystemService(ClipboardManager.class);
        assertEquals("from page", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        clipboard.setText("from device");
        assertEquals("from device", Engine.call(Engine.client(), "getLocalClipboardNativeCallback"));
        // The paste button is on the keyboard panel, so the soft input is shown first.
        page.onBrowserPageDidShowSoftInputNativeCallback(0, 0, 100, 20);
        activity.findViewById(R.id.button_paste).performClick();

        // Paste sends the device text through the client, and the page itself gets one ac call.
        assertTrue(Engine.clientCalls().contains("w[from device]"));
        assertEquals(List.of("ac[]"), calls);
    }
}
