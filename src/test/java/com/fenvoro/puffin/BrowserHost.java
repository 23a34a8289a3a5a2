package com.fenvoro.puffin;

import android.content.Intent;

import com.fenvoro.lemon_java.BrowserClient;

import java.util.concurrent.TimeUnit;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import unnamed.ActivityLifecycle;
import unnamed.LifecycleState;

/** Test helper: starts the main screen as the launcher does and lets its posted start-up run. */
final class BrowserHost {
    static LemonActivity start() {
        return start(new Intent(Intent.ACTION_MAIN));
    }

    static LemonActivity start(Intent intent) {
        // A fresh process has no engine client and starts in Init; tests share one process, so
        // what the last test left is cleared.
        ReflectionHelpers.setStaticField(BrowserClient.class, "mBrowserClientInstance", null);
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
