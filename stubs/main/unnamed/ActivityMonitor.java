/*
 * Stand-in for the activity-monitoring hook that the main screen attaches to at start-up, a
 * service outside this code (like analytics or crash reporting); here nothing is monitored.
 */
package unnamed;

import com.fenvoro.puffin.LemonActivity;

public class ActivityMonitor {
    public static void attach(LemonActivity activity) {
    }
}
