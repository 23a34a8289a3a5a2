/*
 * Checks how the extension picker screen returns its choice to the main screen and what the main
 * screen does with it. The result is passed back by hand through onActivityResult, just as the
 * system would after the picker finishes. Picking an extension must run its script in the active
 * page's main frame, which Engine.mainFrame creates. Choosing to edit add-ons must open the
 * extensions page in the active tab.
 */
package com.fenvoro.puffin;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.ListView;

import com.fenvoro.lemon_java.BrowserClient;
import com.fenvoro.lemon_java.BrowserFrameView;
import com.fenvoro.lemon_java.PuffinView;

import hoststub.ShadowBrowserFrameView;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/** The add-on list hands the chosen extension (or the add-ons page) back to the browser. */
@RunWith(RobolectricTestRunner.class)
public class ExtensionActivityTest {
    private static TabManager tabs() {
        return TabManager.get();
    }

    @Test
    public void pickedExtensionRunsInTheCurrentPage() {
        LemonActivity main = BrowserHost.start();
        main.loadUrl("http://page.example/");
        // Gives the active page a main frame, so the chosen script has a frame to run in.
        BrowserFrameView frame = Engine.mainFrame(main);
        // The engine installs the extension through the browser.
        Engine.call(BrowserClient.getInstance(), "onExtensionAddNativeCallback", "translatePage");
        ExtensionActivity screen = Robolectric.buildActivity(ExtensionActivity.class).setup().get();
        ListView list = screen.findViewById(R.id.extension_list);
        // Makes the list create its rows so that an item click can be performed.
        shadowOf(list).populateItems();

        // Picks the first and only extension in the list.
        list.performItemClick(null, 0, 0);
        // Returns the picker's result code and intent to the main screen, as the system would once
        // the picker finishes.
        main.onActivityResult(3, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());

        ShadowBrowserFrameView engineFrame = Shadow.extract(frame);
        // The frame shadow records the scripts it was given; it must hold exactly the picked
        // extension.
        assertEquals(Collections.singletonList("translatePage"), engineFrame.scripts);
    }

    @Test
    public void editAddOnsOpensTheAddOnsPage() {
        LemonActivity main = BrowserHost.start();
        ExtensionActivity screen = Robolectric.buildActivity(ExtensionActivity.class).setup().get();

        shadowOf(screen).clickMenuItem(R.id.edit_add_ons);
        main.onActivityResult(3, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());

        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        // The active tab must now show the extensions page.
        assertEquals("http://www.site.example/extensions/", Engine.activeUrl());
    }
}
