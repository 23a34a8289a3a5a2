package unnamed;

import com.fenvoro.lemon_java.PuffinView;
import com.fenvoro.puffin.LemonActivity;

/**
 * A page's prompt dismissed with back: the page gets no text.
 */
public class JsPromptDismissListener extends JsConfirmDismissListener {
    public JsPromptDismissListener(LemonActivity activity, PuffinView view) {
        super(activity, view);
    }
}
