package unnamed;

import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenvoro.app.settings.SetDataSavingsView;
import com.fenvoro.lemon_java.BrowserClient;
import com.fenvoro.lemon_java.LemonUtilities;
import com.fenvoro.puffin.R;

/**
 * The part of the data savings panel for the optimized mode: while that mode is chosen it shows
 * how much data the browser fetched so far, through the server and from its cache.
 */
public class OptimizeModeSection {
    private final TextView usageView;

    public OptimizeModeSection(SetDataSavingsView view, SharedPreferences prefs) {
        usageView = new TextView(view.getContext());
        usageView.setTextColor(0xFFB0B0B0);
        usageView.setPadding(24, 12, 24, 12);
        ViewGroup panel = (ViewGroup) view.findViewById(R.id.data_savings_view_current_mode_desc).getParent();
        panel.addView(usageView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    public void update(DataSavingsMode mode) {
        if (mode != DataSavingsMode.OPTIMIZE) {
            usageView.setVisibility(View.GONE);
            return;
        }
        BrowserClient client = BrowserClient.getInstance();
        if (client != null) {
            usageView.setText("Fetched through the server: "
                    + LemonUtilities.sizeToString(client.getSessionDownloadUsage(), 1)
                    + "\nFrom the cache: " + LemonUtilities.sizeToString(client.getCacheDownloadUsage(), 1));
        }
        usageView.setVisibility(View.VISIBLE);
    }
}
