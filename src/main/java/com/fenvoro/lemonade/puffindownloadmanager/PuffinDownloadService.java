/*
 * Runs downloads as an Android service driven by intent actions: enqueue, pause, resume, delete,
 * resume interrupted, and cancel by tag. Each download is a DownloadTask kept in activeDownloads
 * and run by a DownloadRunnable on a four-thread pool. The service passes itself to each runnable
 * as its listener, and the onStart, onProgress, onComplete and onFailed callbacks write sizes to
 * the DownloadDatabase, broadcast SERVICE_UPDATE intents and post notification work to the UI
 * thread. Foreground state lives in foregroundId and progressNotifications, and the service stops
 * itself once activeDownloads is empty.
 */
package com.fenvoro.lemonade.puffindownloadmanager;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Build;
import android.os.IBinder;

import com.fenvoro.lemon_java.BrowserClient;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.chromium.base.ThreadUtils;

import unnamed.DownloadDatabase;
import unnamed.DownloadRunnable;
import unnamed.DownloadStatus;
import unnamed.DownloadTask;
import unnamed.NotificationHelper;

public class PuffinDownloadService extends Service implements DownloadRunnable.DownloadListener {

    /**
     * Action of every broadcast sent here; receivers tell events apart by the eventName extra:
     * willResumeInterrupted, willRemove or didUpdate.
     */
    private static final String SERVICE_UPDATE = "PuffinDownloadServiceUpdate";
    private static final String LOGTAG = PuffinDownloadService.class.getCanonicalName();

    private static final String ENQUEUE_DOWNLOAD_REQUEST = "enqueueDownloadRequest";
    private static final String PAUSE_DOWNLOAD_REQUEST = "pauseDownloadRequest";
    private static final String RESUME_DOWNLOAD_REQUEST = "resumeDownloadRequest";
    private static final String DELETE_DOWNLOAD_REQUEST = "deleteDownloadRequest";
    private static final String RESUME_INTERRUPTED_DOWNLOAD = "resumeInterruptedDownload";
    private static final String CANCEL_RESUMABLE_DOWNLOAD_REQUEST = "cancelResumableDownloadRequest";

    private DownloadDatabase database;
    /**
     * Id of the notification currently holding the service in the foreground, or null; it keeps
     * startForeground from being called a second time.
     */
    private Integer foregroundId;
    /**
     * At most four downloads run at once; further runnables wait in the pool's queue.
     */
    private final ExecutorService executor = Executors.newFixedThreadPool(4);
    /**
     * Live tasks, including paused ones; each access follows a UI-thread assertion, and an empty
     * list is what lets the service stop.
     */
    private final ArrayList<DownloadTask> activeDownloads = new ArrayList<>();
    /**
     * Weak references allow the notification objects to be collected; cleared entries are pruned
     * in updateForegroundNotification.
     */
    private final HashMap<Integer, WeakReference<Notification>> progressNotifications = new HashMap<>();

    static {
        System.loadLibrary("puffin");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // onCreate runs before any onStartCommand, so the database is ready for the delete, resume
        // and tag-cancel paths.
        database = new DownloadDatabase(getApplicationContext());
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent skips all work, including the idle check; START_STICKY asks the system to
        // recreate the service if it is killed.
        if (intent != null) {
            String action = intent.getAction();
            if (action.equals(ENQUEUE_DOWNLOAD_REQUEST)) {
                if (intent.hasExtra("id") && intent.hasExtra("request")) {
                    ThreadUtils.assertOnUiThread();
                    DownloadTask task = new DownloadTask(intent.getLongExtra("id", -1),
                            intent.getParcelableExtra("request"));
                    DownloadRunnable runnable = new DownloadRunnable(getApplicationContext(), task, this);
                    // Listed before it is queued, so the stopSelfIfIdle call at the end of this
                    // method sees a non-empty list and keeps the service running.
                    activeDownloads.add(task);
                    executor.execute(runnable);
                }
            } else if (action.equals(PAUSE_DOWNLOAD_REQUEST)) {
                if (intent.hasExtra("id")) {
                    ThreadUtils.assertOnUiThread();
                    DownloadTask task = findDownload(intent.getLongExtra("id", -1));
                    if (task != null) {
                        updateForegroundNotification();
                        // Pause leaves the task in activeDownloads so a later resume can find it
                        // by id.
                        task.paused = true;
                        ThreadUtils.postOnUiThread(() -> cancelPausedNotification(task));
                    }
                }
            } else if (action.equals(RESUME_DOWNLOAD_REQUEST)) {
                if (intent.hasExtra("id")) {
                    ThreadUtils.assertOnUiThread();
                    DownloadTask task = findDownload(intent.getLongExtra("id", -1));
                    if (task != null) {
                        // Resume reuses the same task object with a fresh runnable and does not
                        // add it to the list again; an id that is not active is ignored.
                        task.paused = false;
                        DownloadRunnable runnable = new DownloadRunnable(getApplicationContext(), task, this);
                        executor.execute(runnable);
                    }
                }
            } else if (action.equals(DELETE_DOWNLOAD_REQUEST)) {
                if (intent.hasExtra("id")) {
                    ThreadUtils.assertOnUiThread();
                    long id = intent.getLongExtra("id", -1);
                    DownloadTask task = findDownload(id);
                    if (task != null) {
                        // Delete sets paused and also drops the list entry and the database row,
                        // then reassigns the foreground notification from what remains.
                        task.paused = true;
                        activeDownloads.remove(task);
                        database.remove(id);
                        updateForegroundNotification();
                        ThreadUtils.postOnUiThread(() -> cancelDeletedNotification(task));
                    }
                }
            } else if (action.equals(RESUME_INTERRUPTED_DOWNLOAD)) {
                resumeInterruptedDownloads();
            } else if (action.equals(CANCEL_RESUMABLE_DOWNLOAD_REQUEST)) {
                if (intent.hasExtra("tag")) {
                    ThreadUtils.assertOnUiThread();
                    String tag = intent.getStringExtra("tag");
                    // A null or empty tag is ignored, so cancelByTag is only called with a real
                    // tag.
                    if (tag != null && !tag.isEmpty()) {
                        database.cancelByTag(tag);
                    }
                }
            }
            // Runs after every handled action: after a pause the task is still listed and the
            // service stays, while deleting the last task stops it.
            stopSelfIfIdle();
        }
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        executor.shutdown();
        database.close();
        super.onDestroy();
    }

    /**
     * Selects stored rows whose time column is earlier than the current time. Rows with no
     * restored request are deleted and rows already active are skipped. Each remaining row is
     * announced with a willResumeInterrupted broadcast, rebuilt by recreateDownloadTask and queued
     * like a new download.
     */
    private void resumeInterruptedDownloads() {
        ThreadUtils.assertOnUiThread();
        SQLiteDatabase sqLiteDatabase = database.getReadableDatabase();
        ArrayList<DownloadTask> tasks = DownloadDatabase.query(sqLiteDatabase, "time < ?", new String[]{String.valueOf(System.currentTimeMillis())});
        for (DownloadTask task : tasks) {
            if (task.request == null) {
                database.remove(task.id);
            } else if (findDownload(task.id) == null) {
                Intent willResumeIntent = new Intent(SERVICE_UPDATE);
                willResumeIntent.putExtra("eventName", "willResumeInterrupted");
                willResumeIntent.putExtra("downloadId", task.id);
                willResumeIntent.putExtra("request", task.request);
                getApplicationContext().sendBroadcast(willResumeIntent);
                String.format(Locale.ENGLISH, "Resume interrupted download - id[%d] url[%s]", task.id,
                        task.request.webpageDownloadUri.toString());
                DownloadTask newTask = recreateDownloadTask(task);
                DownloadRunnable runnable = new DownloadRunnable(getApplicationContext(), newTask, this);
                activeDownloads.add(newTask);
                executor.execute(runnable);
            }
        }
    }

    /**
     * Re-resolves the fetch URI from the page address through the BrowserClient url resolver,
     * falling back to the page address itself when there is no client or the result is empty. It
     * copies resumeState, errorMessage, downloadedBytes and startTime, so progress continues from
     * the saved values.
     */
    private static DownloadTask recreateDownloadTask(DownloadTask task) {
        PuffinDownloadRequest request = task.request;
        Uri newUrl = null;
        BrowserClient client = BrowserClient.getInstance();
        if (client != null) {
            String address = BrowserClient.getInstance().urlResolver.resolve(client.getResolveContext(), client.getResolveParams(), request.webpageDownloadUri.toString());
            if (!address.isEmpty()) {
                newUrl = Uri.parse(address);
            }
        }
        if (newUrl == null) {
            newUrl = request.webpageDownloadUri;
        }
        // webpageDownloadUri stays unchanged, so any later recreation resolves from the same page
        // address.
        PuffinDownloadRequest.Builder builder = new PuffinDownloadRequest.Builder(newUrl, request.destinationUri, request.webpageDownloadUri);
        builder.mMimeType = request.mimeType;
        builder.title = request.title;
        builder.showNotification = request.showNotification;
        builder.tag = request.tag;
        for (Map.Entry<String, String> entry : request.headers.entrySet()) {
            builder.addHeader(entry.getKey(), entry.getValue());
        }
        PuffinDownloadRequest newRequest = builder.build();
        DownloadTask newTask = new DownloadTask(task.id, newRequest);
        newTask.resumeState = task.resumeState;
        newTask.errorMessage = task.errorMessage;
        newTask.downloadedBytes = task.downloadedBytes;
        newTask.startTime = task.startTime;
        return newTask;
    }

    /**
     * Only the first call while nothing is in the foreground promotes the service; later calls,
     * such as every progress update, return at once, so only the promoted notification is
     * recorded.
     */
    private void startForegroundNotification(int id, Notification notification) {
        ThreadUtils.assertOnUiThread();
        if (foregroundId != null) {
            return;
        }
        String.format(Locale.ENGLISH, "startForeground - id[%d]", id);
        startForeground(id, notification);
        progressNotifications.put(id, new WeakReference<>(notification));
        foregroundId = id;
    }

    /**
     * Both branches leave the foreground state but keep the notification on screen. The foreground
     * entry is dropped from the map first, so updateForegroundNotification will not pick it again.
     */
    private void stopForegroundNotification() {
        ThreadUtils.assertOnUiThread();
        if (foregroundId == null) {
            return;
        }
        if (progressNotifications.containsKey(foregroundId)) {
            progressNotifications.remove(foregroundId);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            stopForeground(STOP_FOREGROUND_DETACH);
        } else {
            stopForeground(false);
        }
        foregroundId = null;
    }

    /**
     * Hands the foreground role to a recorded notification that is still live. For example, with
     * entries {3: cleared, 7: live} iterated in that order, 3 is purged and 7 is promoted; HashMap
     * order decides which live entry wins, and cleared entries after it wait for a later pass.
     */
    private void updateForegroundNotification() {
        ThreadUtils.assertOnUiThread();
        stopForegroundNotification();
        if (progressNotifications.isEmpty()) {
            return;
        }
        // Removal is deferred until after the loop, because removing from a HashMap while
        // iterating its entrySet throws ConcurrentModificationException.
        ArrayList<Integer> recycledIds = new ArrayList<>();
        Integer id = null;
        Notification notification = null;
        for (Map.Entry<Integer, WeakReference<Notification>> entry : progressNotifications.entrySet()) {
            if (entry.getValue().get() != null) {
                id = entry.getKey();
                notification = entry.getValue().get();
                break;
            }
            recycledIds.add(entry.getKey());
        }
        for (int recycledId : recycledIds) {
            String.format(Locale.ENGLISH, "Remove recycled notification from |mProgressingNotificationMap| (probably system recycled) - id[%d]", recycledId);
            progressNotifications.remove(recycledId);
        }
        if (id != null && notification != null) {
            String.format(Locale.ENGLISH, "startForeground - id[%d]", id);
            startForeground(id, notification);
            foregroundId = id;
        }
    }

    private void stopSelfIfIdle() {
        ThreadUtils.assertOnUiThread();
        // Leaves the foreground before stopping, so the current notification is detached rather
        // than removed along with the service.
        if (activeDownloads.size() == 0) {
            stopForegroundNotification();
            stopSelf();
        }
    }

    private void cancelPausedNotification(DownloadTask task) {
        NotificationManager manager = (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification id is the task id narrowed to int, the same cast used when it was
        // shown; ids beyond the int range wrap, so 4294967297 becomes 1.
        manager.cancel((int) task.id);
    }

    private void cancelDeletedNotification(DownloadTask task) {
        NotificationManager notificationManager = (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel((int) task.id);
    }

    /**
     * Linear scan by id; null means the id is not active, and callers then do nothing.
     */
    private DownloadTask findDownload(long id) {
        for (DownloadTask task : activeDownloads) {
            if (task.id == id) {
                return task;
            }
        }
        return null;
    }

    /**
     * Broadcasts willRemove before unlisting the task. keepRecord keeps the database row, as
     * handleFailed does, so resumeInterruptedDownloads can find it later.
     */
    private void removeDownload(DownloadTask task, boolean keepRecord) {
        ThreadUtils.assertOnUiThread();
        Intent downloadServiceRemovedIntent = new Intent(SERVICE_UPDATE);
        downloadServiceRemovedIntent.putExtra("eventName", "willRemove");
        downloadServiceRemovedIntent.putExtra("downloadId", task.id);
        getApplicationContext().sendBroadcast(downloadServiceRemovedIntent);
        activeDownloads.remove(task);
        if (!keepRecord) {
            database.remove(task.id);
        }
    }

    private void broadcastUpdate(final DownloadTask downloadTask, long downloadedBytes,
                                 long totalSizeBytes, DownloadStatus state) {
        Intent broadcastToUIIntent = new Intent(SERVICE_UPDATE);
        broadcastToUIIntent.putExtra("eventName", "didUpdate");
        broadcastToUIIntent.putExtra("downloadId", downloadTask.id);
        broadcastToUIIntent.putExtra("currentSize", downloadedBytes);
        broadcastToUIIntent.putExtra("totalSize", totalSizeBytes);
        // State is sent as the enum ordinal, so receivers decode it by DownloadStatus declaration
        // order; reordering that enum changes what they see.
        broadcastToUIIntent.putExtra("state", state.ordinal());
        getApplicationContext().sendBroadcast(broadcastToUIIntent);
    }

    @Override
    public final void onStart(DownloadTask task, long downloadedBytes, long totalBytes, String message) {
        database.update(task.id, downloadedBytes, totalBytes, message);
        broadcastUpdate(task, downloadedBytes, totalBytes, DownloadStatus.START);
        ThreadUtils.runOnUiThread(() -> showStartNotification(task));
    }

    private void showStartNotification(final DownloadTask downloadTask) {
        Context context = getApplicationContext();
        Uri downloadUri = downloadTask.request.uri;
        int progress = 0;
        // Uses the fetch uri and the current time, whereas progress notifications use the page
        // address and the task's startTime.
        Notification notification = NotificationHelper.showProgressNotification(context, (int)downloadTask.id, downloadUri, progress, new File(downloadTask.request.destinationUri.getPath()), System.currentTimeMillis());
        startForegroundNotification((int)downloadTask.id, notification);
    }

    @Override
    public final void onProgress(DownloadTask task, long downloadedBytes, long totalBytes) {
        double percent = 0.0D;
        int progress;
        // Percent is truncated: 512 of 2048 bytes gives 25, and a total of 0 or less reports 0.
        if (totalBytes > 0L) {
            percent = (double)downloadedBytes / (double)totalBytes * (double)100;
            progress = (int)percent;
        } else {
            progress = 0;
        }

        database.update(task.id, downloadedBytes, totalBytes, (String)null);
        broadcastUpdate(task, downloadedBytes, totalBytes, DownloadStatus.IN_PROGRESS);
        ThreadUtils.runOnUiThread(() -> showProgressNotification(task, progress));
    }

    private void showProgressNotification(final DownloadTask downloadTask, int progress) {
        Context context = getApplicationContext();
        Uri uri = downloadTask.request.webpageDownloadUri;
        Notification notification = NotificationHelper.showProgressNotification(context, (int)downloadTask.id, uri, progress, new File(downloadTask.request.destinationUri.getPath()), downloadTask.startTime);
        startForegroundNotification((int)downloadTask.id, notification);
    }

    @Override
    public final void onComplete(DownloadTask task, long downloadedBytes, long totalBytes) {
        broadcastUpdate(task, downloadedBytes, totalBytes, DownloadStatus.COMPLETE);
        ThreadUtils.runOnUiThread(() -> handleComplete(task));
    }

    /**
     * Order matters: the task leaves activeDownloads before stopSelfIfIdle counts it, and the
     * foreground role is reassigned before the service may stop.
     */
    private void handleComplete(DownloadTask downloadTask) {
        removeDownload(downloadTask, false);
        NotificationHelper.showCompleteNotification(getApplicationContext(), (int)downloadTask.id, new File(downloadTask.request.destinationUri.getPath()), System.currentTimeMillis());
        updateForegroundNotification();
        stopSelfIfIdle();
    }

    @Override
    public final void onFailed(DownloadTask task, long downloadedBytes, long totalBytes) {
        broadcastUpdate(task, downloadedBytes, totalBytes, DownloadStatus.FAILED);
        ThreadUtils.runOnUiThread(() -> handleFailed(task));
    }

    private void handleFailed(DownloadTask downloadTask) {
        // Same steps as completion, but the database row is kept so the download stays available
        // to resumeInterruptedDownloads.
        removeDownload(downloadTask, true);
        NotificationHelper.showFailedNotification(getApplicationContext(), (int)downloadTask.id, new File(downloadTask.request.destinationUri.getPath()), System.currentTimeMillis());
        updateForegroundNotification();
        stopSelfIfIdle();
    }
}
