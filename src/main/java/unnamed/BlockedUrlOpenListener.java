package unnamed;

import android.content.DialogInterface;

import com.fenvoro.lemon_java.PuffinView;

/**
 * "Open" button of the blocked-page dialog: loads the blocked url anyway.
 */
public class BlockedUrlOpenListener implements DialogInterface.OnClickListener {
    private final PuffinView view;
    private final String url;

    public BlockedUrlOpenListener(PuffinView view, String url) {
        this.view = view;
        this.url = url;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        view.loadUrl(url);
    }
}
