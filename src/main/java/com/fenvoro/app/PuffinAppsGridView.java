/*
 * Shows a draggable grid of app tiles and keeps it in step with the app manager. The constructor
 * registers this view as a manager listener, and the manager's addApp, removeApp and updateApp
 * callbacks then add, remove or redraw tiles. Tile size comes from dimension resources, with the
 * large set used on screens bigger than normal. Click and rearrange handling is passed to listener
 * objects built with this view, which can reach the browser control listener through the static
 * getter. Most loops cast every child straight to PuffinAppsItem, so only tiles should be added as
 * children.
 */
package com.fenvoro.app;

import android.content.Context;
import android.content.res.Configuration;
import android.view.View;
import android.view.animation.AnimationUtils;

import com.fenvoro.lemon_java.LemonUtilities;
import com.fenvoro.puffin.R;
import com.fenvoro.puffin.TabManager;

import unnamed.AppsItemClickListener;
import unnamed.AppsRearrangeListener;
import unnamed.BrowserControlListener;
import unnamed.PuffinAppInfo;
import unnamed.PuffinAppsListener;
import unnamed.PuffinAppsManager;

public class PuffinAppsGridView extends DraggableCustomGridView implements PuffinAppsListener {
    private BrowserControlListener browserControlListener;

    /**
     * Static access for the listener objects; returns null until setOnBrowserControlListener has
     * been called.
     */
    public static BrowserControlListener getBrowserControlListener(PuffinAppsGridView view) {
        return view.browserControlListener;
    }

    public PuffinAppsGridView(Context context) {
        super(context);
        // Registering here means every later add, remove or update reported by the manager reaches
        // this grid.
        PuffinAppsManager.getInstance(context).addListener(this);
        setDragEnabled(true);
        // Large and extra-large screen layouts use the large tile dimensions; normal and small
        // screens use the regular ones.
        if(LemonUtilities.getDeviceLayoutSize() > Configuration.SCREENLAYOUT_SIZE_NORMAL)
        {
            setItemWidth((int)getContext().getResources().getDimension(R.dimen.apps_item_width_large));
            setItemHeight((int)getContext().getResources().getDimension(R.dimen.apps_item_height_large));
        }
        else
        {
            setItemWidth((int)getContext().getResources().getDimension(R.dimen.apps_item_width));
            setItemHeight((int)getContext().getResources().getDimension(R.dimen.apps_item_height));
        }
        // getDimension returns pixels as a float, and the cast truncates them; the same happens
        // for width and height above.
        setItemPadding((int)getContext().getResources().getDimension(R.dimen.apps_item_padding));
        setOnItemClickListener(new AppsItemClickListener(this));
        setOnRearrangeListener(new AppsRearrangeListener(this));
    }


    public void setOnBrowserControlListener(BrowserControlListener listener) {
        browserControlListener = listener;
    }

    /**
     * Walks the children from last to first and stops at the first case-insensitive id match. That
     * tile is always scrolled into view, and it also flickers only when view equals "highlight" in
     * any case. A null view only scrolls, and an unknown id does nothing.
     */
    public void highlightApp(String productId, String view) {
        PuffinAppsItem appsItem;
        for (int i = getChildCount() - 1; i >= 0; i--) {
            appsItem = (PuffinAppsItem) getChildAt(i);
            if (appsItem.getProductId().equalsIgnoreCase(productId)) {
                scrollToItem(i);
                if ("highlight".equalsIgnoreCase(view)) {
                    appsItem.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.flicker));
                }
                break;
            }
        }
    }

    /**
     * Restarts the refresh timer on every tile; each tile schedules only if it has an icon.
     */
    public void resumeAllRefresh() {
        PuffinAppsItem appsItem;
        for (int i = getChildCount() - 1; i >= 0; i--) {
            appsItem = (PuffinAppsItem) getChildAt(i);
            appsItem.resumeRefresh();
        }
    }

    /**
     * Cancels the pending refresh on every tile; resumeAllRefresh starts the timers again.
     */
    public void pauseAllRefresh() {
        PuffinAppsItem appsItem;
        for (int i = getChildCount() - 1; i >= 0; i--) {
            appsItem = (PuffinAppsItem) getChildAt(i);
            appsItem.pauseRefresh();
        }
    }

    /**
     * A child whose product id is exactly "-1" counts as a non-app slot. Any other id, including
     * one that differs only in case, counts as an app.
     */
    public boolean isAppItem(int i) {
        return "-1".compareTo(((PuffinAppsItem) getChildAt(i)).getProductId()) != 0;
    }

    /**
     * Any nonzero mode allows a drag; the touch position is ignored.
     */
    public boolean canStartDrag(float x, float y, int mode) {
        return mode != 0;
    }

    /**
     * Matching ignores case, as in highlightApp.
     */
    private boolean containsProductId(String productId) {
        PuffinAppsItem appsItem;
        for (int i = getChildCount() - 1; i >= 0; i--) {
            appsItem = (PuffinAppsItem) getChildAt(i);
            if (appsItem.getProductId().equalsIgnoreCase(productId))
                return true;
        }
        return false;
    }

    @Override
    public void addApp(String productId) {
        // An id that is already present, even with different case, is ignored, so a repeated add
        // callback never creates a second tile.
        if(!containsProductId(productId)) {
            PuffinAppInfo appInfo = PuffinAppsManager.getInstance(getContext()).getAppInfo(productId);
            PuffinAppsItem appItem = new PuffinAppsItem(getContext(), appInfo);
            addView(appItem);
            // After adding the tile, if the active tab shows the apps start page, the tile named
            // in that URL is highlighted.
            String currentUrl = TabManager.get().getUrl(TabManager.get().getActivePosition());
            if(currentUrl.startsWith("about:startpage/apps")) {
                int queryIndex = currentUrl.indexOf("?");
                // The id runs from just past the slash after the prefix up to '?' or the end. For
                // "about:startpage/apps/abc?highlight" the prefix length is 20, so the id is
                // substring(21, 24) = "abc" and the view is "highlight". For the bare
                // "about:startpage/apps", idEnd is 20 and min(21, 20) gives an empty id.
                int idEnd = queryIndex != -1 ? queryIndex : currentUrl.length();
                String id = currentUrl.substring(Math.min("about:startpage/apps".length() + 1, idEnd),
                        idEnd);
                String viewValue = null;
                if(currentUrl.indexOf("?") != -1 ) {
                    viewValue = currentUrl.substring(currentUrl.indexOf("?") + 1);
                }
                highlightApp(id, viewValue);
            }
        }
    }

    @Override
    public void removeApp(int index) {
        // An index at or past the child count is ignored.
        if(index < getChildCount())
            removeViewAt(index);
    }

    @Override
    public void updateApp(String productId) {
        // Unlike the other loops, this one skips non-tile children and compares ids
        // case-sensitively; every matching tile is redrawn.
        for(int i=0; i<getChildCount(); i++) {
            View appItem = getChildAt(i);
            if(appItem instanceof PuffinAppsItem) {
                PuffinAppsItem puffinAppsItem = (PuffinAppsItem)appItem;
                if(puffinAppsItem.getProductId().equals(productId)) {
                    puffinAppsItem.updateView();
                }
            }
        }
    }
}
