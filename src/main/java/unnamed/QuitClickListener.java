package unnamed;

import android.view.View;

import com.fenvoro.puffin.PuffinAccountSignInActivity;

/**
 * "Not now" on the sign-in screen: leaves it without signing in.
 */
public class QuitClickListener implements View.OnClickListener {
    private final PuffinAccountSignInActivity activity;

    public QuitClickListener(PuffinAccountSignInActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.finish();
    }
}
