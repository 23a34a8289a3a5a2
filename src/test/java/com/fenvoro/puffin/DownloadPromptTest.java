/*
 * Plays the engine asking for a download prompt and checks what each choice in the resulting
 * dialog sends back. The prompt helper passes the file's URL, name, MIME type, a cookie and a size
 * of 2048, then returns the latest dialog Robolectric saw. Choosing the device records a TO_LOCAL
 * call and starts the download service with the URL, name and cookie. Choosing the cloud records
 * TO_CLOUD, and later state callbacks then fill the database and raise a notification or an error
 * alert. Cancelling the dialog records CANCEL.
 */
package com.fenvoro.puffin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;

import com.fenvoro.app.DownloadService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import unnamed.DownloadDatabase;

/** A download the page asks for goes to the device or to cloud storage, as the user picks. */
@RunWith(RobolectricTestRunner.class)
public class DownloadPromptTest {
    private final LemonActivity activity = BrowserHost.start();

    private AlertDialog prompt() {
        Engine.call(Engine.client(), "onNeedShowDownloadPromptNativeCallback", "http://files.example/f.zip",
                "f.zip", "application/zip", "", "c=1", "http://files.example/", 2048L, "http://files.example/f.zip", 0);
        return (AlertDialog) ShadowAlertDialog.getLatestDialog();
    }

    @Test
    public void deviceTargetStartsTheDownloadService() {
        // Item 0 of the prompt's list is the device target.
        shadowOf(prompt()).clickOnItem(0);

        assertTrue(Engine.clientCalls().contains("sc[f.zip, TO_LOCAL]"));
        // The helper drains every started service and keeps the last one, so earlier starts do not
        // affect the check.
        Intent service = Engine.lastStartedService(activity);
        assertEquals(DownloadService.class.getName(), service.getComponent().getClassName());
        assertTrue(service.getBooleanExtra("addNew", false));
        assertEquals("http://files.example/f.zip", service.getStringExtra("url"));
        assertEquals("f.zip", service.getStringExtra("filename"));
        assertEquals("c=1", service.getStringExtra("cookie"));
    }

    @Test
    public void cloudTargetRecordsTheDownloadAsTheEngineReportsIt() {
        // Item 1 of the prompt's list is the cloud target.
        shadowOf(prompt()).clickOnItem(1);
        assertTrue(Engine.clientCalls().contains("sc[f.zip, TO_CLOUD]"));

        // Accepting the response must create a database row keyed by the download id f.zip and
        // post exactly one notification.
        Engine.call(Engine.client(), "onBrowserClientSetDownloadStateNativeCallback", "f.zip", "f.zip", "ACCEPT_RESPONSE", "");
        DownloadDatabase database = DownloadDatabase.getInstance(activity.getApplicationContext());
        long row = database.findByDownloadId("f.zip");
        // A result of -1 would mean no row was found.
        assertNotEquals(-1L, row);
        assertEquals("f.zip", database.getFileName(row));
        assertEquals(1, shadowOf(activity.notificationManager).size());

        // A failure for a full cloud store must raise an alert that names both the file and
        // Dropbox.
        Engine.call(Engine.client(), "onBrowserClientSetDownloadStateNativeCallback", "f.zip", "f.zip", "FAILED",
                "E_PEACH_ERROR_CLOUD_STORAGE_FULL");
        String message = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
        assertTrue(message, message.contains("f.zip") && message.contains("Dropbox"));
    }

    @Test
    public void cancellingThePromptCancelsTheDownload() {
        // Cancelling the dialog, with no button pressed, must still reach the engine; idling lets
        // the cancel handling run first.
        prompt().cancel();
        BrowserHost.idle();

        assertTrue(Engine.clientCalls().contains("sc[f.zip, CANCEL]"));
    }
}
