/*
 * Installs and removes extensions through the engine's client callbacks, then works the add-ons
 * panel that PanelHost opens from the menu. The first test checks that the list follows the order
 * the extensions were added, and that picking one runs it in the page's main frame and closes the
 * panel. The second checks that a duplicate add is refused, that removal empties both the export
 * and the list, and that the panel's options menu opens the extensions page.
 */
package com.fenvoro.puffin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListView;

import java.util.Arrays;
import android.widget.PopupMenu;

import com.fenvoro.lemon_java.BrowserClient;
import com.fenvoro.lemon_java.BrowserFrameView;

import hoststub.ShadowBrowserFrameView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowPopupMenu;

/** Extensions the engine installs are listed in the add-ons panel and run on the page. */
@RunWith(RobolectricTestRunner.class)
public class ExtensionsPanelTest extends PanelHost {
    private final BrowserClient client = BrowserClient.getInstance();

    private ListView openAddOns() {
        tapMenuIcon(R.id.addons_menu_id);
        // Opens the panel through its menu icon; the panel's list is only present once the panel
        // is open.
        return panel(ExtensionListView.class).findViewById(R.id.extension_list);
    }

    @Test
    public void installedExtensionIsListedAndRunsOnThePage() {
        engine(client, "onExtensionAddNativeCallback", "translate");
        engine(client, "onExtensionAddNativeCallback", "dictionary");
        visit("http://site.example/a", "Page A");
        BrowserFrameView frame = Engine.mainFrame(activity);

        ListView list = openAddOns();
        assertEquals(2, list.getCount());
        // Position 1 is the second extension added, so the list keeps the order in which they were
        // added.
        list.performItemClick(list.getChildAt(1), 1, 1);
        assertEquals(Arrays.asList("dictionary"), ((ShadowBrowserFrameView) Shadow.extract(frame)).scripts);
        // Running an extension also closes the panel.
        assertNull(panel(ExtensionListView.class));
    }

    @Test
    public void removedExtensionLeavesTheListAndEditOpensTheExtensionsPage() {
        engine(client, "onExtensionAddNativeCallback", "translate");
        // Adding a name that is already installed returns false.
        assertEquals(false, engine(client, "onExtensionAddNativeCallback", "translate"));
        engine(client, "onExtensionRemoveNativeCallback", "translate");
        // With nothing installed, the export is an empty string.
        assertEquals("", engine(client, "onExtensionExportNativeCallback"));

        assertEquals(0, openAddOns().getCount());
        panel(ExtensionListView.class).findViewById(R.id.extension_options_menu).performClick();
        PopupMenu options = ShadowPopupMenu.getLatestPopupMenu();
        // Invokes the popup's click listener directly with the edit item, as a tap on that item
        // would.
        shadowOf(options).getOnMenuItemClickListener().onMenuItemClick(options.getMenu().findItem(R.id.edit_add_ons));
        assertEquals("http://www.site.example/extensions/", activeUrl());
    }
}
