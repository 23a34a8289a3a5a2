package unnamed;

import android.app.NotificationManager;
import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.webkit.MimeTypeMap;
import android.webkit.URLUtil;

import com.fenvoro.app.DownloadService;
import com.fenvoro.lemon_java.DownloadProxy;
import com.fenvoro.lemonade.puffindownloadmanager.PuffinDownloadRequest;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.URL;
import java.util.HashMap;

/**
 * One download. It has two uses:
 * <ul>
 * <li>made with (DownloadService, DownloadInfo) it is the work the browser's DownloadService
 * runs on its pool: it fetches the file over HTTP (through the engine's download proxy when the
 * proxy gives an address), resumes a row that has bytes already, keeps the row in
 * DownloadDatabase up to date and shows the download's notification;</li>
 * <li>made with (id, PuffinDownloadRequest) it is the state of a resumable request of
 * PuffinDownloadService, which a DownloadRunnable transfers.</li>
 * </ul>
 */
public class DownloadTask implements Runnable {
    /** How often the row and the notification follow the bytes received. */
    private static final long UPDATE_INTERVAL_MS = 1000;

    // State of a resumable request (PuffinDownloadService).
    public final long id;
    public final PuffinDownloadRequest request;
    /** Set to stop the transfer; the runnable ends at its next read. */
    public volatile boolean paused;
    /** The server's validator (ETag or Last-Modified) of the partly written file. */
    public String resumeState;
    public String errorMessage;
    public long downloadedBytes;
    public long startTime;

    // A download of the browser's DownloadService.
    private final DownloadService service;
    private final DownloadInfo info;

    public DownloadTask(long id, PuffinDownloadRequest request) {
        this.id = id;
        this.request = request;
        this.startTime = System.currentTimeMillis();
        this.service = null;
        this.info = null;
    }

    public DownloadTask(DownloadService service, DownloadInfo info) {
        this.id = info.id;
        this.request = null;
        this.startTime = System.currentTimeMillis();
        this.service = service;
        this.info = info;
    }

    /** Fetches the DownloadService's download; a resumable request is run by DownloadRunnable. */
    @Override
    public void run() {
        Context context = service.getApplicationContext();
        DownloadDatabase database = DownloadDatabase.getInstance(context);
        long now = System.currentTimeMillis();
        InputStream input = null;
        RandomAccessFile output = null;
        try {
            HttpURLConnection conn = openConnection();
            if (info.currentBytes > 0 && info.id != -1) {
                String etag = database.getEtag(info.id);
                if (etag != null) {
                    conn.setRequestProperty("If-Range", etag);
                }
                conn.setRequestProperty("Range", "bytes=" + info.currentBytes + "-");
            }
            if (info.cookie != null) {
                conn.setRequestProperty("Cookie", info.cookie);
            }
            if (info.referrer != null) {
                conn.setRequestProperty("Referer", info.referrer);
            }
            if (info.userAgent != null) {
                conn.setRequestProperty("User-Agent", info.userAgent);
            }

            int responseCode = conn.getResponseCode();
            if (responseCode != HttpURLConnection.HTTP_OK && responseCode != HttpURLConnection.HTTP_PARTIAL) {
                closeQuietly(conn.getErrorStream());
                conn.disconnect();
                throw new IOException("responseCode=" + responseCode);
            }
            if (responseCode == HttpURLConnection.HTTP_OK) {
                // The whole file comes again.
                info.currentBytes = 0;
            }
            String contentType = conn.getContentType();
            if (info.mimeType == null || info.mimeType.length() == 0) {
                info.mimeType = contentType != null ? contentType.split(";")[0].trim()
                        : MimeTypeMap.getSingleton().getMimeTypeFromExtension(
                                MimeTypeMap.getFileExtensionFromUrl(info.url));
            }
            if (info.fileName == null || info.fileName.length() == 0) {
                info.fileName = URLUtil.guessFileName(info.url,
                        conn.getHeaderField("Content-Disposition"), info.mimeType);
            }
            if (info.localPath == null || info.localPath.length() == 0) {
                chooseFile();
            }
            long contentLength = conn.getContentLength();
            long totalBytes = contentLength < 0 ? -1 : contentLength + info.currentBytes;
            String etag = conn.getHeaderField("ETag");

            if (!info.incognitoMode) {
                if (info.id == -1) {
                    info.id = database.insert(info, totalBytes, now);
                } else {
                    database.setFile(info.id, info.fileName, info.localPath);
                    database.updateSize(info.id, totalBytes);
                }
                database.setTransferInfo(info.id, info.userAgent, info.mimeType, etag);
            } else if (info.id == -1) {
                info.id = now;
            }

            File file = new File(info.localPath);
            output = new RandomAccessFile(file, "rw");
            output.setLength(info.currentBytes);
            output.seek(info.currentBytes);

            long downloaded = info.currentBytes;
            long lastUpdate = 0;
            notifyProgress(now, totalBytes > 0 ? (int) (downloaded * 100 / totalBytes) : 0);
            input = conn.getInputStream();
            byte[] buffer = new byte[10240];
            int size;
            while ((size = input.read(buffer)) != -1) {
                output.write(buffer, 0, size);
                downloaded += size;
                info.currentBytes = downloaded;
                if (System.currentTimeMillis() - lastUpdate >= UPDATE_INTERVAL_MS) {
                    lastUpdate = System.currentTimeMillis();
                    if (!info.incognitoMode) {
                        if (database.isCanceled(info.id)) {
                            // Taken off the list: the download stops and its file goes.
                            output.close();
                            output = null;
                            file.delete();
                            notificationManager().cancel((int) info.id);
                            return;
                        }
                        database.updateCurrentSize(info.id, downloaded);
                    }
                    notifyProgress(now, totalBytes > 0 ? (int) (downloaded * 100 / totalBytes) : 0);
                }
            }
            if (!info.incognitoMode) {
                database.updateCurrentSize(info.id, downloaded);
            }
            if (totalBytes >= 0 && downloaded < totalBytes) {
                // The connection ended early; the row keeps what came, for a later resume.
                throw new IOException("connection closed after " + downloaded + " of " + totalBytes + " bytes");
            }
            if (!info.incognitoMode) {
                if (downloaded != totalBytes) {
                    database.updateSize(info.id, downloaded);
                }
                database.setStatus(info.id, DownloadStatus.COMPLETE);
            }
            notifyProgress(now, 100);
        } catch (Exception e) {
            e.printStackTrace();
            if (info.id != -1 && !info.incognitoMode) {
                database.setStatus(info.id, DownloadStatus.FAILED);
            }
            notifyProgress(now, -1);
        } finally {
            closeQuietly(input);
            if (output != null) {
                try {
                    output.close();
                } catch (IOException e) {
                }
            }
            synchronized (service.pendingDownloads) {
                service.pendingDownloads.remove(info);
                if (service.pendingDownloads.isEmpty()) {
                    service.stopSelf();
                }
            }
        }
    }

    /**
     * The engine's download proxy for the download's server gives the address to fetch; an empty
     * answer means the file is fetched straight from its URL.
     */
    private HttpURLConnection openConnection() throws IOException {
        String proxyUrl = null;
        if (info.server != null && info.server.length() > 0) {
            HashMap proxies = DownloadService.accessProxies(service);
            String key = info.server + ":" + info.port;
            DownloadProxy proxy;
            synchronized (proxies) {
                proxy = (DownloadProxy) proxies.get(key);
                if (proxy == null) {
                    proxy = new DownloadProxy(info.server, info.port);
                    proxies.put(key, proxy);
                }
            }
            proxyUrl = proxy.buildProxyRequest(info.url);
        }
        if (proxyUrl != null && proxyUrl.length() > 0) {
            return (HttpURLConnection) new URL(proxyUrl).openConnection(Proxy.NO_PROXY);
        }
        return (HttpURLConnection) new URL(info.url).openConnection();
    }

    /** A file of the download's name in the public Downloads folder that no other file has. */
    private void chooseFile() {
        File folder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        folder.mkdirs();
        String name = new File(info.fileName).getName();
        if (name.length() == 0 || name.equals(".") || name.equals("..")) {
            name = "unknown";
        }
        int dot = name.lastIndexOf('.');
        String base = dot > 0 ? name.substring(0, dot) : name;
        String extension = dot > 0 ? name.substring(dot) : "";
        File file = new File(folder, name);
        for (int i = 1; file.exists(); i++) {
            file = new File(folder, base + "-" + i + extension);
        }
        info.fileName = file.getName();
        info.localPath = file.getAbsolutePath();
    }

    /**
     * progress 100 is done, a negative one failed, anything else is the bar of a running
     * download. A progress already shown is not shown again.
     */
    private void notifyProgress(long when, int progress) {
        if (info.progress == progress) {
            return;
        }
        info.progress = progress;
        Context context = service.getApplicationContext();
        String name = info.localPath != null ? info.localPath : info.fileName != null ? info.fileName : info.url;
        File file = new File(name);
        if (progress == 100) {
            NotificationHelper.showCompleteNotification(context, (int) info.id, file, when);
        } else if (progress < 0) {
            NotificationHelper.showFailedNotification(context, (int) info.id, file, when);
        } else {
            NotificationHelper.showProgressNotification(context, (int) info.id,
                    Uri.parse(info.url), progress, file, when);
        }
    }

    private NotificationManager notificationManager() {
        return DownloadService.accessNotificationManager(service);
    }

    private static void closeQuietly(InputStream input) {
        if (input != null) {
            try {
                input.close();
            } catch (IOException e) {
            }
        }
    }
}
