package unnamed;

import android.content.Context;
import android.content.Intent;
import android.view.MenuItem;

import com.fenvoro.lemon_java.PuffinView;

/**
 * "Set as home page" in the link context menu: hands the long-pressed link to the app's
 * SET_HOMEPAGE action, which stores it as the home page.
 */
public class SetHomepageMenuListener implements MenuItem.OnMenuItemClickListener {
    private final PuffinView view;

    public SetHomepageMenuListener(PuffinView view) {
        this.view = view;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        Context context = view.getContext();
        Intent intent = new Intent(context.getPackageName() + ".action.SET_HOMEPAGE");
        intent.setPackage(context.getPackageName());
        intent.putExtra("url", PuffinView.getHighlightHref(view));
        context.startActivity(intent);
        return true;
    }
}
