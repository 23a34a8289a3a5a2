package unnamed;

import android.content.DialogInterface;

import com.fenvoro.lemon_java.PuffinView;
import com.fenvoro.puffin.LemonActivity;

/**
 * "Never for this site" on the save-password question: the page is told not to ask again.
 */
public class SaveLoginNeverListener implements DialogInterface.OnClickListener {
    private final PuffinView view;

    public SaveLoginNeverListener(LemonActivity activity, PuffinView view) {
        this.view = view;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        view.nativeSetDialogResult(false, "never");
    }
}
