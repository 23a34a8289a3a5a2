package unnamed;

import com.fenvoro.lemon_java.HTMLView;

/**
 * What RenderLayerView reports about its HTML children: the largest embedded object among
 * them with its area.
 */
public class HtmlViewSummary extends ViewArea {

    public HtmlViewSummary(HTMLView view, int area) {
        super(view, area);
    }
}
