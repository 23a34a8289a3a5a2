package unnamed;

import android.graphics.Bitmap;

/**
 * Receives the start page's wallpaper once it is decoded.
 */
public interface OnWallpaperLoadedListener {
    void onWallpaperLoaded(Bitmap bitmap);
}
