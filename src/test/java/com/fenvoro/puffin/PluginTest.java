/*
 * Drives plugin views that the engine creates in a page opened from a VIEW intent, then checks the
 * window flags and fields that the activity and the plugin set. Theater mode is entered either
 * from the right menu's icon or by the engine's callbacks on the plugin, and both tests end with
 * fullscreen and keep-screen-on cleared. The camera test grants the runtime permission through
 * Robolectric's shadows. It listens on the in-app broadcast bus for camera state changes and sends
 * the mirror and flip broadcasts that the plugin reacts to. A last test places a scroll node off
 * screen and draws its frame.
 */
package com.fenvoro.puffin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.hardware.Camera;
import android.net.Uri;
import android.view.WindowManager;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.fenvoro.lemon_java.BrowserFrameView;
import com.fenvoro.lemon_java.PepperObjectView;
import com.fenvoro.lemon_java.PuffinView;
import com.fenvoro.lemon_java.ScrollNodeView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.util.ReflectionHelpers;

/** Theater mode for plugin content, and the plugin camera's in-app broadcasts. */
@RunWith(RobolectricTestRunner.class)
public class PluginTest {
    /**
     * Mask of the two window flags that theater mode and the camera set; windowFlags keeps only
     * these, so other flags the activity carries don't affect the equality checks.
     */
    private static final int FULL_SCREEN_KEPT_ON = WindowManager.LayoutParams.FLAG_FULLSCREEN
            | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
    /**
     * Field initialisers run in order, so the activity is started before page reads the engine's
     * page below.
     */
    private final LemonActivity activity =
            BrowserHost.start(new Intent(Intent.ACTION_VIEW, Uri.parse("http://site.example/")));
    private final PuffinView page = Engine.page();

    /** The engine gives the page its main frame and puts a 400x300 plugin in it. */
    private PepperObjectView plugin() {
        return PepperObjectView.createNativeCallback(activity, Engine.mainFrame(activity), 0, 0, 400, 300);
    }

    private int windowFlags() {
        // With fullscreen and keep-on both set, the result equals FULL_SCREEN_KEPT_ON; with only
        // keep-on, as while the camera runs, it equals FLAG_KEEP_SCREEN_ON alone.
        return activity.getWindow().getAttributes().flags & FULL_SCREEN_KEPT_ON;
    }

    @Test
    public void theaterMenuItemShowsThePluginFullScreenUntilTappedAgain() {
        // The plugin is created first so the page holds plugin content when the theater icon is
        // clicked; its return value isn't needed because theater mode is checked on the page.
        plugin();
        activity.openRightMenu();
        BrowserHost.idle();
        // performClick goes through the icon's click listener, as a user tap would, rather than
        // calling toggleTheaterMode directly.
        activity.findViewById(R.id.theater_menu_id).performClick();
        assertTrue(PuffinView.isTheaterMode(page));
        assertEquals(FULL_SCREEN_KEPT_ON, windowFlags());

        // A second toggle, as the next tap on the icon would make, must clear both flags again.
        activity.toggleTheaterMode();
        assertFalse(PuffinView.isTheaterMode(page));
        assertEquals(0, windowFlags());
    }

    @Test
    public void pluginAsksForTheaterModeAndLeavesIt() {
        PepperObjectView plugin = plugin();
        // Engine.call invokes the callback by name; unlike PanelHost.engine it does not idle the
        // looper afterwards, so the flags checked here are the ones set during the call itself.
        Engine.call(plugin, "didEnterTheaterModeNativeCallback");
        assertEquals(FULL_SCREEN_KEPT_ON, windowFlags());
        Engine.call(plugin, "didExitTheaterModeNativeCallback");
        assertFalse(PuffinView.isTheaterMode(page));
        assertEquals(0, windowFlags());
    }

    @Test
    public void pluginCameraRunsOnceAllowedAndAnswersMirrorAndFlip() {
        // Two cameras are registered: index 0 keeps the default back facing and index 1 faces
        // front, so the id the capturer holds shows which facing it chose.
        Camera.CameraInfo back = new Camera.CameraInfo();
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        ShadowCamera.addCameraInfo(0, back);
        ShadowCamera.addCameraInfo(1, front);
        ReflectionHelpers.setStaticField(PepperObjectView.class, "sCameraId", -1); // a new process has chosen none
        // Records the isCameraEnabled extra of every state broadcast, in arrival order.
        List<Boolean> cameraStates = new ArrayList<>();
        LocalBroadcastManager broadcasts = LocalBroadcastManager.getInstance(activity);
        broadcasts.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                cameraStates.add(intent.getBooleanExtra("isCameraEnabled", false));
            }
        }, new IntentFilter("lemon-java-camera-enabled-state-changed")); // as the plugin controls listen

        PepperObjectView plugin = plugin();
        // Enabling first asks for the permission, and no state broadcast is sent before the result
        // comes back, as the empty-list check shows.
        Engine.call(plugin, "setVideoCameraEnabledNativeCallback", true);
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        assertTrue(cameraStates.isEmpty());
        // Granting in the shadow application and then replaying onRequestPermissionsResult stands
        // for the user accepting the system dialog.
        shadowOf(activity.getApplication()).grantPermissions(asked.requestedPermissions);
        assertTrue(List.of(shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName()).requestedPermissions).contains(asked.requestedPermissions[0])); // declared
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[] {PackageManager.PERMISSION_GRANTED});
        BrowserHost.idle(); // local broadcasts are delivered on the main thread
        Object camera = ReflectionHelpers.getField(plugin, "mCameraCapturer");
        // With no camera chosen yet, the capturer starts on id 1, the front camera registered
        // above.
        assertEquals(1, (int) ReflectionHelpers.getField(camera, "cameraId")); // the front camera
        assertEquals(List.of(true), cameraStates);
        // While the camera runs, only keep-screen-on is set, not fullscreen.
        assertEquals(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, windowFlags());

        // sendBroadcastSync delivers to the receivers at once on this thread, so the fields can be
        // read right after without idling.
        broadcasts.sendBroadcastSync(new Intent("lemon-java-mirror-camera")); // as the plugin controls send them
        assertTrue(ReflectionHelpers.getField(camera, "mirrored"));
        broadcasts.sendBroadcastSync(new Intent("lemon-java-flip-camera"));
        // The capturer is read from the plugin again because flipping may set a new object; id 0
        // is the back camera.
        assertEquals(0, (int) ReflectionHelpers.getField(ReflectionHelpers.getField(plugin, "mCameraCapturer"), "cameraId"));

        Engine.call(plugin, "setVideoCameraEnabledNativeCallback", false);
        BrowserHost.idle();
        assertNull(ReflectionHelpers.getField(plugin, "mCameraCapturer"));
        // The first true comes from enabling and the last false from disabling; the false and true
        // in between come from the mirror and flip steps.
        assertEquals(List.of(true, false, true, false), cameraStates);
        // Disabling clears keep-screen-on too, so neither masked flag is left.
        assertEquals(0, windowFlags());
    }

    @Test
    public void scrollNodeBelowTheVisiblePartIsPlacedAndDrawn() {
        BrowserFrameView frame = Engine.mainFrame(activity);
        // A 200x100 scrollable box at y 1000, below the 320x470 part of the page on screen.
        ScrollNodeView node = ScrollNodeView.createNativeCallback(activity, frame, 0, 1000, 200, 100, 0, 0, 0, 0, 10, 10);
        // The node is attached to the frame it was created in, even though it lies wholly outside
        // the visible area.
        assertSame(frame, node.getParent());

        // The bitmap has the size of the on-screen part, 320x470; no assertion follows, so the
        // test passes as long as drawing the frame with the off-screen node throws nothing.
        frame.draw(new Canvas(Bitmap.createBitmap(320, 470, Bitmap.Config.ARGB_8888)));
    }
}
