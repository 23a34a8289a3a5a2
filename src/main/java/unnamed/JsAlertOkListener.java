/*
 * Reports a page alert's acknowledgement back through the PuffinView's dialog result.
 */
package unnamed;

import android.content.DialogInterface;

import com.fenvoro.lemon_java.PuffinView;
import com.fenvoro.puffin.LemonActivity;

/**
 * OK on a page's alert: the page goes on.
 */
public class JsAlertOkListener implements DialogInterface.OnClickListener {
    private final PuffinView view;

    public JsAlertOkListener(LemonActivity activity, PuffinView view) {
        this.view = view;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The result is true with no text, because an alert carries no answer beyond having been
        // closed.
        view.nativeSetDialogResult(true, null);
    }
}
