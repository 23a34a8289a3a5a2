package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.MenuItem;

import com.fenvoro.lemon_java.ComboPuffinView;

/**
 * "Bookmark link" in the link context menu of a WebView shown by a ComboPuffinView: asks the
 * app, through its ADD_BOOKMARK action, to add a bookmark for the link. Only the url is known
 * here, so it is also the proposed title.
 */
public class BookmarkLinkMenuItemListener implements MenuItem.OnMenuItemClickListener {
    private final ComboPuffinView comboView;
    private final String url;

    public BookmarkLinkMenuItemListener(ComboPuffinView comboView, String url) {
        this.comboView = comboView;
        this.url = url;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        Context context = comboView.getContext();
        Intent intent = new Intent(context.getPackageName() + ".action.ADD_BOOKMARK");
        intent.setPackage(context.getPackageName());
        intent.putExtra("title", url);
        intent.putExtra("url", url);
        ((Activity) context).startActivityForResult(intent, 0); // the pickers' request code: the picked page opens
        return true;
    }
}
