package unnamed;

import android.graphics.Bitmap;

/**
 * One app tile of the start page: an app id, its title and page, its icons (icon, largeIcon for
 * large screens, defaultIcon when neither is given), the accent color (-1: take it from the icon)
 * and whether it carries the "new" badge.
 */
public class PuffinAppInfo {
    public String productId;
    public String title;
    public String url;
    public Bitmap icon;
    public Bitmap largeIcon;
    public Bitmap defaultIcon;
    public int color = -1;
    public boolean showBadge;
}
