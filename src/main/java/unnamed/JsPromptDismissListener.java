package unnamed;

import android.content.DialogInterface;

import com.fenvoro.lemon_java.PuffinView;
import com.fenvoro.puffin.LemonActivity;

/**
 * A page's prompt dismissed with back: the page gets no text.
 */
public class JsPromptDismissListener implements DialogInterface.OnCancelListener {
    private final PuffinView view;

    public JsPromptDismissListener(LemonActivity activity, PuffinView view) {
        this.view = view;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        view.nativeSetDialogResult(false, null);
    }
}
