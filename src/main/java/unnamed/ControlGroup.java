package unnamed;

import com.fenvoro.lemon_java.HTMLView;

/**
 * What BrowserFrameView reports about its HTML children: the largest embedded object among
 * them with its area.
 */
public class ControlGroup extends ViewArea {

    public ControlGroup(HTMLView view, int area) {
        super(view, area);
    }
}
