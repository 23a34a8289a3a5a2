package unnamed;

import android.view.View;

import com.fenvoro.puffin.MenuIconView;

/**
 * MenuIconView's edit button long-click listener: a long press toggles editing like a tap.
 */
public class MenuEditLongClickListener implements View.OnLongClickListener {
    private final MenuIconView view;

    public MenuEditLongClickListener(MenuIconView view) {
        this.view = view;
    }

    @Override
    public boolean onLongClick(View v) {
        MenuIconView.toggleEditMode(view);
        return true;
    }
}
