/*
 * Runs browser downloads as a started Android service. Callers build a start intent with
 * createIntent, and onStartCommand turns it into a DownloadInfo and queues a DownloadTask on a
 * four-thread pool. A start with no new download, while nothing is running, instead resumes
 * unfinished rows from the download database. Each task either saves a data: URL directly or
 * fetches the URL over HTTP, optionally through a DownloadProxy shared per server and port, and
 * resumes with Range and If-Range. Progress goes to the database about once a second, to the
 * EventBus as DownloadEvents and to a notification keyed by the download id. The shared downloads
 * list tracks live tasks, and the service stops itself once it empties.
 */
package com.fenvoro.app.download;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.content.FileProvider;
import android.util.Base64;
import android.webkit.MimeTypeMap;
import android.webkit.URLUtil;
import android.widget.Toast;

import com.fenvoro.app.LemonActivity;
import com.fenvoro.lemonade.DownloadProxy;
import com.fenvoro.lemonade.LemonUtilities;
import com.fenvoro.puffin.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import unnamed.BrowserSettings;
import unnamed.DownloadDatabase;
import unnamed.DownloadEvent;
import unnamed.DownloadInfo;
import unnamed.DownloadRequest;
import unnamed.DownloadStatus;
import unnamed.EventBus;
import unnamed.NotificationHelper;

public class DownloadService extends Service {
    private static final String LOGTAG = DownloadService.class.getCanonicalName();
    static {
        // Loads the native library when the class is first loaded, before any DownloadProxy native
        // method can be called from a task.
        System.loadLibrary("puffin");
    }
    /**
     * A fixed pool means a fifth download waits in the executor queue until one of the four
     * running tasks returns.
     */
    private ExecutorService executor = Executors.newFixedThreadPool(4); // execute 4 downloads at a time
    /**
     * Tasks still queued or running; every add and remove is synchronized on this list, and
     * whoever empties it calls stopSelf.
     */
    List<DownloadInfo> downloads = new ArrayList<>();

    // key = server:port
    private HashMap<String, DownloadProxy> proxies = new HashMap<>();

    /**
     * Created in onCreate on the main thread, so the runnables posted to it (toasts, delayed
     * notifications) run on the main looper rather than on pool threads.
     */
    private Handler mHandler;
    private NotificationManager notificationManager;

    /**
     * Packs a request into extras that onStartCommand reads back under the same keys, so a key
     * renamed here must also be renamed there.
     */
    public static Intent createIntent(final Context context, final DownloadRequest request,
                                      final String uaString) {
        final Intent intent = new Intent(context, DownloadService.class);
        intent.putExtra("addNew", true);
        intent.putExtra("url", request.url);
        intent.putExtra("referrer", request.referrer);
        intent.putExtra("filename", request.filename);
        intent.putExtra("mimetype", request.mimeType);
        intent.putExtra("cookie", request.cookie);
        intent.putExtra("uaString", uaString);
        intent.putExtra("server", request.server);
        intent.putExtra("port", request.port);
        // An id of -1 marks a brand-new download; DownloadTask.run uses it to choose the
        // first-start path that inserts a database row.
        intent.putExtra("id", -1L);
        intent.putExtra("incognitoMode", BrowserSettings.isIncognitoMode());
        // Stored as the enum constant's name and rebuilt with valueOf in onStartCommand, so the
        // two must name the same DownloadLocation constant.
        intent.putExtra("location", request.location.name());
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        return intent;
    }

    @Override
    public void onCreate() {
        mHandler = new Handler();
        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Locks the same list that removeTask and the cancel path lock, so adding a task and the
        // empty-check-then-stopSelf cannot interleave.
        synchronized (downloads) {
            // The intent is null when the system restarts this sticky service, which falls through
            // to resuming pending downloads.
            if (intent != null) {
                final Bundle extras = intent.getExtras();
                if (extras.getBoolean("addNew")) {
                    DownloadInfo info = new DownloadInfo();
                    info.id = extras.getLong("id");
                    info.startByte = 0;
                    info.url = extras.getString("url");
                    info.mimeType = extras.getString("mimetype");
                    info.referrer = extras.getString("referrer");
                    info.cookie = extras.getString("cookie");
                    info.filename = extras.getString("filename");
                    info.userAgent = extras.getString("uaString");
                    // the proxy server and port of the new download
                    info.server = extras.getString("server");
                    info.port = extras.getInt("port");
                    info.incognito = extras.getBoolean("incognitoMode");
                    info.location = DownloadRequest.DownloadLocation.valueOf(extras.getString("location"));
                    // -2 matches neither a progress value (0 to 100) nor the failure marker (-1),
                    // so the first updateNotification call always posts a notification.
                    info.lastProgress = -2;

                    downloads.add(info);
                    executor.execute(new DownloadTask(info));
                    new StringBuilder("onStartCommand filename=").append(info.filename)
                            .append(" id=").append(info.id)
                            .append(" url=").append(info.url);
                    // Returns at once, so a new request never triggers the pending-download scan
                    // below.
                    return START_STICKY;
                }
            }

            // Pending rows are only reloaded when no task is live, which keeps a running download
            // from being started a second time.
            if (downloads.isEmpty()) {
                // When called without new download, start the pending downloads from database.
                SQLiteDatabase db = DownloadDatabase.getInstance(getApplicationContext())
                        .getReadableDatabase();
                // Selects rows that are incomplete, not marked -1, not canceled and not cloud
                // downloads; the numeric column indices below must follow the order of
                // DownloadDatabase.COLUMNS.
                Cursor cursor = db.query("downloads", DownloadDatabase.COLUMNS,
                        "currentSize != size AND CURRENTSIZE != -1 AND CANCELED = 0 AND isCloud = 0",
                        null, null, null, null);
                if (cursor.getCount() != 0) {
                    for (int i = 0; i < cursor.getCount(); ++i) {
                        cursor.moveToPosition(i);
                        DownloadInfo info = new DownloadInfo();
                        info.id = cursor.getLong(0);
                        // A nonzero startByte taken from the stored progress makes the task send a
                        // Range request and append to the existing file.
                        info.startByte = cursor.getLong(6);
                        info.url = cursor.getString(3);
                        info.mimeType = cursor.getString(12);
                        info.referrer = cursor.getString(13);
                        info.cookie = cursor.getString(11);
                        info.filename = cursor.getString(1);
                        info.userAgent = cursor.getString(14);
                        // A stored filePath makes resolveDestination return early, so the task
                        // reopens the same file instead of picking a new unique name.
                        info.filePath = cursor.getString(2);
                        info.server = cursor.getString(15);
                        info.port = cursor.getInt(16);
                        downloads.add(info);
                        executor.execute(new DownloadTask(info));
                        new StringBuilder("start pending downloads filename=").append(info.filename)
                                .append(" start=").append(info.startByte)
                                .append(" id=").append(info.id);
                    }
                    cursor.close();
                } else {
                    cursor.close();
                    // No new download and no pending downloads
                    stopSelf();
                }
            }
            return START_STICKY;
        }
    }

    @Override
    public void onDestroy() {
        // Releases every cached proxy before interrupting the pool with shutdownNow, which also
        // drops queued tasks that never started.
        for (DownloadProxy proxy : proxies.values()) {
            proxy.nativeShutdown();
        }
        proxies.clear();
        executor.shutdownNow();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Start-only service; binding is not supported.
        return null;
    }

    /**
     * Performs one download on a pool thread, owning its DownloadInfo and a notification builder
     * reused for every update of that download.
     */
    public final class DownloadTask implements Runnable {
        private DownloadInfo info;
        private NotificationHelper.NotificationBuilder notificationBuilder;

        public DownloadTask(DownloadInfo info) {
            this.info = info;
            notificationBuilder = new NotificationHelper.NotificationBuilder(getApplicationContext(), (byte) 0);
        }

        @Override
        public final void run() {
            // Data URLs are saved from memory with no network access, then the task leaves the
            // list directly.
            if (processDataScheme()) {
                // data scheme does not need to be further processed.
                removeTask();
                return;
            }

            long now = System.currentTimeMillis();
            InputStream input = null;
            RandomAccessFile raf = null;
            try {
                DownloadProxy proxy = null;
                // Tasks with the same server and port share one proxy, e.g. "host:8080"; creating
                // it inside the lock prevents two tasks from creating duplicates.
                String server = info.server + ":" + info.port;
                synchronized (proxies) {
                    proxy = proxies.get(server);
                    if (proxy == null) {
                        proxy = new DownloadProxy(info.server, info.port);
                        proxies.put(server, proxy);
                    }
                }

                // A non-empty result is a URL rewritten for the proxy and is opened with
                // Proxy.NO_PROXY so the system proxy is bypassed; an empty result means a direct
                // connection.
                final String downloadedUrlStr = proxy.nativeBuildRequestToProxyWithUrl(info.url);
                final HttpURLConnection conn;

                if (!downloadedUrlStr.isEmpty()) {
                    URL urlObj = new URL(downloadedUrlStr);
                    conn = (HttpURLConnection) urlObj.openConnection(Proxy.NO_PROXY);
                } else {
                    // no proxy request, connect to the url directly
                    URL urlObj = new URL(info.url);
                    conn = (HttpURLConnection) urlObj.openConnection();
                }

                // Only resumed downloads have a nonzero startByte; this reads the ETag that was
                // stored when the download first started.
                if (info.startByte != 0) {
                    SQLiteDatabase db = DownloadDatabase.getInstance(getApplicationContext())
                            .getReadableDatabase();
                    final String _id = String.valueOf(info.id);
                    Cursor cursor = db.query("downloads",
                            new String[]{"etag"},
                            "_id = " + _id,
                            null, null, null, null);
                    cursor.moveToFirst();
                    String etag = cursor.getString(cursor.getColumnIndex("etag"));
                    cursor.close();
                    if (etag != null) {
                        // The response may only include appended data if the ETag matches.
                        conn.setRequestProperty("If-Range", etag);
                    }
                    // Asks for the bytes from startByte to the end, e.g. startByte 5000 sends
                    // "bytes=5000-".
                    conn.setRequestProperty("Range", "bytes=" + info.startByte + "-");
                }
                conn.setRequestProperty("Cookie", info.cookie);
                conn.setRequestProperty("Referer", info.referrer);
                conn.setRequestProperty("User-Agent", info.userAgent);

                // Sends the request; connection or HTTP errors thrown from here on fall into the
                // catch below, which marks the download FAILED.
                final int responseCode = conn.getResponseCode();
                long totalFileSize;
                // A non-negative id means a resumed database row. The Content-Type header without
                // its parameters must equal the stored mimeType, ignoring case, or the download
                // fails. The total size comes from the database because a 206 response's
                // Content-Length covers only the remaining range.
                if (info.id != -1) {
                    // if this download is restarting, make sure the content type the same
                    if (conn.getContentType() != null && conn.getContentType().length() != 0
                            && !conn.getContentType().split(";", 2)[0].trim().equalsIgnoreCase(info.mimeType)) {
                        throw new RuntimeException("getContentType=" + conn.getContentType() +
                                " mimetype=" + info.mimeType + " mismatch!");
                    }
                    totalFileSize = DownloadDatabase.getInstance(getApplicationContext())
                            .getSize(info.id);
                } else {
                    // Set mimetype by content-type header.
                    if (info.mimeType.length() == 0) {
                        // The header's parameters are dropped, e.g. "text/html; charset=UTF-8"
                        // gives "text/html".
                        String contentType = conn.getContentType();
                        if (contentType != null) {
                            int index = contentType.indexOf(';');
                            if (index == -1) {
                                info.mimeType = contentType;
                            } else {
                                info.mimeType = contentType.substring(0, index);
                            }
                        }
                    }

                    // Set mimetype by filename if the mimetype is still empty.
                    if (info.mimeType.length() == 0) {
                        // Takes the text after the last dot, e.g. "report.pdf" gives "pdf"; a name
                        // with no dot yields the whole name as the extension.
                        String extension = info.filename.substring(
                                info.filename.lastIndexOf(".") + 1);
                        info.mimeType =
                                MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
                    }

                    if (info.filename.length() == 0) {
                        // Derives a name from the URL and the mime type only when the request
                        // carried none.
                        info.filename = URLUtil.guessFileName(info.url, null, info.mimeType);
                    }
                    // Must run before insertDownload so that the row is stored with the final
                    // folder, unique filename and filePath.
                    resolveDestination();

                    final String contentLengthStr = conn.getHeaderField("Content-Length");
                    // -1 stands for an unknown size when the server sends no Content-Length; the
                    // progress math below then stays at 0.
                    totalFileSize = -1;
                    if (contentLengthStr != null) {
                        totalFileSize = Long.parseLong(contentLengthStr);
                    }

                    final String etag = conn.getHeaderField("ETag");
                    if (!info.incognito) {
                        // The stored ETag is what a later resume sends back as If-Range.
                        info.id = DownloadDatabase.getInstance(getApplicationContext())
                                .insertDownload(info, totalFileSize, now, etag);
                    } else {
                        // Incognito downloads get a timestamp id and no database row.
                        info.id = System.currentTimeMillis();
                    }
                }

                File destFile = new File(info.filePath);
                // Mode "rw" creates the file when it does not exist, so a new download has an
                // empty file to write into.
                raf = new RandomAccessFile(destFile, "rw");

                // A 200 downloads the whole file, a 206 (Partial Content) the rest of an
                // interrupted download
                if (destFile.exists()) {
                    if (responseCode == 200) {
                        // The server sent the whole body, e.g. it ignored Range or the If-Range
                        // ETag no longer matched, so writing restarts at offset 0 and counting
                        // starts from zero.
                        info.startByte = 0; // Full downoad
                    } else if (responseCode == 206) {
                        // A 206 holds only the requested remainder, so writing continues at the
                        // resume offset, e.g. byte 5000.
                        raf.seek(info.startByte); // Partial download
                    } else {
                        raf.close();
                        LemonUtilities.closeQuietly(conn.getErrorStream());
                        conn.disconnect();
                        throw new RuntimeException("responseCode=" + responseCode);
                    }
                } else {
                    throw new RuntimeException("download file does not exits!");
                }

                long lastUpdateFileSizeTime = 0;

                // Counting starts at the resume offset so that progress reflects the whole file,
                // e.g. resuming at 5000 of 10000 shows 50 percent.
                long downloaded = info.startByte;
                int lastProgress = 0;
                if (totalFileSize > 0) {
                    lastProgress = (int) ((double) downloaded / totalFileSize * 100);
                }
                // The START notification and event go out only after the response code has been
                // accepted.
                updateNotification(now, lastProgress);
                DownloadEvent.Builder downloadEventBuilder =
                        new DownloadEvent.Builder(DownloadStatus.START, info.id);
                EventBus.post(downloadEventBuilder.build());

                input = conn.getInputStream();
                // Reads in 10 KB chunks; the cancel check and throttling below run once per chunk.
                byte[] buf = new byte[10240];
                int size;
                double progress; // [0,100]
                while ((size = input.read(buf)) != -1) {
                    raf.write(buf, 0, size);
                    // Only ids below 86400000 get the cancel check; timestamp ids from
                    // System.currentTimeMillis are always far larger, so incognito downloads
                    // cannot be canceled through the database.
                    downloaded += size;

                    // incognito downloads use a timestamp as id and have no database entry
                    if (info.id < 86400000L) {
                        // Check download status in every loop to see if the user has cancelled.
                        SQLiteDatabase db = DownloadDatabase.getInstance(getApplicationContext())
                                .getReadableDatabase();
                        final String _id = String.valueOf(info.id);
                        Cursor cursor = db.query("downloads",
                                new String[] {"canceled"},
                                "_id = " + _id,
                                null, null, null, null);
                        // A missing row is treated as canceled, so deleting a download's row stops
                        // its transfer.
                        boolean canceled = true;
                        if (cursor.moveToFirst()) {
                            canceled = cursor.getInt(cursor.getColumnIndex("canceled")) != 0;
                        }
                        cursor.close();

                        // This path returns before removeTask is reached, so it removes the task
                        // from the list and may stop the service itself; the finally block still
                        // closes the input.
                        if (canceled) {
                            raf.close();
                            // remove db entry
                            DownloadDatabase.getInstance(getApplicationContext())
                                    .deleteDownload((int) info.id);
                            //  and delete file
                            File file = new File(info.filePath);
                            file.delete();
                            NotificationManager nm = (NotificationManager)
                                    getSystemService(Context.NOTIFICATION_SERVICE);
                            nm.cancel((int) info.id);
                            synchronized (downloads) {
                                downloads.remove(info);
                                if (downloads.isEmpty()) {
                                    stopSelf();
                                }
                            }
                            return;
                        }
                    }

                    // update database every second only
                    if ((System.currentTimeMillis() - lastUpdateFileSizeTime) >= 1000) {
                        // Starting from 0 makes the first chunk always take this branch; after
                        // that the row and the notification change at most about once per second.
                        lastUpdateFileSizeTime = System.currentTimeMillis();

                        DownloadDatabase.getInstance(getApplicationContext())
                                .updateCurrentSize(getApplicationContext(), info.id, downloaded);

                        progress = 0;
                        if (totalFileSize > 0) {
                            // e.g. 2500 of 10000 bytes gives 25.0, shown as 25 percent; an unknown
                            // size (-1) leaves it at 0.
                            progress = (double) downloaded / totalFileSize * 100;
                        }

                        updateNotification(now, (int) progress);
                        DownloadEvent.Builder eventBuilder = new DownloadEvent.Builder(
                                DownloadStatus.IN_PROGRESS, info.id);
                        eventBuilder.progress = (int) progress;
                        eventBuilder.downloadedBytes = downloaded;
                        eventBuilder.totalBytes = totalFileSize;
                        EventBus.post(eventBuilder.build());
                    }
                    // Called after every chunk, whether or not the once-per-second update ran.
                    LemonUtilities.throttleDownload();
                }

                // The throttled loop may have skipped the last chunks, so the final byte count is
                // always written here.
                DownloadDatabase.getInstance(getApplicationContext())
                        .updateCurrentSize(getApplicationContext(), info.id, downloaded);
                new StringBuilder("download finished done=").append(downloaded)
                        .append(" size=").append(totalFileSize)
                        .append(" file length=").append(destFile.length());

                // Replaces the stored size with the real count when they differ, e.g. an unknown
                // size of -1 becomes the number of bytes received.
                if (downloaded != totalFileSize) {
                    DownloadDatabase.getInstance(getApplicationContext())
                            .updateSize(info.id, downloaded);
                }

                // Passing 100 turns the notification into a dismissible completed one that opens
                // the file when tapped.
                updateNotification(System.currentTimeMillis(), 100);
                DownloadEvent.Builder eventBuilder = new DownloadEvent.Builder(
                        DownloadStatus.COMPLETE, info.id);
                EventBus.post(eventBuilder.build());
                raf.close();
            } catch (Exception e) {
                // Any exception, including thrown response-code and mime-type mismatches, lands
                // here; -1 switches the notification to the unsuccessful text.
                DownloadDatabase.getInstance(getApplicationContext())
                        .updateStatus(getApplicationContext(), info.id, DownloadStatus.FAILED);
                updateNotification(System.currentTimeMillis(), -1);
                DownloadEvent.Builder eventBuilder = new DownloadEvent.Builder(
                        DownloadStatus.FAILED, info.id);
                eventBuilder.errorMessage = e.getMessage();
                EventBus.post(eventBuilder.build());
                e.printStackTrace();
            } finally {
                LemonUtilities.closeQuietly(input);
                if (raf != null) {
                    try {
                        raf.close();
                    } catch (Exception ignored) {
                    }
                }
            }
            // Runs after success or failure, but not after the cancel path, which has already
            // returned.
            removeTask();
        }

        // Returns false if the url is not a data scheme url; otherwise handles it and returns true.
        private boolean processDataScheme() {
            // Returning false hands the URL to the HTTP path in run.
            Uri uri = Uri.parse(info.url);
            new StringBuilder("processDataScheme scheme=").append(uri.getScheme());
            if (!uri.getScheme().equals("data")) {
                return false;
            }

            // Parse data according to RFC 2397
            // data:[<mediatype>][;base64],<data>
            String fullData = uri.getEncodedSchemeSpecificPart();
            // The limit of 2 splits only at the first comma, so commas inside the payload stay in
            // the data part, e.g. "data:,a,b" yields metadata "" and data "a,b".
            String[] parts = fullData.split(",", 2);
            if (parts.length != 2) {
                new StringBuilder("data scheme format error: length=").append(parts.length);
                // Returns true even on a malformed URL so that run does not try to fetch it over
                // HTTP; nothing is saved and no event is posted.
                return true;
            }
            String metaData = parts[0];
            String data = parts[1];

            String[] metas = metaData.split(";", 2);
            byte[] binary = null;
            // Base64 applies only when the metadata ends with ";base64", ignoring case. Otherwise
            // the percent-decoded text bytes are saved.
            if (metas.length == 2 && metaData.toLowerCase().endsWith(";base64")) {
                try {
                    binary = Base64.decode(data, Base64.DEFAULT);
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                    return true;
                }
            } else {
                // e.g. "data:,Hello%20World" saves the 11 bytes of "Hello World", encoded with the
                // platform's default charset.
                binary = Uri.decode(data).getBytes();
            }
            long totalData = binary.length;

            // Download (save) the data to file
            final Context context = getApplicationContext();
            long now = System.currentTimeMillis();
            // Data URLs often carry no filename, so a fixed base name is used before
            // resolveDestination makes it unique.
            if (info.filename.isEmpty()) {
                info.filename = "unknown";
            }
            resolveDestination();
            // Unlike the HTTP path, the row is inserted with the final size and no ETag, because
            // the whole payload is already in memory.
            if (!info.incognito) {
                info.id = DownloadDatabase.getInstance(context).insertDownload(info, totalData, now, null);
            } else {
                info.id = System.currentTimeMillis();
            }

            FileOutputStream output = null;
            try {
                File destFile = new File(info.filePath);
                // Overwrites the destination in one write, since the decoded bytes are already
                // complete.
                output = new FileOutputStream(destFile);
                output.write(binary);
            } catch (Exception e) {
                e.printStackTrace();
                DownloadDatabase.getInstance(context)
                        .updateStatus(context, info.id, DownloadStatus.FAILED);
                updateNotification(System.currentTimeMillis(), -1);
                DownloadEvent.Builder failedBuilder = new DownloadEvent.Builder(
                        DownloadStatus.FAILED, info.id);
                failedBuilder.errorMessage = e.getMessage();
                EventBus.post(failedBuilder.build());
                return true;
            } finally {
                LemonUtilities.closeQuietly(output);
            }

            // Marks the row complete by setting its current size to the full payload length.
            DownloadDatabase.getInstance(context).updateCurrentSize(getApplicationContext(), info.id, totalData);
            updateNotification(now, 100);
            DownloadEvent.Builder eventBuilder = new DownloadEvent.Builder(
                    DownloadStatus.COMPLETE, info.id);
            EventBus.post(eventBuilder.build());

            // Posted to the main-thread handler because a Toast needs a looper, and this code runs
            // on a pool thread.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    final Context context = getApplicationContext();
                    final Toast toast =
                            Toast.makeText(context,
                                    context.getString(R.string.download_complete),
                                    Toast.LENGTH_SHORT);
                    toast.show();
                }
            });

            return true;
        }

        private void resolveDestination() {
            // A non-null filePath means this download was resumed from the database.
            if (info.filePath != null) {
                // file destination already resolved previously.
                return;
            }

            String folder = null;
            // For the SD_CARD location the external card path is tried first, then the path from
            // settings; either may be null.
            if (info.location == DownloadRequest.DownloadLocation.SD_CARD) {
                folder = LemonUtilities.getExternalSdCardPath();
                if (folder == null) {
                    folder = BrowserSettings.storage.getSdCardPath();
                }
            }

            // Falls back to the public Downloads directory for the default location or when no SD
            // card path is found.
            if (folder == null) {
                folder = Environment.getExternalStoragePublicDirectory(
                        Environment.DIRECTORY_DOWNLOADS).getAbsolutePath();
            }
            // The name is reduced to its last path component before uniqueness is checked within
            // the chosen folder.
            info.filename = LemonUtilities.getUniqueFileName(folder, baseFileName(info.filename));
            // filePath is built from the final unique name, so the file written, the notification
            // title and the stored row all agree.
            info.filePath = folder + "/" + info.filename;
        }

        private String baseFileName(String filename) {
            // Keeps only the last path component, e.g. "a/b.txt" gives "b.txt"; a name that is
            // empty, "." or ".." becomes "unknown".
            String name = new File(filename).getName();
            if (name.isEmpty() || name.equals(".") || name.equals("..")) {
                return "unknown";
            }
            return name;
        }

        private void removeTask() {
            // Shares the lock with onStartCommand so a new request cannot be added between the
            // empty check and stopSelf.
            synchronized (downloads) {
                downloads.remove(info);
                if (downloads.isEmpty()) {
                    stopSelf();
                }
            }
        }

        /**
         * Progress encodes the state: 0 to 99 means running, 100 means complete and a negative
         * value means failed.
         */
        private void updateNotification(long when, final int progress) {
            // Skips repeated values so the loop's once-a-second calls only repost when the
            // percentage changes.
            if (info.lastProgress == progress) {
                return;
            }
            info.lastProgress = progress;
            String host = Uri.parse(info.url).getHost();

            notificationBuilder.setSmallIcon(R.drawable.ic_notification_download);
            notificationBuilder.setWhen(when);

            Intent intent = new Intent(
                    getApplicationContext(),
                    LemonActivity.class);

            // By default a tap opens the app's activity with this extra; only a completed download
            // replaces it with a view intent for the file.
            intent.putExtra(getPackageName() + ".downloadActivity", true);
            if (progress == 100 || progress < 0) {
                notificationBuilder.setProgress(0, 0); // remove progress bar
                notificationBuilder.setFlag(Notification.FLAG_ONGOING_EVENT, false);
                notificationBuilder.makeDismissible(); // set dismiss-able
                if (progress == 100) {
                    // Only the last path segment is URL-encoded, with '+' turned back into a
                    // space, e.g. "my file.pdf" stays "my file.pdf" while other unsafe characters
                    // become percent escapes.
                    String url = "file://" + info.filePath;
                    try {
                        url = url.substring(0, url.lastIndexOf('/') + 1) + URLEncoder.encode(info
                                .filename, "UTF-8").replace("+", " ");
                    } catch (UnsupportedEncodingException e) {

                    }

                    // The authority must match a FileProvider declared for this package, or
                    // getUriForFile throws.
                    Uri uri = FileProvider.getUriForFile(
                            getApplicationContext(),
                            getApplicationContext().getPackageName() + ".fileprovider",
                            new File(info.filePath));

                    // The type is guessed from the file name in the URL, not from the stored
                    // mimeType.
                    final String mimeType = URLConnection.guessContentTypeFromName(url);

                    notificationBuilder
                            .setContentTitle(info.filename)
                            .setContentText(getString(R.string.download_complete));

                    // Create a new intent for when the user taps on the notification.
                    intent = new Intent(Intent.ACTION_VIEW);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    if (!LemonUtilities.isSdkAtLeast(Build.VERSION_CODES.N)) {
                        intent.setDataAndType(Uri.parse(url), mimeType);
                    } else {
                        intent.setDataAndType(uri, mimeType);
                    }
                    // The read grant lets the viewing app open the content URI without storage
                    // permission of its own.
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

                } else {
                    notificationBuilder
                            .setContentTitle(info.filename)
                            .setContentText(getString(R.string.download_unsuccessful));
                }
            } else {
                // A running download's notification is ongoing and cannot be swiped away until it
                // completes or fails.
                notificationBuilder.setFlag(Notification.FLAG_ONGOING_EVENT, true);
                notificationBuilder.setContentTitle(info.filename);
                notificationBuilder.setContentText(host);
                notificationBuilder.setProgress(100, progress);
            }

            // Each download uses its id as request code, so FLAG_CANCEL_CURRENT replaces only that
            // download's earlier PendingIntent whose Intent matches.
            PendingIntent pIntent = PendingIntent.getActivity(
                    getApplicationContext(),
                    (int) info.id,
                    intent,
                    PendingIntent.FLAG_CANCEL_CURRENT);
            notificationBuilder.contentIntent = pIntent;
            // A finished or failed download's notification is shown after a 200 ms delay.
            if (progress == 100 || progress < 0) {
                // The id and the built notification are captured now, so later changes to the
                // shared builder cannot alter what the delayed runnable posts.
                final int notifyId = (int) info.id;
                final Notification notification = notificationBuilder.build();
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Posting under the same id replaces that download's progress
                        // notification.
                        notificationManager.notify(notifyId, notification);

                        if (progress == 100) {
                            final Context context = getApplicationContext();
                            final Toast toast = Toast.makeText(context,
                                    context.getString(R.string.download_complete),
                                    Toast.LENGTH_SHORT);
                            toast.show();
                        }
                    }
                }, 200);
            } else {
                // Progress updates are posted at once, without the delay used for final states.
                notificationManager.notify((int) info.id, notificationBuilder.build());
            }

        }
    }

}
