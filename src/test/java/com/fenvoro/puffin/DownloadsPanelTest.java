/*
 * Runs a cloud download through the engine's callbacks and checks the notification it produces and
 * its row in the downloads panel. Each test starts the same download through startCloudDownload,
 * so the first posted notification belongs to it. One test finishes the download in cloud storage
 * and clears it; the other loses the connection, leaving the state unknown, and then opens the
 * panel from the notification both in the running browser and on a cold start. The delete button
 * clears only finished downloads, so the unknown one needs a long press to go.
 */
package com.fenvoro.puffin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.fenvoro.lemon_java.BrowserClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Cloud downloads reported by the engine give notifications and rows in the downloads panel. */
@RunWith(RobolectricTestRunner.class)
public class DownloadsPanelTest extends PanelHost {
    /**
     * The singleton that every engine callback in these tests is sent to.
     */
    private final BrowserClient client = BrowserClient.getInstance();

    /** The engine offers file.zip, the user sends it to cloud storage, and the engine accepts it. */
    private void startCloudDownload() {
        engine(client, "onNeedShowDownloadPromptNativeCallback", "http://dl.example/file.zip", "file.zip", "application/zip",
                "", "", "http://dl.example/", 1000L, "http://dl.example/file.zip", 0);
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(1);
        engine(client, "onBrowserClientSetDownloadStateNativeCallback", "file.zip", "file.zip", "ACCEPT_RESPONSE", "");
    }

    private Notification notification() {
        // Takes the first notification posted; each test here starts a single download, so that is
        // the download's notification.
        return shadowOf((NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().get(0);
    }

    private ExpandableListView list() {
        // The list inside the downloads panel, which must already be open.
        return panel(DownloadListView.class).findViewById(R.id.download_list);
    }

    @Test
    public void finishedCloudDownloadIsNotifiedListedAndCleared() {
        startCloudDownload();
        // Progress arrives first; the state that follows then marks the file as stored in the
        // cloud.
        engine(client, "onBrowserClientSetDownloadProgressNativeCallback", "file.zip", 40L);
        engine(client, "onBrowserClientSetDownloadStateNativeCallback", "file.zip", "file.zip", "IN_CLOUD_STORAGE", "");

        // The title names the file and where it was stored.
        assertEquals("file.zip (in Dropbox)", notification().extras.getString(Notification.EXTRA_TITLE));
        assertEquals(activity.getString(R.string.download_complete), notification().extras.getString(Notification.EXTRA_TEXT));
        tapMenuIcon(R.id.downloads_menu_id);
        // Row 0 of the flattened list is the day header, so row 1 is the file.
        assertEquals("file.zip", ((TextView) list().getChildAt(1).findViewById(android.R.id.text1)).getText().toString());
        panel(DownloadListView.class).findViewById(R.id.download_delete_button).performClick();
        // Delete removes the finished download, leaving no groups at all.
        assertEquals(0, list().getExpandableListAdapter().getGroupCount());
    }

    @Test
    public void lostConnectionLeavesTheDownloadUnknownAndItsNotificationOpensThePanel() throws Exception {
        startCloudDownload();
        // A connect callback while the download runs must turn its notification into the unknown
        // state.
        engine(client, "onClientDidConnectNativeCallback", 1);
        assertEquals(activity.getString(R.string.download_unknown), notification().extras.getString(Notification.EXTRA_TEXT));

        // A tap reaches the running screen (one instance per task) through onNewIntent.
        assertEquals(ActivityInfo.LAUNCH_SINGLE_TASK, activity.getPackageManager().getActivityInfo(activity.getComponentName(), 0).launchMode);
        // Delivers the notification's saved intent straight to the running activity, which must
        // open the downloads panel.
        engine(activity, "onNewIntent", shadowOf(notification().contentIntent).getSavedIntent());
        panel(DownloadListView.class).findViewById(R.id.download_delete_button).performClick(); // keeps unfinished ones
        assertEquals(1, list().getExpandableListAdapter().getGroupCount());
        // A long press on the remaining row removes it even though it is unfinished.
        list().getOnItemLongClickListener().onItemLongClick(list(), list().getChildAt(1), 1, 0);
        assertEquals(0, list().getExpandableListAdapter().getGroupCount());

        // With the browser not running, the tap starts it, and the panel opens once the views exist.
        LemonActivity cold = BrowserHost.start(shadowOf(notification().contentIntent).getSavedIntent());
        // The cold start must still end with the downloads panel's list present.
        assertNotNull(cold.findViewById(R.id.download_list));
    }
}
