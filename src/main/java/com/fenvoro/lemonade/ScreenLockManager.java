/*
 * Keeps the window's keep-screen-on flag set while at least one tag holds a lock, through a single
 * shared instance created by init. Requests are posted to the main looper, so the tag list and the
 * window flag change only on the main thread.
 */
package com.fenvoro.lemonade;

import android.os.Handler;
import android.os.Looper;
import android.view.Window;
import android.view.WindowManager;

import java.util.ArrayList;

public class ScreenLockManager {

    private static ScreenLockManager sInstance;
    private Window mWindow;
    private ArrayList<String> mLockTags;
    private Handler mHandler;

    private ScreenLockManager(Window window) {
        mWindow = window;
        mLockTags = new ArrayList<>();
        mHandler = new Handler(Looper.getMainLooper());
    }

    public static void init(Window window) {
        // getInstance returns null until this runs, and calling it again replaces the instance
        // along with its tag list.
        sInstance = new ScreenLockManager(window);
    }

    public static ScreenLockManager getInstance() {
        return sInstance;
    }

    public void setScreenLock(final boolean locked, final String tag) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                applyLock(locked, tag);
            }
        });
    }

    private void applyLock(boolean locked, String tag) {
        if (locked) {
            if (mLockTags.size() == 0) {
                mWindow.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            }
            // Duplicate tags are stored once, so a single release of that tag removes it.
            if (!mLockTags.contains(tag)) {
                mLockTags.add(tag);
            }
        }
        else {
            // Removing an absent tag does nothing, but the flag is still cleared whenever no tags
            // remain.
            mLockTags.remove(tag);
            if(mLockTags.size() == 0) {
                mWindow.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            }
        }
    }

    // Called from native code.
    @SuppressWarnings("unused")
    private static void setDisabledNativeCallback(boolean locked, String tag) {
        // Requires init to have run first.
        sInstance.setScreenLock(locked, tag);
    }
}
