package unnamed;

import android.content.Intent;
import android.view.MenuItem;

import com.fenvoro.lemon_java.PuffinView;

/**
 * "Share image" in the context menu: offers the long-pressed image's source url to a sharing app
 * chosen by the user.
 */
public class ShareImageMenuListener implements MenuItem.OnMenuItemClickListener {
    private final PuffinView view;

    public ShareImageMenuListener(PuffinView view) {
        this.view = view;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("text/plain");
        send.putExtra(Intent.EXTRA_TEXT, PuffinView.getHighlightSrc(view));
        view.getContext().startActivity(Intent.createChooser(send, null));
        return true;
    }
}
