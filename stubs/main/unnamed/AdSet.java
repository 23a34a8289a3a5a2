/*
 * Stand-in for the ad-tracking set of the discover feed (sponsored tiles whose views are reported
 * to the ad network once started). Ads are not rebuilt: this only keeps the tiles; start and
 * release report nothing.
 */
package unnamed;

import java.util.ArrayList;

public class AdSet {
    private final ArrayList<DiscoverItemView> views = new ArrayList<DiscoverItemView>();

    public void add(DiscoverItemView view) {
        views.add(view);
    }

    public void start() {
    }

    public void release() {
        views.clear();
    }
}
