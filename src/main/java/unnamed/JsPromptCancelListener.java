package unnamed;

import android.content.DialogInterface;

import com.fenvoro.lemon_java.PuffinView;
import com.fenvoro.puffin.LemonActivity;

/**
 * Cancel on a page's prompt: the page gets no text.
 */
public class JsPromptCancelListener implements DialogInterface.OnClickListener {
    private final PuffinView view;

    public JsPromptCancelListener(LemonActivity activity, PuffinView view) {
        this.view = view;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        view.nativeSetDialogResult(false, null);
    }
}
