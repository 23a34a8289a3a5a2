/*
 * Sends a negative dialog result when a page's confirmation is cancelled; JsPromptDismissListener
 * reuses it for prompts.
 */
package unnamed;

import android.content.DialogInterface;

import com.fenvoro.lemon_java.PuffinView;
import com.fenvoro.puffin.LemonActivity;

/**
 * A page's confirmation dismissed with back: the page hears no.
 */
public class JsConfirmDismissListener implements DialogInterface.OnCancelListener {
    private final PuffinView view;

    public JsConfirmDismissListener(LemonActivity activity, PuffinView view) {
        this.view = view;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // This runs on cancel rather than a click, yet gives the page the same false result as
        // Cancel.
        view.nativeSetDialogResult(false, null);
    }
}
