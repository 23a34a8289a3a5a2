package unnamed;

import android.graphics.Bitmap;

import com.fenvoro.app.StartPageItem;

/**
 * Receives a favicon that FaviconCache had to load, for one start page tile. The tile may show
 * another site by then; the icon is applied only if the tile still shows the URL it was asked for.
 */
public class FaviconLoadedCallback {
    private final StartPageItem item;

    public FaviconLoadedCallback(StartPageItem item) {
        this.item = item;
    }

    /** Called on the main thread (FaviconCache posts it there), so the icon is applied at once. */
    public void onFaviconLoaded(String url, Bitmap favicon) {
        if (url != null && url.equals(item.getUrl())) {
            StartPageItem.applyFavicon(item, favicon);
        }
    }
}
