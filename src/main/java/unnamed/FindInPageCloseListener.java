package unnamed;

import android.view.View;

import com.fenvoro.app.FindInPageView;

/**
 * The find bar's close button: hides the bar.
 */
public class FindInPageCloseListener implements View.OnClickListener {
    private final FindInPageView view;

    public FindInPageCloseListener(FindInPageView view) {
        this.view = view;
    }

    @Override
    public void onClick(View v) {
        view.hide();
    }
}
