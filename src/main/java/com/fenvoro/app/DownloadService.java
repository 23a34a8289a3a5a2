/*
 * Runs downloads on a fixed pool of four threads, each described by a DownloadInfo and executed by
 * a DownloadTask. onStartCommand either queues one new download from the intent extras or, when
 * nothing is pending, resumes the unfinished rows from DownloadDatabase, stopping itself if there
 * are none. Tasks reach the notification manager, the date formats and the proxies map through
 * static accessors. onDestroy shuts down every DownloadProxy in that map and then shuts the pool
 * down with shutdownNow.
 */
package com.fenvoro.app;

import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.IBinder;

import com.fenvoro.lemon_java.DownloadProxy;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import unnamed.DownloadDatabase;
import unnamed.DownloadInfo;
import unnamed.DownloadTask;

public class DownloadService extends Service {

    private NotificationManager notificationManager;
    private DateFormat dateFormat;
    private DateFormat timeFormat;

    private ExecutorService downloadExecutor = Executors.newFixedThreadPool(4);
    /**
     * onStartCommand synchronizes on this list for its whole body.
     */
    public List pendingDownloads = new ArrayList();
    /**
     * onDestroy casts every value to DownloadProxy, so only those may be stored here.
     */
    private HashMap proxies = new HashMap<>();

    static {
        // The libraries are loaded once, in this order, when the class is initialized. A load
        // failure there fails class initialization.
        System.loadLibrary("ffmpeg");
        System.loadLibrary("puffin");
    }

    // Accessors used by the download tasks
    public static HashMap accessProxies(DownloadService service) {
        return service.proxies;
    }

    public static NotificationManager accessNotificationManager(DownloadService service) {
        return service.notificationManager;
    }

    public static DateFormat accessDateFormat(DownloadService service) {
        return service.dateFormat;
    }

    public static DateFormat accessTimeFormat(DownloadService service) {
        return service.timeFormat;
    }

    @Override
    public void onCreate() {
        dateFormat = DateFormat.getDateInstance(DateFormat.SHORT);
        timeFormat = DateFormat.getTimeInstance(DateFormat.SHORT);

        notificationManager = (android.app.NotificationManager)
                getSystemService(Context.NOTIFICATION_SERVICE);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        synchronized (pendingDownloads) {
            if (intent != null) {
                Bundle extras = intent.getExtras();
                // A new download returns right after being queued and never falls through to the
                // resume path below.
                if (extras.getBoolean("addNew")) {
                    final DownloadInfo downloadProxy = new DownloadInfo();
                    downloadProxy.id = extras.getLong("id");
                    downloadProxy.currentBytes = 0L;
                    downloadProxy.url = extras.getString("url");
                    downloadProxy.mimeType = extras.getString("mimetype");
                    downloadProxy.referrer = extras.getString("referrer");
                    downloadProxy.cookie = extras.getString("cookie");
                    downloadProxy.fileName = extras.getString("filename");
                    downloadProxy.userAgent = extras.getString("uaString");
                    downloadProxy.server = extras.getString("server");
                    downloadProxy.localPath = extras.getString("filepath");
                    downloadProxy.port = extras.getInt("port");
                    downloadProxy.incognitoMode = extras.getBoolean("incognitoMode");

                    // Only new downloads get -2 here. Resumed rows keep the DownloadInfo default.
                    downloadProxy.progress = -2;
                    pendingDownloads.add(downloadProxy);

                    downloadExecutor.execute(new DownloadTask(this, downloadProxy));

                    return START_STICKY;
                }
            }

            // Resuming only when nothing is pending keeps a later start, or a sticky restart that
            // delivers a null intent, from queuing duplicates of downloads already in memory.
            if (pendingDownloads.isEmpty()) {
                Cursor c = DownloadDatabase.getInstance(getApplicationContext()).queryUnfinished();
                if (c.getCount() != 0) {
                    for (int i = 0; i < c.getCount(); i++) {
                        c.moveToPosition(i);
                        final DownloadInfo downloadProxy = new DownloadInfo();
                        downloadProxy.id = c.getLong(0);
                        // A resumed download starts from the byte count stored in column 6 instead
                        // of 0. incognitoMode is not read from the row.
                        downloadProxy.currentBytes = c.getLong(6);
                        downloadProxy.url = c.getString(3);
                        downloadProxy.mimeType = c.getString(12);
                        downloadProxy.referrer = c.getString(13);
                        downloadProxy.cookie = c.getString(11);
                        downloadProxy.fileName = c.getString(1);
                        downloadProxy.userAgent = c.getString(14);
                        downloadProxy.localPath = c.getString(2);
                        downloadProxy.server = c.getString(15);
                        downloadProxy.port = c.getInt(16);

                        pendingDownloads.add(downloadProxy);
                        downloadExecutor.execute(new DownloadTask(this, downloadProxy));
                    }

                    c.close();
                } else {
                    c.close();
                    // With nothing to resume the service stops itself, even though START_STICKY is
                    // still returned below.
                    stopSelf();
                }
            }

            return START_STICKY;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        for (Object object : proxies.values()) {
            ((DownloadProxy) object).shutdown();
        }
        proxies.clear();

        // The proxies are shut down first. shutdownNow then drops queued tasks and interrupts
        // running ones.
        downloadExecutor.shutdownNow();
    }
}
