package unnamed;

import android.view.MotionEvent;
import android.view.View;

import com.fenvoro.puffin.MenuView;

/**
 * MenuView's background touch listener: a tap on the dimmed area beside the menu body closes the
 * menu. Every touch on the background is consumed so it does not reach the page below.
 */
public class MenuTouchListener implements View.OnTouchListener {
    private final MenuView view;

    public MenuTouchListener(MenuView view) {
        this.view = view;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            MenuView.getBrowserController(view).closeMenu();
        }
        return true;
    }
}
