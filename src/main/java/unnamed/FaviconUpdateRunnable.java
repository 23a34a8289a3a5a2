package unnamed;

import android.graphics.Bitmap;

import com.fenvoro.app.StartPageItem;

/**
 * Shows a favicon on a start page tile: the tile takes the icon and the color computed from it.
 */
public class FaviconUpdateRunnable implements Runnable {
    private final StartPageItem item;
    private final Bitmap favicon;

    public FaviconUpdateRunnable(StartPageItem item, Bitmap favicon) {
        this.item = item;
        this.favicon = favicon;
    }

    @Override
    public void run() {
        StartPageItem.applyFavicon(item, favicon);
    }
}
