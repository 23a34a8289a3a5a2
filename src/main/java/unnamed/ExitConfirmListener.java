/*
 * Dialog button listener that closes the browser through the activity it was given, whichever
 * button index arrives in which.
 */
package unnamed;

import android.content.DialogInterface;

import com.fenvoro.puffin.LemonActivity;

/**
 * "Exit" on the exit confirmation: the browser closes.
 */
public class ExitConfirmListener implements DialogInterface.OnClickListener {
    private final LemonActivity activity;

    public ExitConfirmListener(LemonActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.exit();
    }
}
