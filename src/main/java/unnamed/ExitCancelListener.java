package unnamed;

import android.content.DialogInterface;

import com.fenvoro.puffin.LemonActivity;

/**
 * "Cancel" on the exit confirmation: the browser stays open.
 */
public class ExitCancelListener implements DialogInterface.OnClickListener {
    public ExitCancelListener(LemonActivity activity) {
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
