/*
 * Builds one app tile: it inflates a layout and fills it with the app's title, an icon, a tint
 * color and a "new" badge taken from an AppInfo. It also posts an AppsItemRefreshTask on a Handler
 * after random delays. The static helpers give other classes access to the private pressed flag,
 * the child views and scheduleRefresh. updateView redraws the tile and, when any icon exists,
 * reschedules the task; stopRefresh cancels a pending post.
 */
package com.fenvoro.puffin;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenvoro.lemon_java.LemonUtilities;

import java.util.Random;

import unnamed.AppInfo;
import unnamed.AppsItemRefreshTask;

public class PuffinAppsItem extends FrameLayout {
    private boolean pressed = false;

    private AppInfo info;
    private TextView titleView;
    private ImageView coverImage;
    private ImageView newLabel;
    /**
     * A Handler built with no arguments is bound to the looper of the thread that constructs the
     * tile, so the refresh task runs there.
     */
    Handler handler = new Handler();
    private Runnable refreshTask = new AppsItemRefreshTask(this);

    public static boolean isPressedState(PuffinAppsItem item) {
        return item.pressed;
    }

    /**
     * Returns the value it stored, so callers can use the call inline.
     */
    public static boolean setPressedState(PuffinAppsItem item, boolean pressed) {
        item.pressed = pressed;
        return pressed;
    }

    public static TextView getTitleView(PuffinAppsItem item) {
        return item.titleView;
    }

    public static ImageView getCoverImage(PuffinAppsItem item) {
        return item.coverImage;
    }

    public static void scheduleRefresh(PuffinAppsItem item) {
        item.scheduleRefresh();
    }

    public PuffinAppsItem(Context context, AppInfo appInfo) {
        super(context);
        info = appInfo;
        LayoutInflater.from(context).inflate(R.layout.puffin_network_item, this);
        this.titleView = (TextView) findViewById(R.id.pn_title);
        this.coverImage = (ImageView) findViewById(R.id.pn_cover_image);
        this.newLabel = (ImageView) findViewById(R.id.pn_new_label);

        // The tile background is opaque black; on devices that pass apiLevelBeyond11 the whole
        // tile is drawn at 80% opacity.
        this.setBackgroundColor(0xff000000);

        if (LemonUtilities.apiLevelBeyond11()) {
            this.setAlpha(0.8f);
        }
        updateView();
    }

    public void updateView() {
        Bitmap icon;

        // Picks the tablet icon on larger-than-normal layouts when there is one, then the regular
        // icon, then defaultIcon, which may itself be null.
        if (LemonUtilities.getDeviceLayoutSize() > Configuration.SCREENLAYOUT_SIZE_NORMAL && info.tabletIcon != null) {
            icon = info.tabletIcon;
        } else if (info.icon != null) {
            icon = info.icon;
        } else {
            icon = info.defaultIcon;
        }
        int srcColor = info.color;
        // A color of -1 counts as unset, and StartPage.a then derives one from the icon and URL.
        if (srcColor == -1) {
            srcColor = StartPage.a(icon, info.url);
        }
        int color = srcColor;

        titleView.setText(info.title);
        // The mask keeps RGB and ANDs the alpha with 0xaa, so opaque 0xFF3366CC becomes 0xAA3366CC
        // behind the title.
        titleView.setBackgroundColor(color & 0xaaffffff);
        coverImage.setBackgroundColor(color);
        coverImage.setImageBitmap(icon);
        newLabel.setVisibility(info.isNew ? View.VISIBLE : View.GONE);
        if (info.tabletIcon != null || info.icon != null || info.defaultIcon != null ) {
            scheduleRefresh();
        }
    }

    // Reschedules the refresh task after a random 5-20 second delay.
    private  void scheduleRefresh() {
        // Removing any pending post first keeps at most one refresh queued, so repeated calls
        // reschedule instead of stacking; the delay runs from 5000 to 19999 ms.
        handler.removeCallbacks(refreshTask);
        Random r = new Random();
        handler.postDelayed(refreshTask, 5000 + r.nextInt(15000));
    }

    public void startRefresh() {
        // Uses the same guard as updateView: with no icon of any kind, nothing is scheduled.
        if (info.tabletIcon != null || info.icon != null || info.defaultIcon != null ) {
            scheduleRefresh();
        }
    }

    public void stopRefresh() {
        handler.removeCallbacks(refreshTask);
    }

    public String getProductId() {
        return info.productId;
    }

    public String getUrl() {
        return info.url;
    }

    public String getTitle() {
        // Returns the text currently displayed rather than reading info.title.
        return titleView.getText().toString();
    }
}
