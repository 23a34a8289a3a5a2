package unnamed;

import android.content.DialogInterface;

import com.fenvoro.lemon_java.BrowserClient;
import com.fenvoro.puffin.SettingsItemView;
import com.fenvoro.puffin.TabManager;

/**
 * OK of the clear-cookies confirmation: clears the cookies of the cloud session and of the local
 * web view tabs.
 */
public class ClearCookiesListener implements DialogInterface.OnClickListener {
    private final SettingsItemView view;

    public ClearCookiesListener(SettingsItemView view) {
        this.view = view;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        BrowserClient.getInstance().clearSessionPages();
        TabManager tabManager = TabManager.get();
        if (tabManager != null && tabManager.getPuffinWebView() != null) {
            tabManager.getPuffinWebView().clearCookies();
        }
    }
}
