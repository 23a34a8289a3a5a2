package unnamed;

import com.fenvoro.app.DiscoverGridView;

/**
 * Turns a received discover feed into tiles, on the grid's thread.
 */
public class ParseFeedRunnable implements Runnable {
    private final DiscoverGridView grid;
    private final String data;

    public ParseFeedRunnable(DiscoverGridView grid, String data) {
        this.grid = grid;
        this.data = data;
    }

    @Override
    public void run() {
        grid.parseFeed(data);
    }
}
