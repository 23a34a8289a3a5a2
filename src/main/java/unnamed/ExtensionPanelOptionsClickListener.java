package unnamed;

import android.view.MenuItem;
import android.view.View;
import android.widget.PopupMenu;

import com.fenvoro.puffin.ExtensionListView;
import com.fenvoro.puffin.R;

/**
 * ExtensionListView's options button click listener: shows the extension options as a popup at
 * the button. "Edit add-ons" runs the "edit_page" action, which opens the extensions page, and
 * closes the menu.
 */
public class ExtensionPanelOptionsClickListener implements View.OnClickListener {
    private final ExtensionListView view;

    public ExtensionPanelOptionsClickListener(ExtensionListView view) {
        this.view = view;
    }

    @Override
    public void onClick(View v) {
        PopupMenu popupMenu = new PopupMenu(view.getContext(), v);
        popupMenu.getMenuInflater().inflate(R.menu.extension, popupMenu.getMenu());
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                if (item.getItemId() == R.id.edit_add_ons) {
                    BrowserControlListener listener = ExtensionListView.getListener(view);
                    listener.runExtension("edit_page");
                    listener.closeMenu();
                    return true;
                }
                return false;
            }
        });
        popupMenu.show();
    }
}
