package unnamed;

import android.content.DialogInterface;

import com.fenvoro.puffin.LemonActivity;

/**
 * OK on the notice about hardware-accelerated drawing: the notice closes.
 */
public class GpuAlertListener implements DialogInterface.OnClickListener {
    public GpuAlertListener(LemonActivity activity) {
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
