/*
 * Hands the prompt dialog's typed text to the page through the view's dialog result.
 */
package unnamed;

import android.content.DialogInterface;
import android.widget.EditText;

import com.fenvoro.lemon_java.PuffinView;
import com.fenvoro.puffin.LemonActivity;

/**
 * OK on a page's prompt: the page gets the typed text.
 */
public class JsPromptOkListener implements DialogInterface.OnClickListener {
    private final PuffinView view;
    private final EditText input;

    public JsPromptOkListener(LemonActivity activity, PuffinView view, EditText input) {
        this.view = view;
        this.input = input;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The EditText is read at click time, so an empty field sends an empty string rather than
        // the null that Cancel sends.
        view.nativeSetDialogResult(true, input.getText().toString());
    }
}
