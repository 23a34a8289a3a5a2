package unnamed;

import android.content.DialogInterface;

import com.fenvoro.puffin.SettingsListView;

/**
 * Help button of a failed sign-in message: opens the help page for that failure and closes the
 * menu so the page shows.
 */
public class HelpClickListener implements DialogInterface.OnClickListener {
    private final SettingsListView view;
    private final String url;

    public HelpClickListener(SettingsListView view, String url) {
        this.view = view;
        this.url = url;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        BrowserControlListener control = SettingsListView.getBrowserControl(view);
        control.loadUrl(url);
        control.closeMenu();
    }
}
