package unnamed;

import com.fenvoro.lemon_java.PuffinView;

/**
 * Posted by PuffinView.postUpdatePageSize: sends the view's page size to the server on the next
 * loop pass.
 */
public class PageSizeUpdateTask implements Runnable {
    private final PuffinView view;

    public PageSizeUpdateTask(PuffinView view) {
        this.view = view;
    }

    @Override
    public void run() {
        PuffinView.callUpdatePageSizeToServer(view);
    }
}
