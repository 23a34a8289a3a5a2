package unnamed;

import android.view.View;

import com.fenvoro.lemon_java.DiagnosticsView;

/**
 * Middle button of the diagnostics panel, shown only on the service status step: shows the step
 * again, which loads the status page anew.
 */
public class MiddleButtonListener implements View.OnClickListener {
    private final DiagnosticsView view;

    public MiddleButtonListener(DiagnosticsView view) {
        this.view = view;
    }

    @Override
    public void onClick(View v) {
        DiagnosticsView.refreshStep(view);
    }
}
