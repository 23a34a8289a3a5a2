package unnamed;

import android.graphics.Bitmap;

import com.fenvoro.lemon_java.CacheBitmap;

/**
 * Told by a ScrollTileRenderer what was drawn into it and which area changed. Source rects are in
 * the drawn bitmap, destination rects in the renderer's content pixels.
 */
public interface ScrollTileRendererClient {

    void onBitmapDrawn(Bitmap drawnBitmap, int srcLeft, int srcTop, int srcRight, int srcBottom,
            int dstLeft, int dstTop, int dstRight, int dstBottom);

    void onCacheBitmapDrawn(CacheBitmap cacheBitmap, int srcLeft, int srcTop, int srcRight,
            int srcBottom, int dstLeft, int dstTop, int dstRight, int dstBottom);

    void onRectInvalidated(int left, int top, int right, int bottom);
}
