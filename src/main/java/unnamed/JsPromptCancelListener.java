package unnamed;

import com.fenvoro.lemon_java.PuffinView;
import com.fenvoro.puffin.LemonActivity;

/**
 * Cancel on a page's prompt: the page gets no text.
 */
public class JsPromptCancelListener extends JsConfirmCancelListener {
    public JsPromptCancelListener(LemonActivity activity, PuffinView view) {
        super(activity, view);
    }
}
