package com.fenvoro.puffin;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.fenvoro.lemon_java.BrowserClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/** F11: cloud downloads reported by the engine give notifications and rows in the downloads panel. */
@RunWith(RobolectricTestRunner.class)
public class DownloadsPanelTest extends PanelHost {
    private BrowserClient client = BrowserClient.getInstance();

    private void engine(String callback, Object... args) {
        ClassParameter<?>[] params = new ClassParameter<?>[args.length];
        for (int i = 0; i < args.length; i++) {
            params[i] = ClassParameter.from(args[i] instanceof Long ? long.class : args[i] instanceof Integer ? int.class : String.class, args[i]);
        }
        ReflectionHelpers.callInstanceMethod(client, callback, params);
        BrowserHost.idle();
    }

    /** The engine offers file.zip, the user sends it to cloud storage, and the engine accepts it. */
    private void startCloudDownload() {
        engine("onNeedShowDownloadPromptNativeCallback", "http://dl.example/file.zip", "file.zip", "application/zip", "", "",
                "http://dl.example/", 1000L, "http://dl.example/file.zip", 0);
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(1);
        engine("onBrowserClientSetDownloadStateNativeCallback", "file.zip", "file.zip", "ACCEPT_RESPONSE", "");
    }

    private Notification notification() {
        NotificationManager manager = (NotificationManager) activity.getSystemService("notification");
        return shadowOf(manager).getAllNotifications().get(0);
    }

    @Test
    public void finishedCloudDownloadIsNotifiedListedAndCleared() {
        startCloudDownload();
        engine("onBrowserClientSetDownloadProgressNativeCallback", "file.zip", 40L);
        engine("onBrowserClientSetDownloadStateNativeCallback", "file.zip", "file.zip", "IN_CLOUD_STORAGE", "");

        assertEquals("file.zip (in Dropbox)", notification().extras.getString(Notification.EXTRA_TITLE));
        assertEquals(activity.getString(R.string.download_complete), notification().extras.getString(Notification.EXTRA_TEXT));
        tapMenuIcon(R.id.downloads_menu_id);
        DownloadListView panel = panel(DownloadListView.class);
        ExpandableListView list = panel.findViewById(R.id.download_list);
        assertEquals("file.zip", ((TextView) list.getChildAt(1).findViewById(android.R.id.text1)).getText().toString());
        panel.findViewById(R.id.download_delete_button).performClick();
        assertEquals(0, list.getExpandableListAdapter().getGroupCount());
    }

    @Test
    public void lostConnectionLeavesTheDownloadUnknownAndItsNotificationOpensThePanel() {
        startCloudDownload();
        engine("onClientDidConnectNativeCallback", 1);

        assertEquals(activity.getString(R.string.download_unknown), notification().extras.getString(Notification.EXTRA_TEXT));
        Intent tapped = shadowOf(notification().contentIntent).getSavedIntent();
        ReflectionHelpers.callInstanceMethod(activity, "onNewIntent", ClassParameter.from(Intent.class, tapped));
        BrowserHost.idle();
        DownloadListView panel = panel(DownloadListView.class);
        ExpandableListView list = panel.findViewById(R.id.download_list);
        panel.findViewById(R.id.download_delete_button).performClick(); // keeps unfinished downloads
        assertEquals(1, list.getExpandableListAdapter().getGroupCount());
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(1), 1, 0);
        assertEquals(0, list.getExpandableListAdapter().getGroupCount());
    }
}
