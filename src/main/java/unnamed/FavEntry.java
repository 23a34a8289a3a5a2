package unnamed;

import com.fenvoro.app.FavGridView;

/**
 * One stored speed-dial entry of a FavGridView: a favorite (url, title, color, and whether sync
 * pushed it) or a pushed bookmark (url, title, picture URL in icon).
 */
public class FavEntry {
    public String url;
    public String title;
    public String icon;
    public int color;
    public boolean pushed;

    public FavEntry(FavGridView grid) {
    }
}
