package com.fenvoro.puffin;

import android.app.Activity;
import android.content.Intent;

import com.fenvoro.lemon_java.BrowserClient;
import com.fenvoro.lemon_java.BrowserFrameView;
import com.fenvoro.lemon_java.PuffinView;

import hoststub.ShadowBrowserClient;
import hoststub.ShadowPuffinView;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;

import org.robolectric.Shadows;
import org.robolectric.shadow.api.Shadow;

/** Test helper: plays the engine's native side, calling its callbacks whatever their access. */
final class Engine {
    static Object call(Object target, String name, Object... args) {
        for (Class<?> c = target.getClass(); c != null; c = c.getSuperclass()) {
            for (Method m : c.getDeclaredMethods()) {
                if (m.getName().equals(name) && m.getParameterCount() == args.length) {
                    m.setAccessible(true);
                    try {
                        return m.invoke(target, args);
                    } catch (IllegalAccessException | InvocationTargetException e) {
                        throw new AssertionError(e.getCause() != null ? e.getCause() : e);
                    }
                }
            }
        }
        throw new AssertionError("no callback " + name);
    }

    /** The service the activity started last. */
    static Intent lastStartedService(Activity activity) {
        Intent last = null;
        for (Intent started; (started = Shadows.shadowOf(activity).getNextStartedService()) != null; ) {
            last = started;
        }
        return last;
    }

    static BrowserClient client() {
        return BrowserClient.getInstance();
    }

    /** The page of the active tab. */
    static PuffinView page() {
        return (PuffinView) TabManager.get().getActiveView().getView();
    }

    /** The engine gives the active tab's page its main frame, as it does once the page exists. */
    static BrowserFrameView mainFrame(Activity activity) {
        BrowserFrameView frame = BrowserFrameView.createNativeCallback(activity, 0, 0, 320, 400, 320, 400, 0, true, true, false);
        page().onChildFrameViewCreatedNativeCallback(frame);
        org.robolectric.util.ReflectionHelpers.setField(page(), "mNativeClass", 1);
        return frame;
    }

    static String activeUrl() {
        return TabManager.get().getUrl(TabManager.get().getActivePosition());
    }

    /** Runs the main looper until done holds, for work another thread hands back (2 s at most). */
    static void idleUntil(java.util.function.BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            org.robolectric.shadows.ShadowLooper.idleMainLooper(20, java.util.concurrent.TimeUnit.MILLISECONDS);
        }
    }

    /** Engine calls of the client, as "name[arguments]". */
    static List<String> clientCalls() {
        return ((ShadowBrowserClient) Shadow.extract(client())).calls;
    }

    /** Engine calls of the active tab's page, as "name[arguments]". */
    static List<String> pageCalls() {
        return ((ShadowPuffinView) Shadow.extract(page())).calls;
    }
}
