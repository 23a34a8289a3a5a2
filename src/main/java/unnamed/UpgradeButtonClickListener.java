package unnamed;

import android.view.View;

import com.fenvoro.app.ConnectionView;
import com.fenvoro.lemon_java.LemonUtilities;

/**
 * Update on the status card (the server no longer supports this version): opens the app's store
 * page to update it.
 */
public class UpgradeButtonClickListener implements View.OnClickListener {
    private final ConnectionView view;

    public UpgradeButtonClickListener(ConnectionView view) {
        this.view = view;
    }

    @Override
    public void onClick(View v) {
        LemonUtilities.launchAppStoreForUpdate(view.getContext());
    }
}
