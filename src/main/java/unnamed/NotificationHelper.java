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
    private static final String CHANNEL_ID = "downloads";

    /** progress is 0 to 100; the notification stays while the download runs. */
    public static Notification showProgressNotification(Context context, int id, Uri source,
            int progress, File file, long when) {
        Notification.Builder builder = newBuilder(context, when)
                .setSmallIcon(android.R.drawable.stat_sys_download)
                .setContentTitle(file.getName())
                .setContentText(source != null ? source.getHost() : "")
                .setProgress(100, progress, false)
                .setOngoing(true);
        return show(context, id, builder);
    }

    public static Notification showCompleteNotification(Context context, int id, File file, long when) {
        Notification.Builder builder = newBuilder(context, when)
                .setSmallIcon(android.R.drawable.stat_sys_download_done)
                .setContentTitle(file.getName())
                .setContentText(context.getString(R.string.download_complete))
                .setAutoCancel(true);
        return show(context, id, builder);
    }

    public static Notification showFailedNotification(Context context, int id, File file, long when) {
        Notification.Builder builder = newBuilder(context, when)
                .setSmallIcon(android.R.drawable.stat_notify_error)
                .setContentTitle(file.getName())
                .setContentText(context.getString(R.string.download_unsuccessful))
                .setAutoCancel(true);
        return show(context, id, builder);
    }

    private static Notification.Builder newBuilder(Context context, long when) {
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= 26) {
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "Downloads",
                    NotificationManager.IMPORTANCE_LOW));
            builder = new Notification.Builder(context, CHANNEL_ID);
        } else {
            builder = new Notification.Builder(context);
        }
        Intent intent = new Intent(context, LemonActivity.class);
        intent.putExtra("downloadActivity", true);
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0, intent,
                Build.VERSION.SDK_INT >= 23 ? PendingIntent.FLAG_IMMUTABLE : 0);
        return builder.setWhen(when).setShowWhen(true).setContentIntent(contentIntent);
    }

    private static Notification show(Context context, int id, Notification.Builder builder) {
        Notification notification = builder.build();
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.notify(id, notification);
        return notification;
    }
}
