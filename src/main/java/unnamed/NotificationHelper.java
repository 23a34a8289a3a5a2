/*
 * Posts a download's notifications under the download's id, so each call replaces the one shown
 * before: progress updates first, then the finished notice. All three public methods get their
 * channel, timestamp and tap intent from newBuilder, add their own icon and text, and go through
 * show, which builds the notification, posts it and returns it.
 */
package unnamed;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import com.fenvoro.puffin.LemonActivity;
import com.fenvoro.puffin.R;

import java.io.File;

/**
 * The notifications of a download, one per download id: a running one with its progress bar, then
 * the completed or failed one in its place. Each is shown at once and returned. Tapping one opens
 * the browser on its downloads list.
 */
public class NotificationHelper {
    /**
     * On Android 8 and later every notification is posted on this channel, created with low
     * importance, so progress updates make no sound.
     */
    private static final String CHANNEL_ID = "downloads";

    /** progress is 0 to 100; the notification stays while the download runs. */
    public static Notification showProgressNotification(Context context, int id, Uri source,
            int progress, File file, long when) {
        NotificationManager manager = getManager(context);
        // The bar's maximum is 100, so progress is a percentage: 40 fills two fifths of the bar. A
        // null source leaves the text line empty.
        Notification.Builder builder = newBuilder(context, manager, when)
                .setSmallIcon(android.R.drawable.stat_sys_download)
                .setContentTitle(file.getName())
                .setContentText(source != null ? source.getHost() : "")
                .setProgress(100, progress, false)
                .setOngoing(true);
        return show(manager, id, builder);
    }

    public static Notification showCompleteNotification(Context context, int id, File file, long when) {
        return showFinished(context, id, file, when, android.R.drawable.stat_sys_download_done,
                R.string.download_complete);
    }

    public static Notification showFailedNotification(Context context, int id, File file, long when) {
        return showFinished(context, id, file, when, android.R.drawable.stat_notify_error,
                R.string.download_unsuccessful);
    }

    /** A finished download's notification: icon and the text of textId under the file name. */
    private static Notification showFinished(Context context, int id, File file, long when, int icon,
            int textId) {
        NotificationManager manager = getManager(context);
        // The finished notice is not ongoing and cancels itself when tapped, so it can be
        // dismissed, while the progress notice stays until it is replaced.
        Notification.Builder builder = newBuilder(context, manager, when)
                .setSmallIcon(icon)
                .setContentTitle(file.getName())
                .setContentText(context.getString(textId))
                .setAutoCancel(true);
        return show(manager, id, builder);
    }

    private static NotificationManager getManager(Context context) {
        return (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    private static Notification.Builder newBuilder(Context context, NotificationManager manager, long when) {
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // This runs for every notification; creating a channel whose id already exists does
            // not add a second channel.
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "Downloads",
                    NotificationManager.IMPORTANCE_LOW));
            builder = new Notification.Builder(context, CHANNEL_ID);
        } else {
            builder = new Notification.Builder(context);
        }
        Intent intent = new Intent(context, LemonActivity.class);
        intent.putExtra("downloadActivity", true);
        // Request code 0 with an equal intent gives every notification the same PendingIntent.
        // FLAG_IMMUTABLE exists only from API 23, hence the version check.
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0, intent,
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE : 0);
        // setShowWhen makes the given time visible on every notification, including newer Android
        // versions where it is hidden by default.
        return builder.setWhen(when).setShowWhen(true).setContentIntent(contentIntent);
    }

    private static Notification show(NotificationManager manager, int id, Notification.Builder builder) {
        Notification notification = builder.build();
        manager.notify(id, notification);
        return notification;
    }
}
