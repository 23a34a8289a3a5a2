package unnamed;

import com.fenvoro.lemon_java.PuffinView;
import com.fenvoro.puffin.LemonActivity;

/**
 * "Not now" on the save-password question: nothing is saved this time.
 */
public class SaveLoginNotNowListener extends JsConfirmCancelListener {
    public SaveLoginNotNowListener(LemonActivity activity, PuffinView view) {
        super(activity, view);
    }
}
