package unnamed;

import com.fenvoro.lemon_java.PuffinView;

/**
 * Posted one second after PuffinView.showRefineView: takes the refine notice away again, so the
 * next showRefineView can show it anew.
 */
public class RefineViewHideTask implements Runnable {
    private final PuffinView view;

    public RefineViewHideTask(PuffinView view) {
        this.view = view;
    }

    @Override
    public void run() {
        if (view.refineView != null) {
            view.removeView(view.refineView);
            view.refineView = null;
        }
    }
}
