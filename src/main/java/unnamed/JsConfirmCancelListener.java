/*
 * Answers a page confirmation with false; JsPromptCancelListener reuses it for prompts.
 */
package unnamed;

import android.content.DialogInterface;

import com.fenvoro.lemon_java.PuffinView;
import com.fenvoro.puffin.LemonActivity;

/**
 * Cancel on a page's confirmation: the page hears no.
 */
public class JsConfirmCancelListener implements DialogInterface.OnClickListener {
    private final PuffinView view;

    public JsConfirmCancelListener(LemonActivity activity, PuffinView view) {
        this.view = view;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // This sends the same false, null result as JsConfirmDismissListener, so Cancel and back
        // look alike to the page.
        view.nativeSetDialogResult(false, null);
    }
}
