package unnamed;

import android.view.View;

import com.fenvoro.lemon_java.DiagnosticsView;

/**
 * Back button of the diagnostics panel: returns to the step shown before.
 */
public class LeftButtonListener implements View.OnClickListener {
    private final DiagnosticsView view;

    public LeftButtonListener(DiagnosticsView view) {
        this.view = view;
    }

    @Override
    public void onClick(View v) {
        DiagnosticsView.previousStep(view);
    }
}
