package unnamed;

/**
 * The larger side of the screen, recorded once at start-up. LemonUtilities makes its shared
 * scratch bitmap at least this size on each side, so turning the device does not outgrow it.
 * It stays 0 until setScreenSize is called.
 */
public class ScreenSize {
    public static int MIN_BITMAP_SIZE = 0;

    public static void setScreenSize(int size) {
        MIN_BITMAP_SIZE = size;
    }
}
