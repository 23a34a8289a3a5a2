package unnamed;

import android.content.DialogInterface;

import com.fenvoro.lemon_java.BrowserClient;
import com.fenvoro.puffin.SettingsItemView;
import com.fenvoro.puffin.TabManager;

/**
 * OK of the clear-cache confirmation: clears the disk cache of the cloud session and the cache of
 * the local web view tabs.
 */
public class ClearCacheListener implements DialogInterface.OnClickListener {
    private final SettingsItemView view;

    public ClearCacheListener(SettingsItemView view) {
        this.view = view;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        BrowserClient.getInstance().clearDiskCache();
        TabManager tabManager = TabManager.get();
        if (tabManager != null && tabManager.getPuffinWebView() != null) {
            tabManager.getPuffinWebView().clearCache(true);
        }
    }
}
