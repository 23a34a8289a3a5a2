package com.fenvoro.puffin;

import android.content.Intent;

import java.util.concurrent.TimeUnit;

import com.fenvoro.lemon_java.BrowserClient;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import unnamed.ActivityLifecycle;
import unnamed.DownloadDatabase;
import unnamed.LifecycleState;

/** Test helper: starts the main screen as the launcher does and lets its posted start-up run. */
final class BrowserHost {
    private static ActivityController<LemonActivity> controller;

    static LemonActivity start() {
        return start(new Intent(Intent.ACTION_MAIN));
    }

    static LemonActivity start(Intent intent) {
        freshProcess();
        controller = Robolectric.buildActivity(LemonActivity.class, intent).setup();
        idle();
        return controller.get();
    }

    /** The lifecycle of the screen last started, for tests that take it out of sight or finish it. */
    static ActivityController<LemonActivity> controller() {
        return controller;
    }

    /**
     * Each start is a launch into a new process (the screen kills its process when it is
     * destroyed), while Robolectric keeps static state from test to test: the shared lifecycle
     * state, the browser client, the download store and the menu's tab switcher start over.
     */
    static void freshProcess() {
        ActivityLifecycle.setState(LifecycleState.Init);
        ReflectionHelpers.setStaticField(BrowserClient.class, "mBrowserClientInstance", null);
        ReflectionHelpers.setStaticField(DownloadDatabase.class, "instance", null);
        ReflectionHelpers.setStaticField(MenuView.class, "tabSwitchView", null);
        // History, top sites and favicons are written by AsyncTasks; run them at once.
        org.robolectric.shadows.ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    /** Runs what the main looper has due in the next two seconds (start-up is posted 100 ms on). */
    static void idle() {
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
    }
}
