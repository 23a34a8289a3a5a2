package unnamed;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;

/**
 * Tiled drawing of a frame's content. The content, scaled by the tile zoom, is cut into square
 * tiles of TILE_SIZE pixels, each a Java bitmap that the client paints when the tile is first
 * drawn or after it was invalidated. Tiles farther than one tile from the viewport are dropped
 * whenever the viewport changes, which bounds the memory held.
 *
 * Rects are in pixels at the tile zoom unless said otherwise; the content size is in page units.
 * While a zoom gesture runs, the tiles are drawn scaled to the zoom being shown, with a snapshot
 * prerendered at the gesture's target zoom on top where one exists.
 */
public class TileRenderer extends TileGrid {
    private final TileRendererClient client;
    private boolean zooming = false;
    private Bitmap snapshot;
    private float snapshotZoom;
    private final Rect snapshotRect = new Rect();

    /**
     * isMainFrame and the two flags are taken as the frame passes them; the tiling does not
     * depend on them.
     */
    public TileRenderer(TileRendererClient client, boolean isMainFrame, float zoom,
            boolean flag1, boolean flag2) {
        super(zoom);
        this.client = client;
    }

    /**
     * A zoom other than the tile zoom drops every tile; they are painted again at the new zoom
     * when drawn.
     */
    public synchronized void setViewport(Rect viewport, float zoom) {
        if (zoom != this.zoom) {
            dropTiles();
            this.zoom = zoom;
        }
        trim(viewport);
    }

    /**
     * Ends a zoom: the viewport is now at zoom, the tiles were made at oldZoom.
     */
    public synchronized void updateViewport(Rect viewport, float zoom, float oldZoom) {
        zooming = false;
        dropSnapshot();
        setViewport(viewport, zoom);
    }

    /**
     * Marks the tiles the rect touches for painting again. With redraw set, the client is asked to
     * draw the rect again.
     */
    public void invalidate(int left, int top, int right, int bottom, boolean redraw) {
        Rect rect = new Rect(left, top, right, bottom);
        synchronized (this) {
            for (Tile tile : tiles.values()) {
                if (Rect.intersects(tile.rect, rect)) {
                    tile.dirty = true;
                }
            }
        }
        if (redraw) {
            client.invalidateTile(left, top, right, bottom);
        }
    }

    /**
     * Draws the content under clip, which is in pixels at shownZoom. Missing tiles are made and
     * dirty ones painted first.
     */
    public synchronized void draw(Canvas canvas, Rect clip, float shownZoom) {
        float scale = shownZoom / zoom;
        Rect area = FrameRectUtils.scaleRect(clip, 1 / scale);
        canvas.save();
        canvas.scale(scale, scale);
        forEachTile(area, tile -> {
            if (tile.dirty) {
                paint(tile);
            }
            canvas.drawBitmap(tile.bitmap, tile.rect.left, tile.rect.top, null);
        });
        canvas.restore();

        if (zooming && snapshot != null) {
            float snapshotScale = shownZoom / snapshotZoom;
            canvas.save();
            canvas.scale(snapshotScale, snapshotScale);
            canvas.drawBitmap(snapshot, snapshotRect.left, snapshotRect.top, null);
            canvas.restore();
        }
    }

    /**
     * Starts a zoom gesture: drawing follows the zoom being shown until updateViewport.
     */
    public synchronized void startZoom() {
        zooming = true;
        dropSnapshot();
    }

    /**
     * During a zoom gesture, renders viewport (pixels at zoom) once, to be drawn over the scaled
     * tiles.
     */
    public synchronized void prerender(float zoom, Rect viewport) {
        dropSnapshot();
        if (viewport.width() <= 0 || viewport.height() <= 0) {
            return;
        }
        snapshot = Bitmap.createBitmap(viewport.width(), viewport.height(), Bitmap.Config.ARGB_8888);
        snapshotZoom = zoom;
        snapshotRect.set(viewport);
        Rect content = FrameRectUtils.scaleRect(viewport, 1 / zoom);
        client.drawTileBitmap(snapshot, 0, 0, viewport.width(), viewport.height(),
                content.left, content.top, content.right, content.bottom);
    }

    /**
     * The whole content changed: every tile is dropped, the tile zoom becomes zoom and the
     * client is asked to draw everything again.
     */
    public void flush(float zoom) {
        synchronized (this) {
            dropTiles();
            this.zoom = zoom;
        }
        client.invalidateTile(0, 0, (int) (contentWidth * zoom + 0.5),
                (int) (contentHeight * zoom + 0.5));
    }

    public synchronized void release() {
        dropTiles();
        dropSnapshot();
    }

    private void paint(Tile tile) {
        tile.bitmap.eraseColor(Color.TRANSPARENT);
        Rect content = FrameRectUtils.scaleRect(tile.rect, 1 / zoom);
        client.drawTileBitmap(tile.bitmap, 0, 0, tile.rect.width(), tile.rect.height(),
                content.left, content.top, content.right, content.bottom);
        tile.dirty = false;
    }

    private void dropSnapshot() {
        if (snapshot != null) {
            snapshot.recycle();
            snapshot = null;
        }
    }
}
