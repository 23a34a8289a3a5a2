package com.fenvoro.lemon_java;

import android.app.Activity;

import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

/** Test helper: fresh BrowserClients for one activity, as the browser creates its client. */
final class EngineHost {
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    EngineHost() {
        LemonUtilities.setApplicationContext(activity.getApplicationContext());
    }

    BrowserClient newClient() {
        ReflectionHelpers.setStaticField(BrowserClient.class, "mBrowserClientInstance", null);
        return BrowserClient.create(activity, "", null, null, false);
    }
}
