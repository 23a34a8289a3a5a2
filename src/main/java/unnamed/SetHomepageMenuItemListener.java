package unnamed;

import android.content.Context;
import android.content.Intent;
import android.view.MenuItem;

import com.fenvoro.lemon_java.ComboPuffinView;

/**
 * "Set as home page" in the link context menu of a WebView shown by a ComboPuffinView: hands the
 * link to the app's SET_HOMEPAGE action, which stores it as the home page.
 */
public class SetHomepageMenuItemListener implements MenuItem.OnMenuItemClickListener {
    private final ComboPuffinView comboView;
    private final String url;

    public SetHomepageMenuItemListener(ComboPuffinView comboView, String url) {
        this.comboView = comboView;
        this.url = url;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        Context context = comboView.getContext();
        Intent intent = new Intent(context.getPackageName() + ".action.SET_HOMEPAGE");
        intent.setPackage(context.getPackageName());
        intent.putExtra("url", url);
        context.startActivity(intent);
        return true;
    }
}
