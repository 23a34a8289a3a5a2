package unnamed;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import com.fenvoro.lemon_java.CacheBitmap;

import java.util.HashMap;
import java.util.Map;

/**
 * Tiled store of a scrollable node's content. Unlike TileRenderer, nothing is painted on demand:
 * the client pushes pixels in with drawBitmap and drawCacheBitmap, and is told what was drawn and
 * which area changed. The content, scaled by the renderer zoom, is cut into square tiles of
 * TILE_SIZE pixels; tiles farther than one tile from the viewport are dropped when the viewport
 * moves.
 *
 * Rects are in content pixels at the renderer zoom; the content size is in page units.
 */
public class ScrollTileRenderer extends TileGrid {
    private final ScrollTileRendererClient client;
    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);

    /**
     * isMainFrame and the two flags are taken as the node view passes them; the tiling does not
     * depend on them.
     */
    public ScrollTileRenderer(ScrollTileRendererClient client, boolean isMainFrame, float zoom,
            boolean flag1, boolean flag2) {
        super(zoom);
        this.client = client;
    }

    public synchronized void setViewport(Rect viewport, float zoom) {
        this.zoom = zoom;
        trim(viewport);
    }

    /**
     * The zoom changes from oldZoom to newZoom: the stored pixels are scaled into new tiles at
     * newZoom, then the viewport is set.
     */
    public synchronized void rescaleViewport(Rect viewport, float newZoom, float oldZoom) {
        if (newZoom != oldZoom && oldZoom > 0) {
            float ratio = newZoom / oldZoom;
            Map<Long, Tile> oldTiles = new HashMap<>(tiles);
            tiles.clear();
            zoom = newZoom;
            for (Tile oldTile : oldTiles.values()) {
                Rect target = FrameRectUtils.scaleRect(oldTile.rect, ratio);
                paintInto(oldTile.bitmap, new Rect(0, 0, oldTile.rect.width(), oldTile.rect.height()),
                        target);
                oldTile.bitmap.recycle();
            }
        }
        setViewport(viewport, newZoom);
    }

    /**
     * Draws src of bitmap into dst of the content.
     */
    public void drawBitmap(Bitmap bitmap, Rect src, Rect dst) {
        synchronized (this) {
            paintInto(bitmap, src, dst);
        }
        client.onBitmapDrawn(bitmap, src.left, src.top, src.right, src.bottom,
                dst.left, dst.top, dst.right, dst.bottom);
        client.onRectInvalidated(dst.left, dst.top, dst.right, dst.bottom);
    }

    /**
     * Draws src of the native cache bitmap into dst of the content. The pixels are copied out of
     * the cache into a Java bitmap of src's size first.
     */
    public void drawCacheBitmap(CacheBitmap cacheBitmap, Rect src, Rect dst) {
        if (src.width() > 0 && src.height() > 0) {
            Bitmap copy = Bitmap.createBitmap(src.width(), src.height(), Bitmap.Config.ARGB_8888);
            Rect copyRect = new Rect(0, 0, src.width(), src.height());
            cacheBitmap.drawBitmapTiled(copy, src, copyRect);
            synchronized (this) {
                paintInto(copy, copyRect, dst);
            }
            copy.recycle();
        }
        client.onCacheBitmapDrawn(cacheBitmap, src.left, src.top, src.right, src.bottom,
                dst.left, dst.top, dst.right, dst.bottom);
        client.onRectInvalidated(dst.left, dst.top, dst.right, dst.bottom);
    }

    /**
     * Draws the stored content under drawRect, which is in pixels at shownZoom. Areas nothing was
     * drawn into stay transparent.
     */
    public synchronized void draw(Canvas canvas, Rect drawRect, float shownZoom) {
        float scale = shownZoom / zoom;
        Rect area = FrameRectUtils.scaleRect(drawRect, 1 / scale);
        canvas.save();
        canvas.scale(scale, scale);
        for (Tile tile : tiles.values()) {
            if (Rect.intersects(tile.rect, area)) {
                canvas.drawBitmap(tile.bitmap, tile.rect.left, tile.rect.top, paint);
            }
        }
        canvas.restore();
    }

    public synchronized void release() {
        dropTiles();
    }

    /**
     * Paints src of bitmap into every tile dst touches, making missing tiles.
     */
    private void paintInto(Bitmap bitmap, Rect src, Rect dst) {
        forEachTile(dst, tile -> {
            Canvas canvas = new Canvas(tile.bitmap);
            canvas.translate(-tile.rect.left, -tile.rect.top);
            canvas.drawBitmap(bitmap, src, dst, paint);
        });
    }
}
