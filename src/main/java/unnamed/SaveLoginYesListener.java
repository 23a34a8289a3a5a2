package unnamed;

import com.fenvoro.lemon_java.PuffinView;
import com.fenvoro.puffin.LemonActivity;

/**
 * "Yes" on the save-password question: the page saves the login.
 */
public class SaveLoginYesListener extends JsAlertOkListener {
    public SaveLoginYesListener(LemonActivity activity, PuffinView view) {
        super(activity, view);
    }
}
