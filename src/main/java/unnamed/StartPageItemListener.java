package unnamed;

import android.graphics.Bitmap;

import com.fenvoro.app.StartPageItem;

/**
 * Told when a start page tile got its favicon and the color computed from it.
 */
public interface StartPageItemListener {
    void onFaviconLoaded(StartPageItem item, Bitmap bitmap, int color);
}
