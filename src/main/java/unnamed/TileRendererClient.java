package unnamed;

import android.graphics.Bitmap;
import android.graphics.Rect;

import com.fenvoro.lemon_java.CacheBitmap;
import com.fenvoro.lemon_java.TextControl;

/**
 * The frame a TileRenderer draws for (BrowserFrameView). The renderer asks it to paint frame
 * content into tile bitmaps and to redraw screen areas; the other methods are the frame's
 * operations on its HTML children.
 */
public interface TileRendererClient {

    /**
     * Paints frame content into bitmap. The bitmap region is (srcLeft, srcTop)-(srcRight,
     * srcBottom); the content rect is in unscaled page units. This is the layout the native draw
     * call takes, as BrowserFrameView.drawContent uses it: (bitmap, 0, 0, w, h, l, t, r, b).
     */
    void drawTileBitmap(Bitmap bitmap, int srcLeft, int srcTop, int srcRight, int srcBottom,
            int contentLeft, int contentTop, int contentRight, int contentBottom);

    /**
     * Same as drawTileBitmap, into a native cache bitmap.
     */
    void drawCachedTile(CacheBitmap bitmap, int srcLeft, int srcTop, int srcRight, int srcBottom,
            int contentLeft, int contentTop, int contentRight, int contentBottom);

    /**
     * The screen area (pixels) needs to be drawn again.
     */
    void invalidateTile(int left, int top, int right, int bottom);

    void setClipRect(Rect rect);

    void updateChildViewports();

    TextControl findTextControl(int x, int y, boolean flag);

    ControlGroup getControlGroup();
}
