package unnamed;

import android.view.View;

import com.fenvoro.puffin.ExtensionListView;

/**
 * ExtensionListView's title click listener: steps the menu back to the panel below.
 */
public class ExtensionTitleClickListener implements View.OnClickListener {
    private final ExtensionListView view;

    public ExtensionTitleClickListener(ExtensionListView view) {
        this.view = view;
    }

    @Override
    public void onClick(View v) {
        ExtensionListView.getListener(view).refreshMenu();
    }
}
