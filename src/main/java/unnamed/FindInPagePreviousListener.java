package unnamed;

import android.view.View;

import com.fenvoro.app.FindInPageView;

/**
 * The find bar's previous button: finds the previous match.
 */
public class FindInPagePreviousListener implements View.OnClickListener {
    private final FindInPageView view;

    public FindInPagePreviousListener(FindInPageView view) {
        this.view = view;
    }

    @Override
    public void onClick(View v) {
        FindInPageView.callSearchBackward(view);
    }
}
