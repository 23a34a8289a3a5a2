package unnamed;

import android.view.View;

import com.fenvoro.app.FindInPageView;

/**
 * The find bar's next button: finds the next match.
 */
public class FindInPageNextListener implements View.OnClickListener {
    private final FindInPageView view;

    public FindInPageNextListener(FindInPageView view) {
        this.view = view;
    }

    @Override
    public void onClick(View v) {
        FindInPageView.callSearchForward(view);
    }
}
