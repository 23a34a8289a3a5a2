/*
 * Shows a draggable grid of app tiles that follows the app list held by AppsManager. It registers
 * itself with that manager as a listener, which then calls addApp, removeApp and refreshApp to
 * add, remove or redraw PuffinAppsItem children. Tile size depends on whether the device layout is
 * larger than normal. Clicks and rearranges go to listener objects built with this view, and a
 * static getter lets other classes read the browser control listener. Adding a tile can also
 * scroll to and highlight the tile named in the current start page URL.
 */
package com.fenvoro.puffin;

import android.content.Context;
import android.content.res.Configuration;
import android.view.View;
import android.view.animation.AnimationUtils;

import com.fenvoro.lemon_java.LemonUtilities;

import unnamed.AppsGridListener;
import unnamed.AppsItemClickListener;
import unnamed.AppsManager;
import unnamed.AppsRearrangeListener;
import unnamed.AppInfo;
import unnamed.BrowserControlListener;
import unnamed.BrowserState;

public class PuffinAppsGridView extends DraggableCustomGridView implements AppsGridListener {

    private BrowserControlListener browserControlListener;

    /**
     * Static accessor for the listener; it returns null until setOnBrowserControlListener has been
     * called.
     */
    public static BrowserControlListener getBrowserControlListener(PuffinAppsGridView view) {
        return view.browserControlListener;
    }

    public PuffinAppsGridView(Context context) {
        super(context);
        // Registers this view with the shared AppsManager so it receives the addApp, removeApp and
        // refreshApp callbacks.
        AppsManager.getInstance(context).addListener(this);
        this.setDragEnabled(true);

        // Layout sizes above normal (large and xlarge) get tablet tile dimensions, and small and
        // normal get phone ones; getDimension returns pixels as a float, which the cast truncates.
        if (LemonUtilities.getDeviceLayoutSize() > Configuration.SCREENLAYOUT_SIZE_NORMAL) {
            setItemWidth((int) (getContext().getResources().getDimension(R.dimen.speed_dial_tile_tablet_width)));
            setItemHeight((int) (getContext().getResources().getDimension(R.dimen.speed_dial_tile_tablet_height)));
        } else {
            setItemWidth((int) (getContext().getResources().getDimension(R.dimen.speed_dial_tile_phone_width)));
            setItemHeight((int) (getContext().getResources().getDimension(R.dimen.speed_dial_tile_phone_height)));
        }
        setItemPadding((int) (getContext().getResources().getDimension(R.dimen.speed_dial_tile_default_padding)));

        setOnItemClickListener(new AppsItemClickListener(this));

        setOnRearrangeListener(new AppsRearrangeListener(this));
    }

    public void setOnBrowserControlListener(BrowserControlListener listener) {
        browserControlListener = listener;
    }

    /**
     * Walks the children from last to first, stops at the first tile whose product id matches
     * ignoring case, and scrolls to it. The jump animation plays only when the second argument
     * equals "highlight" in any case. Every child is cast to PuffinAppsItem.
     */
    public void highlightItem(String productId, String productPackage) {
        PuffinAppsItem item;
        for (int i = this.getChildCount() - 1; i >= 0; i--) {
            item = (PuffinAppsItem) this.getChildAt(i);
            if (item.getProductId().equalsIgnoreCase(productId)) {
                scrollToItem(i);
                if ("highlight".equalsIgnoreCase(productPackage)) {
                    item.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.jump));
                }
                break;
            }
        }
    }

    /**
     * Starts the timed refresh on every tile; pauseRefresh cancels it.
     */
    public void resumeRefresh() {
        for (int i = this.getChildCount() - 1; i >= 0; i--) {
            ((PuffinAppsItem) getChildAt(i)).startRefresh();
        }
    }

    public void pauseRefresh() {
        for (int i = this.getChildCount() - 1; i >= 0; i--) {
            ((PuffinAppsItem) getChildAt(i)).stopRefresh();
        }
    }

    public boolean isItemDraggable(int pos) {
        PuffinAppsItem item = (PuffinAppsItem)getChildAt(pos);

        // A tile whose product id is exactly "-1" cannot be dragged, because compareTo returns 0
        // only for equal strings.
        return "-1".compareTo(item.getProductId()) != 0;
    }

    public boolean canStartDrag(float x, float y, int index) {
        // The tile at index 0 never starts a drag, whatever the touch position.
        return index != 0;
    }

    /**
     * Matches product ids ignoring case, the same way highlightItem does; addApp uses it to skip
     * apps that already have a tile.
     */
    private boolean hasProductId(String productId) {
        PuffinAppsItem item;
        for (int i = this.getChildCount() - 1; i >= 0; i--) {
            item = (PuffinAppsItem) this.getChildAt(i);
            if (item.getProductId().equalsIgnoreCase(productId)) {
                return true;
            }
        }

        return false;
    }

    @Override
    public void addApp(String productId) {
        if (!hasProductId(productId)) {
            AppInfo info = AppsManager.getInstance(getContext()).getAppInfo(productId);

            PuffinAppsItem item = new PuffinAppsItem(getContext(), info);
            addView(item);

            // Highlight the app named in the current start page URL
            String url = BrowserState.getInstance().getCurrentUrl();
            // Example: for "about:startpage/apps/abc?highlight" the prefix length is 20, so idx 21
            // skips the slash and queryIdx is 24, giving id "abc" and package "highlight". For the
            // bare prefix, idx 21 exceeds endIdx 20, and Math.min turns this into an empty id
            // instead of an exception.
            if (url.startsWith("about:startpage/apps")) {
                int idx = "about:startpage/apps".length() + 1;
                int queryIdx = url.indexOf("?");
                int endIdx = queryIdx == -1 ? url.length() : queryIdx;
                highlightItem(url.substring(Math.min(idx, endIdx), endIdx),
                        queryIdx==-1?null:url.substring(queryIdx + 1));
            }
        }
    }

    @Override
    public void removeApp(int index) {
        // An index at or beyond the child count is ignored.
        if (index < getChildCount()) {
            removeViewAt(index);
        }
    }

    @Override
    public void refreshApp(String productId) {
        // Unlike highlightItem, this uses case-sensitive equals, skips children that are not
        // PuffinAppsItem, and updates every matching tile instead of stopping at the first.
        for (int i = 0; i < getChildCount(); i++) {
            View childItem = getChildAt(i);
            if (childItem instanceof PuffinAppsItem) {
                PuffinAppsItem appsItem = (PuffinAppsItem) childItem;
                if (appsItem.getProductId().equals(productId)) {
                    appsItem.updateView();
                }
            }
        }
    }
}
