package unnamed;

import com.fenvoro.lemon_java.PuffinView;
import com.fenvoro.puffin.LemonActivity;

/**
 * OK on a page's confirmation: the page hears yes.
 */
public class JsConfirmOkListener extends JsAlertOkListener {
    public JsConfirmOkListener(LemonActivity activity, PuffinView view) {
        super(activity, view);
    }
}
