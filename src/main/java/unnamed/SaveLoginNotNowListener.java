package unnamed;

import android.content.DialogInterface;

import com.fenvoro.lemon_java.PuffinView;
import com.fenvoro.puffin.LemonActivity;

/**
 * "Not now" on the save-password question: nothing is saved this time.
 */
public class SaveLoginNotNowListener implements DialogInterface.OnClickListener {
    private final PuffinView view;

    public SaveLoginNotNowListener(LemonActivity activity, PuffinView view) {
        this.view = view;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        view.nativeSetDialogResult(false, null);
    }
}
