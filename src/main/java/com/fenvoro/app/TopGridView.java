/*
 * Shows top sites as a draggable grid of StartPageItem tiles filled from one Cursor. The
 * constructor sizes the tiles for the screen layout and starts LoadTopSitesTask. The static
 * accessors let helper classes swap the cursor through setCursor and fill a tile through
 * callBindItem. Every cursor swap and every row read is done under the view's own monitor, so a
 * replacement cannot close a cursor while a block is reading it. onHistoryUpdated patches a
 * matching tile in place, and removeItem hands that tile's title and URL to RemoveTopSiteTask.
 */
package com.fenvoro.app;

import android.content.Context;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.util.Log;

import com.fenvoro.lemon_java.LemonUtilities;
import com.fenvoro.puffin.BookmarksDatabaseHelper;
import com.fenvoro.puffin.R;

import unnamed.BrowserControlListener;
import unnamed.LoadTopSitesTask;
import unnamed.RemoveTopSiteTask;
import unnamed.TopGridClickListener;

public class TopGridView extends DraggableCustomGridView {
    private Cursor cursor = null;
    private BrowserControlListener browserControlListener;

    // Accessors used by the helper classes in the unnamed package.
    public static BrowserControlListener getBrowserControlListener(TopGridView view) {
        return view.browserControlListener;
    }

    /**
     * Replaces the cursor under the same lock the readers take, closing the previous one.
     */
    public static void setCursor(TopGridView view, Cursor cursor) {
        synchronized (view) {
            // Passing the current cursor again leaves it open. Passing null closes the old cursor,
            // and bindItem and onHistoryUpdated then return early.
            if (view.cursor != null && view.cursor != cursor) {
                view.cursor.close();
            }
            view.cursor = cursor;
        }
    }

    public static void callBindItem(TopGridView view, int index) {
        view.bindItem(index);
    }

    public TopGridView(Context context) {
        super(context);

        setDragEnabled(true);

        // Layout sizes above NORMAL, such as LARGE or XLARGE, take the xlarge dimensions. NORMAL
        // and SMALL take the large ones.
        if (LemonUtilities.getDeviceLayoutSize() > Configuration.SCREENLAYOUT_SIZE_NORMAL) {
            setItemWidth((int) getContext().getResources().getDimension(R.dimen.item_width_xlarge));
            setItemHeight((int) getContext().getResources().getDimension(R.dimen.item_height_xlarge));
        } else {
            setItemWidth((int) getContext().getResources().getDimension(R.dimen.item_width_large));
            setItemHeight((int) getContext().getResources().getDimension(R.dimen.item_height_large));
        }
        setItemPadding((int) getContext().getResources().getDimension(R.dimen.item_padding));

        setOnItemClickListener(new TopGridClickListener(this));

        // Loading starts as soon as the view is built, after tile sizes and the click listener are
        // in place.
        loadCursor();
    }

    public void setOnBrowserControlListener(BrowserControlListener languageChangeListener) {
        this.browserControlListener = languageChangeListener;
    }

    private void bindItem(int index) {
        synchronized (this) {
            if (cursor == null) {
                return;
            }
        }

        // Reuse the existing child view if there is one; otherwise create and append a new one.
        StartPageItem existingItem = (StartPageItem) getChildAt(index);
        // getChildAt returns null past the last child, and addView appends. A new tile therefore
        // lands at position index only when index equals the current child count, e.g. binding 0,
        // 1, 2 in that order on an empty grid.
        StartPageItem item = existingItem;
        if (item == null) {
            item = new StartPageItem(getContext(), null);
        }

        String title, url;
        Bitmap favicon;
        synchronized (this) {
            // The move and the reads share one locked block, so setCursor cannot close the cursor
            // between them.
            cursor.moveToPosition(index);
            title = cursor.getString(5);
            url = cursor.getString(1);
            byte[] iconBytes = cursor.getBlob(11);
            favicon = BookmarksDatabaseHelper.convertBlobToBitmap(iconBytes);
        }
        item.setTitle(title);
        item.setUrl(url);
        item.setFavBitmap(favicon);
        item.setColor(StartPage.computeTabColor(favicon, url));

        if (existingItem == null) {
            addView(item);
        }
    }

    public void onHistoryUpdated(String url, String title, Bitmap favicon) {
        synchronized (this) {
            if (cursor == null) {
                return;
            }
        }

        synchronized (this) {
            // Rows are scanned in order and URLs are compared ignoring case. The matching row's
            // position is also used as the child index, and the loop stops after the first match.
            for (int i = 0; i < cursor.getCount(); ++i) {
                cursor.moveToPosition(i);
                String itemUrl = cursor.getString(1);
                if (itemUrl.equalsIgnoreCase(url)) {
                    StartPageItem item = (StartPageItem) getChildAt(i);
                    if (item == null) {
                        return;
                    }
                    // A null favicon keeps the tile's current icon and color, and a null or empty
                    // title keeps its current title.
                    if (favicon != null) {
                        int color = StartPage.computeTabColor(favicon, url);
                        item.setFavBitmap(favicon);
                        item.setColor(color);
                    }
                    Log.e(LOG_TAG, "notifyHistoryUpdated title=" + title);
                    if (title != null && title.length() > 0) {
                        item.setTitle(title);
                    }
                    break;
                }
            }
        }
    }

    public void loadCursor()
    {
    	new LoadTopSitesTask(this).execute();
    }

    public void removeItem(int index) {
        // The title and URL come from the tile, not the cursor, and this method does not remove
        // the child view itself.
        StartPageItem item = (StartPageItem) getChildAt(index);
        String name = item.getTitle();
        String url = item.getUrl();
        new RemoveTopSiteTask(this, name, url).execute();
    }
}
