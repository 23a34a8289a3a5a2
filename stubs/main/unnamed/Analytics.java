/*
 * Stand-in for the analytics service the app reports UI events to. No such service is rebuilt:
 * events are only written to the log.
 */
package unnamed;

import android.util.Log;

public class Analytics {
    public static void logEvent(String action, String category) {
        Log.d("Analytics", category + ": " + action);
    }
}
