package unnamed;

import android.view.View;
import android.widget.AdapterView;

import com.fenvoro.puffin.ExtensionListView;

/**
 * ExtensionListView's row click listener: runs the tapped extension on the current page and
 * closes the menu.
 */
public class ExtensionPanelItemClickListener implements AdapterView.OnItemClickListener {
    private final ExtensionListView view;

    public ExtensionPanelItemClickListener(ExtensionListView view) {
        this.view = view;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
        BrowserControlListener listener = ExtensionListView.getListener(view);
        listener.runExtension(ExtensionListView.getExtensions(view)[position]);
        listener.closeMenu();
    }
}
