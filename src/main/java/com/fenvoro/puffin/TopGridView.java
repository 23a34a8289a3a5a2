/*
 * Shows a draggable speed-dial grid of start-page tiles, filled from a cursor of top sites. The
 * constructor sizes the tiles for the device layout, adds a click listener and starts an
 * asynchronous load. Child position i always mirrors cursor row i. History updates patch the
 * matching tile in place, and saving hands a tile's title and URL to a background task. Reads of
 * the cursor field are guarded by this view's monitor.
 */
package com.fenvoro.puffin;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.util.Log;

import com.fenvoro.lemon_java.LemonUtilities;

import unnamed.BrowserControlListener;
import unnamed.ImageUtils;
import unnamed.ItemClickListener;
import unnamed.LoadTopSitesTask;
import unnamed.SaveItemTask;

public class TopGridView extends DraggableCustomGridView {
    /**
     * Stays null until it is set outside this file; while it is null, updateItemView and
     * onHistoryUpdated return without doing anything.
     */
    private Cursor cursor = null;

    private BrowserControlListener browserControlListener;

    public TopGridView(Context context) {
        super(context);
        TopGridView.this.setDragEnabled(true);
        // Layout sizes above 2 get the tablet tile dimensions, and 2 or below get the phone ones.
        if(LemonUtilities.getDeviceLayoutSize() > 2) {
            setItemWidth((int) (getContext().getResources().getDimension(R.dimen.speed_dial_tile_tablet_width)));
            setItemHeight((int) (getContext().getResources().getDimension(R.dimen.speed_dial_tile_tablet_height)));
        } else {
            setItemWidth((int) (getContext().getResources().getDimension(R.dimen.speed_dial_tile_phone_width)));
            setItemHeight((int) (getContext().getResources().getDimension(R.dimen.speed_dial_tile_phone_height)));
        }
        setItemPadding((int) getContext().getResources().getDimension(R.dimen.speed_dial_tile_default_padding));
        setOnItemClickListener(new ItemClickListener(this));
        loadTopSites();
    }

    public void setOnBrowserControlListener(BrowserControlListener listener) {
        browserControlListener = listener;
    }

    /**
     * Fills the tile at index from cursor row index, reusing the existing child or creating one
     * and appending it, so new tiles land in order only when index equals the current child count.
     */
    private void updateItemView(int index) {
        synchronized (this) {
            if(cursor == null)
                return;
        }

        StartPageItem view = (StartPageItem) this.getChildAt(index);
        final StartPageItem sview;
        if(view == null) {
            sview = new StartPageItem(getContext());
        } else {
            sview = view;
        }

        String title;
        String url;
        Bitmap bitmap;
        synchronized (this) {
            cursor.moveToPosition(index);
            // cursor columns: 5 = title, 1 = url, 11 = icon blob
            title = cursor.getString(5);
            url = cursor.getString(1);
            bitmap = ImageUtils.decodeBitmap(cursor.getBlob(11));
        }
        sview.setTitle(title);
        sview.setUrl(url);
        sview.setFavBitmap(bitmap);
        int color = StartPage.getColor(bitmap, url);

        sview.setColor(color);
        if(view == null) {
            addView(sview);
        }
    }

    /**
     * Finds the first row whose URL matches case-insensitively and updates the child at that same
     * position. A null icon keeps the old favicon and color, and a null or empty title keeps the
     * old title.
     */
    public void onHistoryUpdated(String url, String title, Bitmap icon) {
        synchronized (this) {
            if(cursor == null)
                return;
        }

        synchronized (this) {
            for(int i = 0; i < cursor.getCount(); i++) {
                cursor.moveToPosition(i);
                if(cursor.getString(1).equalsIgnoreCase(url)) {
                    StartPageItem item = (StartPageItem) this.getChildAt(i);
                    if (item != null) {
                        if(icon != null) {
                            int color = StartPage.getColor(icon, url);
                            item.setFavBitmap(icon);
                            item.setColor(color);
                        }
                        Log.e(TAG, "notifyHistoryUpdated title=" + title);
                        if(title != null && title.length() > 0)
                            item.setTitle(title);
                    }
                    break;
                }
            }
        }
    }

    public void loadTopSites() {
        new LoadTopSitesTask(this).execute();
    }

    /**
     * Reads the title and URL on the calling thread, before the task runs.
     */
    public void saveItem(int index) {
        final StartPageItem item = (StartPageItem) this.getChildAt(index);
        String title = item.getTitle();
        String url = item.getUrl();
        SaveItemTask task = new SaveItemTask(this, title, url);
        task.execute();
    }
}
