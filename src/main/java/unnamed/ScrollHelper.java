package unnamed;

/**
 * Per-view scroll helper that PuffinView holds for its touch handling (PuffinView.getScrollHelper
 * and setScrollHelper). PuffinView itself calls nothing on it; its members come with the gesture
 * code that uses it.
 */
public class ScrollHelper {
}
