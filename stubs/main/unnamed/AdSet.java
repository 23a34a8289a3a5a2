/*
 * Stand-in for the ad-tracking set of the discover feed (sponsored tiles whose views are reported
 * to the ad network once started). Ads are not rebuilt: nothing is kept or reported.
 */
package unnamed;

public class AdSet {
    public void add(DiscoverItemView view) {
    }

    public void start() {
    }

    public void release() {
    }
}
