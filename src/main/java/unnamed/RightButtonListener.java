package unnamed;

import android.view.View;

import com.fenvoro.lemon_java.DiagnosticsView;

/**
 * Right button of the diagnostics panel (Cancel, Next or Done): goes on to the next step; after
 * the result step the panel closes.
 */
public class RightButtonListener implements View.OnClickListener {
    private final DiagnosticsView view;

    public RightButtonListener(DiagnosticsView view) {
        this.view = view;
    }

    @Override
    public void onClick(View v) {
        DiagnosticsView.nextStep(view);
    }
}
