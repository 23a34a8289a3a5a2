package unnamed;

import android.content.Context;
import android.widget.TextView;

import com.fenvoro.lemon_java.DiagnosticsView;

/**
 * Posted when the native side reports that every test has finished. The right button, which reads
 * Cancel while the tests run, then reads Next; on any other step it is left as it is.
 */
public class AllTestsCompleteTask implements Runnable {
    private final DiagnosticsView view;

    public AllTestsCompleteTask(DiagnosticsView view) {
        this.view = view;
    }

    @Override
    public void run() {
        Context context = view.getContext();
        TextView rightButton = DiagnosticsView.getRightButton(view);
        if (context.getString(StringRes.alert_dialog_cancel).contentEquals(rightButton.getText())) {
            rightButton.setText(context.getString(StringRes.next));
        }
    }
}
