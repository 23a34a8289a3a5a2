package unnamed;

import android.graphics.Bitmap;

import com.fenvoro.lemon_java.CacheBitmap;

/**
 * A Java bitmap and a native cache bitmap of the same size: content is rendered into the cache and
 * copied into the bitmap, which is drawn. Both are there or neither. The owning view guards them
 * with its own lock.
 */
final class CacheBackedBitmap {
    Bitmap bitmap;
    CacheBitmap cache;

    boolean hasSize(int w, int h) {
        return bitmap != null && bitmap.getWidth() == w && bitmap.getHeight() == h;
    }

    /**
     * Frees the bitmaps held and, for a size that is not empty, makes new ones of w x h.
     */
    void allocate(int w, int h) {
        free();
        if (w > 0 && h > 0) {
            bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            cache = new CacheBitmap(w, h);
        }
    }

    void free() {
        if (bitmap != null) {
            bitmap.recycle();
            bitmap = null;
        }
        if (cache != null) {
            cache.release();
            cache = null;
        }
    }
}
