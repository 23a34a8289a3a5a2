/*
 * Shows a single app as a tile with an icon, a title and an optional badge, all taken from a
 * PuffinAppInfo and tinted with an accent colour. updateView draws the tile and, when any icon
 * exists, posts a refresh task on the tile's Handler after a random delay. pauseRefresh cancels
 * that task and resumeRefresh posts it again. The static accessors let that task read and change
 * the tile's state and reschedule it.
 */
package com.fenvoro.app;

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
import com.fenvoro.puffin.R;

import java.util.Random;

import unnamed.AppsItemRefreshTask;
import unnamed.PuffinAppInfo;

public class PuffinAppsItem extends FrameLayout
{
    private PuffinAppInfo appInfo;

    private TextView titleView;
    private ImageView iconView;
    private ImageView badgeView;


    /**
     * Created on the thread that builds the tile and bound to that thread's Looper, so the refresh
     * task runs there.
     */
    Handler handler = new Handler();

    private boolean active = false;

    /**
     * A single runnable instance, so removeCallbacks cancels exactly the pending post.
     */
    private Runnable refreshTask = new AppsItemRefreshTask(this);

    public static boolean isActive(PuffinAppsItem item) {
        return item.active;
    }

    /**
     * Returns the value it has just stored.
     */
    public static boolean setActive(PuffinAppsItem item, boolean active) {
        item.active = active;
        return active;
    }

    public static TextView getTitleView(PuffinAppsItem item) {
        return item.titleView;
    }

    public static ImageView getIconView(PuffinAppsItem item) {
        return item.iconView;
    }

    /**
     * Lets other classes, such as the refresh task, reach the private scheduler.
     */
    public static void scheduleRefresh(PuffinAppsItem item) {
        item.scheduleRefresh();
    }

    public PuffinAppsItem(Context context, PuffinAppInfo appInfo)
    {
        super(context);
        this.appInfo = appInfo;

        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.app_item, this);

        titleView = (TextView) findViewById(R.id.app_title);
        iconView = (ImageView) findViewById(R.id.icon);
        badgeView = (ImageView) findViewById(R.id.app_badge);

        // An opaque black base; on API levels where the helper allows setAlpha, the whole tile is
        // drawn at 80% opacity.
        setBackgroundColor(0xFF000000);

        if(LemonUtilities.apiLevelBeyond11())
            setAlpha(0.8f);

        // The first draw also starts the refresh cycle.
        updateView();
    }

    public void updateView() {
        int accentColor;

        Bitmap bitmap;
        // The large icon is used only on screens bigger than normal; otherwise the regular icon is
        // used, then defaultIcon, which may itself be null.
        if(LemonUtilities.getDeviceLayoutSize() > Configuration.SCREENLAYOUT_SIZE_NORMAL && appInfo.largeIcon != null)
            bitmap = appInfo.largeIcon;
        else if(appInfo.icon != null)
            bitmap = appInfo.icon;
        else
            bitmap = appInfo.defaultIcon;

        accentColor = appInfo.color;
        // -1 means the color is derived from the icon
        if(accentColor == -1)
           accentColor = StartPage.computeTabColor(bitmap, appInfo.url);

        titleView.setText(appInfo.title);

        // The AND limits the alpha byte to at most 0xAA and keeps the RGB bytes, so accent
        // 0xFF3366CC gives a title background of 0xAA3366CC.
        titleView.setBackgroundColor(0xAAFFFFFF & accentColor);
        iconView.setBackgroundColor(accentColor);

        iconView.setImageBitmap(bitmap);
        badgeView.setVisibility(appInfo.showBadge ? View.VISIBLE : View.GONE);

        // Refresh is scheduled only when at least one icon exists.
        if (appInfo.largeIcon != null || appInfo.icon != null
                || appInfo.defaultIcon != null) {
            scheduleRefresh();
        }
    }

    private void scheduleRefresh()
    {
        // Removing the pending task first stops repeated updateView calls from stacking several
        // timers.
        handler.removeCallbacks(refreshTask);

        // nextInt(15000) gives 0 to 14999, so the delay falls between 5000 and 19999 ms.
        Random random = new Random();

        // 5~20 sec
        handler.postDelayed(refreshTask, random.nextInt(15000) + 5000);
    }

    /**
     * Uses the same icon condition as updateView, so a tile without icons stays idle.
     */
    public void resumeRefresh()
    {
        if (appInfo.largeIcon != null || appInfo.icon != null
                || appInfo.defaultIcon != null) {
            scheduleRefresh();
        }
    }

    public void pauseRefresh()
    {
        handler.removeCallbacks(refreshTask);
    }

    public String getProductId() {
        return appInfo.productId;
    }

    public String getUrl() {
        return appInfo.url;
    }

    /**
     * Returns the displayed text, not appInfo.title, though updateView sets them to the same
     * value.
     */
    public String getTitle() {
        return titleView.getText().toString();
    }
}
