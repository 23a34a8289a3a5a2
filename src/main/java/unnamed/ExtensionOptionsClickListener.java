package unnamed;

import android.view.View;

import com.fenvoro.puffin.ExtensionActivity;

/**
 * The on-screen menu button of the extensions screen: opens its options as a popup there.
 */
public class ExtensionOptionsClickListener implements View.OnClickListener {
    private final ExtensionActivity activity;

    public ExtensionOptionsClickListener(ExtensionActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.showPopup(ExtensionActivity.getOptionsMenuButton(activity));
    }
}
