/*
 * Runs file downloads in the background as a started service that never binds. Each start intent
 * marked addNew becomes a DownloadInfo, which is appended to the shared downloads list and run as
 * a DownloadTask on the thread pool. If a start brings no new request and the list is empty, the
 * service reloads unfinished downloads from DownloadDatabase, or stops itself when there are none.
 * Destroying the service cancels every DownloadProxy held in proxies and interrupts the pool.
 */
package com.fenvoro.puffin;

import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.IBinder;

import com.fenvoro.lemon_java.DownloadProxy;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import unnamed.DownloadDatabase;
import unnamed.DownloadInfo;
import unnamed.DownloadTask;

public class DownloadService extends Service {
  /**
   * At most four downloads transfer at once, and further tasks wait in the pool's queue.
   */
  private ExecutorService executor = Executors.newFixedThreadPool(4);

  public List downloads = new ArrayList();

  private NotificationManager notificationManager;
  private HashMap proxies = new HashMap();
  private DateFormat dateFormat;
  private DateFormat timeFormat;

  static {
    System.loadLibrary("ffmpeg");
    System.loadLibrary("puffin");
  }

  public static HashMap getProxies(DownloadService service)
  {
    return service.proxies;
  }

  public static NotificationManager getNotificationManager(DownloadService service)
  {
    return service.notificationManager;
  }

  public static DateFormat getDateFormat(DownloadService service)
  {
    return service.dateFormat;
  }

  public static DateFormat getTimeFormat(DownloadService service)
  {
    return service.timeFormat;
  }

  public void onCreate()
  {
    // Both formats use DateFormat.SHORT (3) in the device's default locale.
    this.dateFormat = DateFormat.getDateInstance(3);
    this.timeFormat = DateFormat.getTimeInstance(3);
    this.notificationManager = ((NotificationManager)getSystemService("notification"));
  }

  public int onStartCommand(Intent intent, int flags, int startId)
  {
    DownloadInfo info;
    // Additions and the empty check run under the list's monitor, so code that also synchronizes
    // on downloads never sees a half-added batch.
    synchronized (this.downloads)
    {
      if (intent != null)
      {
        Bundle extras = intent.getExtras();
        boolean addNew = extras.getBoolean("addNew");
        // A new request starts at zero downloaded bytes. The extras keys must match those the
        // sender wrote, since a missing key just yields null or zero.
        if (addNew)
        {
          info = new DownloadInfo();
          info.id = extras.getLong("id");
          info.downloadedBytes = 0;
          info.url = extras.getString("url");
          info.mimeType = extras.getString("mimetype");
          info.referrer = extras.getString("referrer");
          info.cookie = extras.getString("cookie");
          info.fileName = extras.getString("filename");
          info.userAgent = extras.getString("uaString");
          info.server = extras.getString("server");
          info.filePath = extras.getString("filepath");
          info.port = extras.getInt("port");
          info.progress = -2.0D;
          this.downloads.add(info);
          this.executor.execute(new DownloadTask(this, info));
          // Returning 1 (START_STICKY) lets the system restart a killed service with a null
          // intent, and that case falls through to the database resume below.
          return 1;
        }
      }
      // With no running downloads, resume the ones stored in the database or stop the service
      if (this.downloads.isEmpty())
      {
        Cursor cursor = DownloadDatabase.getInstance(getApplicationContext()).getUnfinishedDownloads();
        if (cursor.getCount() != 0)
        {
          // The column indexes are fixed positions in the getUnfinishedDownloads cursor. Resumed
          // entries take their saved byte count from column 6 instead of starting at zero.
          for (int i = 0; i < cursor.getCount(); i++)
          {
            cursor.moveToPosition(i);
            DownloadInfo savedInfo = new DownloadInfo();
            savedInfo.id = cursor.getLong(0);
            savedInfo.downloadedBytes = cursor.getLong(6);
            savedInfo.url = cursor.getString(3);
            savedInfo.mimeType = cursor.getString(12);
            savedInfo.referrer = cursor.getString(13);
            savedInfo.cookie = cursor.getString(11);
            savedInfo.fileName = cursor.getString(1);
            savedInfo.userAgent = cursor.getString(14);
            savedInfo.filePath = cursor.getString(2);
            savedInfo.server = cursor.getString(15);
            savedInfo.port = cursor.getInt(16);
            this.downloads.add(savedInfo);
            this.executor.execute(new DownloadTask(this, savedInfo));
          }
          cursor.close();
          return 1;
        }
        cursor.close();
        // This is reached only when nothing is running and nothing is stored, so the service does
        // not stay alive idle.
        stopSelf();
      }
    }
    return 1;
  }

  public IBinder onBind(Intent intent)
  {
    return null;
  }

  public void onDestroy()
  {
    // Each proxy is cancelled before the map is cleared, and then shutdownNow interrupts running
    // tasks and discards queued ones.
    Iterator iterator = this.proxies.values().iterator();
    while (iterator.hasNext()) {
      ((DownloadProxy)iterator.next()).cancel();
    }
    this.proxies.clear();
    this.executor.shutdownNow();
  }
}
