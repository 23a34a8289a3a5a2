package unnamed;

import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;

/**
 * Rect arithmetic shared by the frame views and their child views. Every method returns a new
 * Rect and leaves its argument unchanged. Values are rounded half up by adding 0.5 before the int
 * cast, as everywhere else in the engine.
 */
public final class FrameRectUtils {

    private FrameRectUtils() {
    }

    /**
     * Scales each edge on its own. For example, (10, 10, 25, 25) at 0.5 gives (5, 5, 13, 13).
     */
    public static Rect scaleRect(Rect rect, float factor) {
        return new Rect(
                (int) (rect.left * factor + 0.5),
                (int) (rect.top * factor + 0.5),
                (int) (rect.right * factor + 0.5),
                (int) (rect.bottom * factor + 0.5));
    }

    /**
     * Scales the origin and the size separately, so the result is always as wide and as tall as
     * the scaled width and height. This is how the engine turns a viewport from one scale into
     * another: (101, 0, 461, 640) at 0.5 gives (51, 0, 231, 320), 180 wide.
     */
    public static Rect scale(Rect rect, float factor) {
        int left = (int) (rect.left * factor + 0.5);
        int top = (int) (rect.top * factor + 0.5);
        int width = (int) (rect.width() * factor + 0.5);
        int height = (int) (rect.height() * factor + 0.5);
        return new Rect(left, top, left + width, top + height);
    }

    /**
     * Moves the rect by offset and then scales each edge. For example, (100, 200, 300, 400) with
     * offset (0, -100) at 2 gives (200, 200, 600, 600).
     */
    public static Rect offsetAndScale(Rect rect, Point offset, float factor) {
        Rect moved = new Rect(rect);
        moved.offset(offset.x, offset.y);
        return scaleRect(moved, factor);
    }

    /**
     * True for any colour that is not fully opaque, since then the page beneath shows through.
     */
    public static boolean isTransparent(int color) {
        return Color.alpha(color) != 0xFF;
    }
}
