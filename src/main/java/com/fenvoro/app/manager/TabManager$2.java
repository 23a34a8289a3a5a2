package com.fenvoro.app.manager;

import unnamed.TabSessionManager;

/**
 * When run, asks the TabSessionManager instance to update on the calling thread.
 */
public final class TabManager$2 implements Runnable {
    final TabManager manager;

    public TabManager$2(TabManager tabManager) {
        this.manager = tabManager;
    }

    @Override
    public final void run() {
        TabSessionManager.getInstance().update();
    }
}
