package unnamed;

import com.fenvoro.lemon_java.LemonUtilities;
import com.fenvoro.puffin.LemonActivity;

/**
 * Process-wide set-up done once the main screen's core is built: uncaught exceptions go to the
 * browser's crash handler.
 */
public class ActivityInitializer {
    public static void init(LemonActivity activity) {
        LemonUtilities.catchAllException();
    }
}
