/*
 * Checks the speed dial's favorites, most visited sites and wallpaper through the activity, as a
 * user would reach them. Grids are read from the page by field name through reflection, tiles are
 * opened with PanelHost's tap, and the result is read back as the active tab's URL or from shared
 * preferences.
 */
package com.fenvoro.puffin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import com.fenvoro.app.StartPage;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

/** The speed dial's favorites, most visited sites and wallpaper. */
@RunWith(RobolectricTestRunner.class)
public class StartPageTest extends PanelHost {
    /**
     * Read by reflection from the activity that PanelHost set up before this initializer runs.
     */
    private final StartPage page = ReflectionHelpers.getField(activity, "speedDialPage");

    @Test
    public void favoriteAddedInTheDialogIsKeptAndOpens() {
        ViewGroup favorites = ReflectionHelpers.getField(page, "favGrid");
        // The add button is always the grid's last child, after any saved favorites.
        tap(favorites, favorites.getChildAt(favorites.getChildCount() - 1)); // the add button
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.add_fav_item_url)).setText("fav.example");
        ((EditText) dialog.findViewById(R.id.add_fav_item_title)).setText("Fav");
        dialog.findViewById(R.id.speeddial_add_save_button).performClick();
        BrowserHost.idle();

        assertEquals("http://fav.example/", activity.getSharedPreferences("speed_dial_fav", Context.MODE_PRIVATE).getString("speed_dial_fav_url0", null));
        tap(favorites, favorites.getChildAt(0));
        assertEquals("http://fav.example/", activeUrl());
    }

    @Test
    public void visitedSiteShowsAsMostVisitedAndOpens() {
        visit("http://site.example/a", "Page A");
        // A new tab is opened before the Most visited tab is chosen, so the list is read after the
        // visit is over.
        activity.openTab(-1, null, -1);
        BrowserHost.idle();
        activity.findViewById(R.id.mostVisitedTab).performClick();

        // One child: the single page visited above.
        ViewGroup mostVisited = ReflectionHelpers.getField(page, "topGrid");
        assertEquals(1, mostVisited.getChildCount());
        tap(mostVisited, mostVisited.getChildAt(0));
        assertEquals("http://site.example/a", activeUrl());
    }

    @Test
    public void chosenWallpaperIsShownAndTintsTheTheme() throws Exception {
        File picture = new File(activity.getCacheDir(), "picture.png");
        // A 40 by 40 picture of one solid colour, rgb(0, 128, 0), so its theme colour is known in
        // advance.
        Bitmap green = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        green.eraseColor(Color.rgb(0, 128, 0));
        try (FileOutputStream out = new FileOutputStream(picture)) {
            green.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        activity.findViewById(R.id.settingsTab).performClick();
        // The settings tab starts a picker for a result; the test answers it with the file's URI
        // in place of a user's choice.
        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        ImageView wallpaper = activity.findViewById(R.id.wallpaperView);
        // Decoding runs off the main thread, so the test waits until the view has a drawable.
        Engine.idleUntil(() -> wallpaper.getDrawable() != null); // decoded on the loader's own thread

        assertNotNull(wallpaper.getDrawable());
        // The solid green gives 0, 128 and 0 as the red, green and blue bytes with full alpha,
        // written "#FF008000" and used unchanged as the container's background colour.
        assertEquals("#FF008000", PreferenceManager.getDefaultSharedPreferences(activity).getString("color_theme", null));
        assertEquals(0xFF008000, ((ColorDrawable) activity.findViewById(R.id.container).getBackground()).getColor());
    }
}
