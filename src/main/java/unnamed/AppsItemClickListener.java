/*
 * Tap handler for the apps grid: the tapped tile's address goes to the grid's browser control
 * listener to be loaded.
 */
package unnamed;

import android.view.View;
import android.widget.AdapterView;

import com.fenvoro.app.PuffinAppsGridView;
import com.fenvoro.app.PuffinAppsItem;

/**
 * A tap on an app tile opens the app's page.
 */
public class AppsItemClickListener implements AdapterView.OnItemClickListener {
    private final PuffinAppsGridView grid;

    public AppsItemClickListener(PuffinAppsGridView grid) {
        this.grid = grid;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // A row that is not an app tile carries no address, so the tap is ignored.
        if (!(view instanceof PuffinAppsItem)) {
            return;
        }
        String url = ((PuffinAppsItem) view).getUrl();
        BrowserControlListener listener = PuffinAppsGridView.getBrowserControlListener(grid);
        // Nothing loads without a listener or with a null or empty address.
        if (listener != null && url != null && url.length() > 0) {
            listener.loadUrl(url);
        }
    }
}
