package unnamed;

import android.content.Context;

import com.fenvoro.lemonade.puffindownloadmanager.PuffinDownloadRequest;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

/**
 * The transfer of one resumable request: an HTTP GET of request.uri into the file of
 * request.destinationUri. A task that has bytes already asks only for the rest (Range, with the
 * server's validator in If-Range); a server that sends the whole file again starts it over. The
 * listener hears the start (with the validator to keep), the progress at most once a second, and
 * the end. Setting task.paused stops the transfer at its next read without a further call.
 */
public class DownloadRunnable implements Runnable {
    /** Told, on the transfer's thread, how a download goes. */
    public interface DownloadListener {
        void onStart(DownloadTask task, long downloadedBytes, long totalBytes, String message);

        void onProgress(DownloadTask task, long downloadedBytes, long totalBytes);

        void onComplete(DownloadTask task, long downloadedBytes, long totalBytes);

        void onFailed(DownloadTask task, long downloadedBytes, long totalBytes);
    }

    private static final long PROGRESS_INTERVAL_MS = 1000;

    private final DownloadTask task;
    private final DownloadListener listener;

    /** The context is the service's; the transfer itself needs nothing from it. */
    public DownloadRunnable(Context context, DownloadTask task, DownloadListener listener) {
        this.task = task;
        this.listener = listener;
    }

    @Override
    public void run() {
        if (task.paused) {
            return;
        }
        PuffinDownloadRequest request = task.request;
        long downloaded = task.downloadedBytes;
        long totalBytes = -1;
        HttpURLConnection conn = null;
        InputStream input = null;
        RandomAccessFile output = null;
        try {
            File file = new File(request.destinationUri.getPath());
            if (file.getParentFile() != null) {
                file.getParentFile().mkdirs();
            }
            if (downloaded > 0 && file.length() != downloaded) {
                // The file no longer holds what was received; fetch it all again.
                downloaded = 0;
            }
            conn = (HttpURLConnection) new URL(request.uri.toString()).openConnection();
            for (Map.Entry<String, String> header : request.headers.entrySet()) {
                conn.setRequestProperty(header.getKey(), header.getValue());
            }
            if (downloaded > 0) {
                conn.setRequestProperty("Range", "bytes=" + downloaded + "-");
                if (task.resumeState != null) {
                    conn.setRequestProperty("If-Range", task.resumeState);
                }
            }
            int responseCode = conn.getResponseCode();
            if (responseCode == HttpURLConnection.HTTP_OK) {
                downloaded = 0;
            } else if (responseCode != HttpURLConnection.HTTP_PARTIAL) {
                throw new IOException("HTTP " + responseCode);
            }
            long contentLength = conn.getContentLength();
            totalBytes = contentLength < 0 ? -1 : downloaded + contentLength;
            String validator = conn.getHeaderField("ETag");
            if (validator == null) {
                validator = conn.getHeaderField("Last-Modified");
            }
            task.resumeState = validator;

            output = new RandomAccessFile(file, "rw");
            output.setLength(downloaded);
            output.seek(downloaded);
            task.downloadedBytes = downloaded;
            listener.onStart(task, downloaded, totalBytes, validator);

            input = conn.getInputStream();
            byte[] buffer = new byte[16384];
            long lastProgress = System.currentTimeMillis();
            int size;
            while ((size = input.read(buffer)) != -1) {
                if (task.paused) {
                    return;
                }
                output.write(buffer, 0, size);
                downloaded += size;
                task.downloadedBytes = downloaded;
                if (System.currentTimeMillis() - lastProgress >= PROGRESS_INTERVAL_MS) {
                    lastProgress = System.currentTimeMillis();
                    listener.onProgress(task, downloaded, totalBytes);
                }
            }
            if (totalBytes >= 0 && downloaded != totalBytes) {
                throw new IOException("connection closed after " + downloaded + " of " + totalBytes + " bytes");
            }
            output.close();
            output = null;
            listener.onComplete(task, downloaded, downloaded);
        } catch (IOException | RuntimeException e) {
            task.errorMessage = e.getMessage();
            listener.onFailed(task, downloaded, totalBytes);
        } finally {
            if (input != null) {
                try {
                    input.close();
                } catch (IOException e) {
                }
            }
            if (output != null) {
                try {
                    output.close();
                } catch (IOException e) {
                }
            }
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
