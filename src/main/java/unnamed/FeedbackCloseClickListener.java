package unnamed;

import android.view.View;

import com.fenvoro.app.FeedbackActivity;

/**
 * The close button of the feedback form: leaves the form.
 */
public class FeedbackCloseClickListener implements View.OnClickListener {
    private final FeedbackActivity activity;

    public FeedbackCloseClickListener(FeedbackActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.finish();
    }
}
