package unnamed;

import com.fenvoro.lemon_java.PuffinView;

/**
 * Posted after a resize took the game pads down: puts them back, placed for the new size.
 */
public class GamePadRestoreTask implements Runnable {
    private final PuffinView view;

    public GamePadRestoreTask(PuffinView view) {
        this.view = view;
    }

    @Override
    public void run() {
        view.showGamePads();
    }
}
