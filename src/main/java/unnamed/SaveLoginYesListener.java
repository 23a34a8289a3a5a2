package unnamed;

import android.content.DialogInterface;

import com.fenvoro.lemon_java.PuffinView;
import com.fenvoro.puffin.LemonActivity;

/**
 * "Yes" on the save-password question: the page saves the login.
 */
public class SaveLoginYesListener implements DialogInterface.OnClickListener {
    private final PuffinView view;

    public SaveLoginYesListener(LemonActivity activity, PuffinView view) {
        this.view = view;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        view.nativeSetDialogResult(true, null);
    }
}
