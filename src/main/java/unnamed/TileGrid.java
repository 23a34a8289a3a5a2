package unnamed;

import android.graphics.Bitmap;
import android.graphics.Rect;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.function.Consumer;

/**
 * Bookkeeping shared by TileRenderer and ScrollTileRenderer: content, scaled by the zoom, cut
 * into square tiles of TILE_SIZE pixels, each a Java bitmap made when first needed. Rects are in
 * pixels at the zoom; the content size is in page units. Subclasses guard the grid with their
 * own lock.
 */
abstract class TileGrid {
    public static final int TILE_SIZE = 256;

    protected final Map<Long, Tile> tiles = new HashMap<>();
    protected float zoom;
    protected int contentWidth = 0;
    protected int contentHeight = 0;

    protected static class Tile {
        final Rect rect;
        final Bitmap bitmap;
        /**
         * The bitmap wants painting (TileRenderer paints tiles on demand).
         */
        boolean dirty = true;

        Tile(Rect rect) {
            this.rect = rect;
            this.bitmap = Bitmap.createBitmap(rect.width(), rect.height(), Bitmap.Config.ARGB_8888);
        }
    }

    protected TileGrid(float zoom) {
        this.zoom = zoom;
    }

    /**
     * Tiles that no longer fit the content at their place, including edge tiles whose size
     * changes, are dropped.
     */
    public synchronized void setContentSize(int width, int height) {
        contentWidth = width;
        contentHeight = height;
        Iterator<Tile> iterator = tiles.values().iterator();
        while (iterator.hasNext()) {
            Tile tile = iterator.next();
            if (!tile.rect.equals(tileRect(tile.rect.left / TILE_SIZE, tile.rect.top / TILE_SIZE))) {
                tile.bitmap.recycle();
                iterator.remove();
            }
        }
    }

    /**
     * Calls action on every tile of the content that area touches, column by column, making
     * missing tiles.
     */
    protected void forEachTile(Rect area, Consumer<Tile> action) {
        int columns = (int) Math.ceil(contentWidth * zoom / TILE_SIZE);
        int rows = (int) Math.ceil(contentHeight * zoom / TILE_SIZE);
        int firstColumn = Math.max(0, area.left / TILE_SIZE);
        int firstRow = Math.max(0, area.top / TILE_SIZE);
        int lastColumn = Math.min(columns, (int) Math.ceil((double) area.right / TILE_SIZE));
        int lastRow = Math.min(rows, (int) Math.ceil((double) area.bottom / TILE_SIZE));
        for (int column = firstColumn; column < lastColumn; column++) {
            for (int row = firstRow; row < lastRow; row++) {
                Tile tile = getTile(column, row);
                if (tile != null) {
                    action.accept(tile);
                }
            }
        }
    }

    /**
     * Drops the tiles farther than one tile from viewport. Nothing is dropped while no viewport
     * is known (viewport is empty).
     */
    protected void trim(Rect viewport) {
        if (viewport.isEmpty()) {
            return;
        }
        Rect keep = new Rect(viewport);
        keep.inset(-TILE_SIZE, -TILE_SIZE);
        Iterator<Tile> iterator = tiles.values().iterator();
        while (iterator.hasNext()) {
            Tile tile = iterator.next();
            if (!Rect.intersects(tile.rect, keep)) {
                tile.bitmap.recycle();
                iterator.remove();
            }
        }
    }

    protected void dropTiles() {
        for (Tile tile : tiles.values()) {
            tile.bitmap.recycle();
        }
        tiles.clear();
    }

    private Tile getTile(int column, int row) {
        long key = ((long) column << 32) | (row & 0xffffffffL);
        Tile tile = tiles.get(key);
        if (tile == null) {
            Rect rect = tileRect(column, row);
            if (rect.isEmpty()) {
                return null;
            }
            tile = new Tile(rect);
            tiles.put(key, tile);
        }
        return tile;
    }

    /**
     * The tile's square cut to the scaled content.
     */
    private Rect tileRect(int column, int row) {
        Rect rect = new Rect(column * TILE_SIZE, row * TILE_SIZE,
                (column + 1) * TILE_SIZE, (row + 1) * TILE_SIZE);
        if (!rect.intersect(0, 0, (int) (contentWidth * zoom + 0.5),
                (int) (contentHeight * zoom + 0.5))) {
            rect.setEmpty();
        }
        return rect;
    }
}
