package unnamed;

import com.fenvoro.lemon_java.HTMLView;

/**
 * A child view with the area of its frame rect in page units (width times height).
 */
public class ViewArea {
    public final HTMLView view;
    public final int area;

    public ViewArea(HTMLView view, int area) {
        this.view = view;
        this.area = area;
    }
}
