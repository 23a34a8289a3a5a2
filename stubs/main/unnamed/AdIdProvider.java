/*
 * Stand-in for the advertising-ID provider (an ads SDK service). Ads are not rebuilt: ad tracking
 * always counts as limited and there is no advertising ID, so none is ever sent.
 */
package unnamed;

public class AdIdProvider {
    public static boolean isLimitAdTrackingEnabled() {
        return true;
    }

    public static String getAdvertisingId() {
        return null;
    }
}
