/*
 * Turns a grid item click into a page load through the grid's browser control listener; the tap is
 * ignored unless the clicked view is a StartPageItem.
 */
package unnamed;

import android.view.View;
import android.widget.AdapterView;

import com.fenvoro.app.StartPageItem;
import com.fenvoro.app.TopGridView;

/**
 * A tap on a most-visited tile opens its page.
 */
public class TopGridClickListener implements AdapterView.OnItemClickListener {
    private final TopGridView grid;

    public TopGridClickListener(TopGridView grid) {
        this.grid = grid;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (!(view instanceof StartPageItem)) {
            return;
        }
        String url = ((StartPageItem) view).getUrl();
        BrowserControlListener listener = TopGridView.getBrowserControlListener(grid);
        // A missing listener or a tile without a URL also drops the tap instead of loading
        // anything.
        if (listener != null && url != null) {
            listener.loadUrl(url);
        }
    }
}
