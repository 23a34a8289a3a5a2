package unnamed;

import android.view.View;

import com.fenvoro.lemon_java.PuffinViewDialog;

/**
 * Close button in the title bar of a PuffinViewDialog: closes the dialog.
 */
public class DialogCloseClickListener implements View.OnClickListener {
    private final PuffinViewDialog dialog;

    public DialogCloseClickListener(PuffinViewDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.closeDialog();
    }
}
