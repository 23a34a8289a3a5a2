package unnamed;

import android.content.Context;
import android.content.Intent;
import android.view.MenuItem;

import com.fenvoro.lemon_java.PuffinView;

/**
 * "Bookmark link" in the link context menu: asks the app, through its ADD_BOOKMARK action, to
 * add a bookmark for the long-pressed link, titled with the link text.
 */
public class BookmarkLinkMenuListener implements MenuItem.OnMenuItemClickListener {
    private final PuffinView view;

    public BookmarkLinkMenuListener(PuffinView view) {
        this.view = view;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        Context context = view.getContext();
        Intent intent = new Intent(context.getPackageName() + ".action.ADD_BOOKMARK");
        intent.setPackage(context.getPackageName());
        intent.putExtra("title", PuffinView.getHighlightText(view));
        intent.putExtra("url", PuffinView.getHighlightHref(view));
        PuffinView.getActivity(view).startActivityForResult(intent, 0); // the pickers' request code: the picked page opens
        return true;
    }
}
