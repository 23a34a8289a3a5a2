package unnamed;

import android.content.DialogInterface;

import com.fenvoro.lemon_java.LemonUtilities;
import com.fenvoro.puffin.LemonActivity;

/**
 * "Review" on the send-love prompt: opens the app's page in the app store.
 */
public class ReviewClickListener implements DialogInterface.OnClickListener {
    private final LemonActivity activity;

    public ReviewClickListener(LemonActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        LemonUtilities.launchAppStoreForUpdate(activity);
    }
}
