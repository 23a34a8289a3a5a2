package unnamed;

import android.view.View;

import com.fenvoro.puffin.MenuIconView;

/**
 * MenuIconView's edit button click listener: toggles drag-to-reorder editing of the icon grid.
 */
public class MenuEditClickListener implements View.OnClickListener {
    private final MenuIconView view;

    public MenuEditClickListener(MenuIconView view) {
        this.view = view;
    }

    @Override
    public void onClick(View v) {
        MenuIconView.toggleEditMode(view);
    }
}
