package com.fenvoro.puffin;

import android.content.Intent;

import java.util.concurrent.TimeUnit;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import unnamed.ActivityLifecycle;
import unnamed.LifecycleState;

/** Test helper: starts the main screen as the launcher does and lets its posted start-up run. */
final class BrowserHost {
    static LemonActivity start() {
        return start(new Intent(Intent.ACTION_MAIN));
    }

    static LemonActivity start(Intent intent) {
        // A fresh process starts in Init; tests share one, so the last test's state is cleared.
        ActivityLifecycle.setState(LifecycleState.Init);
        LemonActivity activity = Robolectric.buildActivity(LemonActivity.class, intent).setup().get();
        idle();
        return activity;
    }

    /** Runs what the main looper has due in the next two seconds (start-up is posted 100 ms on). */
    static void idle() {
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
    }
}
