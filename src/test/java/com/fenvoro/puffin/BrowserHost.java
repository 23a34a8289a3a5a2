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
        // As in a new process: no client or lifecycle state is left from an earlier start.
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
