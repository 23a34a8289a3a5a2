/*
 * Stand-in for org.chromium.base.ThreadUtils, a class of the Chromium "base" library that no
 * Maven registry serves. It has only the members PuffinDownloadService calls, with the behaviour
 * of the library: the UI thread is the main looper's thread.
 */
package org.chromium.base;

import android.os.Handler;
import android.os.Looper;

/**
 * Running work on the UI thread and checking that code runs there.
 */
public class ThreadUtils {
    private static Handler uiHandler;

    private static synchronized Handler getUiThreadHandler() {
        if (uiHandler == null) {
            uiHandler = new Handler(Looper.getMainLooper());
        }
        return uiHandler;
    }

    public static boolean runningOnUiThread() {
        return Looper.getMainLooper() == Looper.myLooper();
    }

    /** A Java assertion (checked when assertions are on) that this runs on the UI thread. */
    public static void assertOnUiThread() {
        assert runningOnUiThread() : "Must be called on the UI thread.";
    }

    /** Runs r at once when already on the UI thread, else posts it there. */
    public static void runOnUiThread(Runnable r) {
        if (runningOnUiThread()) {
            r.run();
        } else {
            getUiThreadHandler().post(r);
        }
    }

    /** Always posts r to the UI thread, to run after the current work. */
    public static void postOnUiThread(Runnable r) {
        getUiThreadHandler().post(r);
    }
}
