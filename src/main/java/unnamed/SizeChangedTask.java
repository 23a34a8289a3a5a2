package unnamed;

import com.fenvoro.lemon_java.PuffinView;

/**
 * Posted 500 ms after a resize of a PuffinView: once the layout has settled the zoom limits (the
 * fit-width zoom depends on the width) are worked out again and the page size is sent.
 */
public class SizeChangedTask implements Runnable {
    private final PuffinView view;

    public SizeChangedTask(PuffinView view) {
        this.view = view;
    }

    @Override
    public void run() {
        if (view.mainFrameContainer != null) {
            view.updateZoomLimits();
        }
        PuffinView.callUpdatePageSizeToServer(view);
    }
}
