package unnamed;

import android.view.View;

import com.fenvoro.app.settings.SetDataSavingsView;
import com.fenvoro.lemon_java.BrowserClient;

/**
 * Close on the data savings panel: the browser reads its settings again, so the stored mode
 * (settings_data_savings_mode) takes effect, and the menu closes.
 */
public class CloseButtonClickListener implements View.OnClickListener {
    private final SetDataSavingsView view;
    private final BrowserControlListener browserControlListener;

    public CloseButtonClickListener(SetDataSavingsView view, BrowserControlListener browserControlListener) {
        this.view = view;
        this.browserControlListener = browserControlListener;
    }

    @Override
    public void onClick(View v) {
        BrowserClient client = BrowserClient.getInstance();
        if (client != null) {
            client.loadSettings();
        }
        if (browserControlListener != null) {
            browserControlListener.closeMenu();
        }
    }
}
