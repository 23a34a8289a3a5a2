package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.webkit.URLUtil;

import com.fenvoro.app.DownloadService;
import com.fenvoro.lemonade.puffindownloadmanager.PuffinDownloadRequest;

import java.util.ArrayList;
import java.util.List;

/**
 * The browser's downloads, kept in downloads.db. Table "downloads" holds the downloads list: the
 * ones the local DownloadService fetches and the ones the engine saves to cloud storage (those
 * carry the engine's download id and have no local file). Table "download_tasks" holds the
 * resumable requests of PuffinDownloadService, so it can pick them up again after being killed.
 */
public class DownloadDatabase extends SQLiteOpenHelper {
    private static final String DATABASE_NAME = "downloads.db";
    private static final int DATABASE_VERSION = 1;

    private static final String TABLE = "downloads";
    private static final String TASK_TABLE = "download_tasks";

    /**
     * Columns of the downloads table in cursor order. DownloadService reads the unfinished rows by
     * these indexes, and the list screens read _id and the date (index 4); rows come newest first.
     */
    public static final String[] COLUMNS = {
            "_id",          // 0
            "filename",     // 1
            "filepath",     // 2
            "url",          // 3
            "date",         // 4
            "size",         // 5 total bytes, -1 while unknown
            "currentSize",  // 6 bytes received so far
            "status",       // 7 a DownloadStatus name
            "downloadId",   // 8 the engine's id of a cloud download
            "isCloud",      // 9
            "canceled",     // 10
            "cookie",       // 11
            "mimetype",     // 12
            "referrer",     // 13
            "useragent",    // 14
            "server",       // 15
            "port",         // 16
            "etag"          // 17
    };

    private static final String[] TASK_COLUMNS = {
            "_id", "time", "request", "tag", "downloadedBytes", "totalBytes", "message"
    };

    private static DownloadDatabase instance;

    public static synchronized DownloadDatabase getInstance(Context context) {
        if (instance == null) {
            instance = new DownloadDatabase(context.getApplicationContext());
        }
        return instance;
    }

    public DownloadDatabase(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE + " ("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT, filename TEXT, filepath TEXT, url TEXT,"
                + " date INTEGER, size INTEGER DEFAULT -1, currentSize INTEGER DEFAULT 0,"
                + " status TEXT, downloadId TEXT, isCloud INTEGER DEFAULT 0,"
                + " canceled INTEGER DEFAULT 0, cookie TEXT, mimetype TEXT, referrer TEXT,"
                + " useragent TEXT, server TEXT, port INTEGER DEFAULT 0, etag TEXT)");
        db.execSQL("CREATE TABLE " + TASK_TABLE + " ("
                + "_id INTEGER PRIMARY KEY, time INTEGER, request TEXT, tag TEXT,"
                + " downloadedBytes INTEGER DEFAULT 0, totalBytes INTEGER DEFAULT -1, message TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    // ---- the downloads list ----

    /** Every download, newest first. */
    public Cursor queryDownloads() {
        return getReadableDatabase().query(TABLE, COLUMNS, null, null, null, null, "date DESC");
    }

    /** Local downloads that have not received all their bytes and were not canceled. */
    public Cursor queryUnfinished() {
        return getReadableDatabase().query(TABLE, COLUMNS,
                "currentSize != size AND currentSize != -1 AND canceled = 0 AND isCloud = 0",
                null, null, null, null);
    }

    /** Takes the completed and failed downloads off the list; running ones stay. */
    public void clearDownloads() {
        getWritableDatabase().delete(TABLE, "status = ? OR status = ?",
                new String[] {DownloadStatus.COMPLETE.name(), DownloadStatus.FAILED.name()});
    }

    /**
     * Adds a download and returns its row id. A download that carries the engine's id is one the
     * engine saves to cloud storage; the others are fetched here.
     */
    public long insert(DownloadInfo info, long contentLength, long now) {
        ContentValues values = new ContentValues();
        values.put("filename", info.fileName);
        values.put("filepath", info.localPath);
        values.put("url", info.url);
        values.put("date", now);
        values.put("size", contentLength);
        values.put("currentSize", info.currentBytes);
        values.put("status", DownloadStatus.START.name());
        values.put("downloadId", info.downloadId);
        values.put("isCloud", info.downloadId != null ? 1 : 0);
        values.put("cookie", info.cookie);
        values.put("mimetype", info.mimeType);
        values.put("referrer", info.referrer);
        values.put("server", info.server);
        values.put("port", info.port);
        return getWritableDatabase().insert(TABLE, null, values);
    }

    /**
     * A download the local web view was asked for: it is put on the list and handed to the
     * DownloadService, which fetches it into this row.
     */
    public long addDownload(Context context, String url, String userAgent, String contentDisposition,
            String mimeType, long date, long modified, long contentLength, boolean isCloud) {
        String fileName = URLUtil.guessFileName(url, contentDisposition, mimeType);
        ContentValues values = new ContentValues();
        values.put("filename", fileName);
        values.put("url", url);
        values.put("date", date);
        values.put("size", contentLength > 0 ? contentLength : -1);
        values.put("currentSize", 0);
        values.put("status", DownloadStatus.START.name());
        values.put("isCloud", isCloud ? 1 : 0);
        values.put("mimetype", mimeType);
        values.put("useragent", userAgent);
        long id = getWritableDatabase().insert(TABLE, null, values);
        if (id != -1 && !isCloud) {
            Intent intent = new Intent(context, DownloadService.class);
            intent.putExtra("addNew", true);
            intent.putExtra("id", id);
            intent.putExtra("url", url);
            intent.putExtra("filename", fileName);
            intent.putExtra("mimetype", mimeType);
            intent.putExtra("uaString", userAgent);
            context.startService(intent);
        }
        return id;
    }

    /** The row of the engine's download with this id, or -1. */
    public long findByDownloadId(String downloadId) {
        Cursor c = getReadableDatabase().query(TABLE, new String[] {"_id"}, "downloadId = ?",
                new String[] {downloadId}, null, null, "_id DESC");
        try {
            return c.moveToFirst() ? c.getLong(0) : -1L;
        } finally {
            c.close();
        }
    }

    public void delete(long id) {
        getWritableDatabase().delete(TABLE, "_id = ?", new String[] {String.valueOf(id)});
    }

    /** Sets the state of the engine's download with this id; a completed one has all its bytes. */
    public void setStatus(String downloadId, DownloadStatus status) {
        updateStatus("downloadId = ?", downloadId, status);
    }

    /** Sets the state of the download in this row; a completed one has all its bytes. */
    public void setStatus(long id, DownloadStatus status) {
        updateStatus("_id = ?", String.valueOf(id), status);
    }

    private void updateStatus(String where, String arg, DownloadStatus status) {
        SQLiteDatabase db = getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("status", status.name());
        db.update(TABLE, values, where, new String[] {arg});
        if (status == DownloadStatus.COMPLETE) {
            db.execSQL("UPDATE " + TABLE + " SET currentSize = size WHERE size > 0 AND " + where,
                    new Object[] {arg});
        }
    }

    /** The file name of the download in this row, "" when there is none. */
    public String getFileName(long id) {
        Cursor c = getReadableDatabase().query(TABLE, new String[] {"filename"}, "_id = ?",
                new String[] {String.valueOf(id)}, null, null, null);
        try {
            return c.moveToFirst() && c.getString(0) != null ? c.getString(0) : "";
        } finally {
            c.close();
        }
    }

    /**
     * The engine reports a cloud download's progress in percent; the bytes received follow from
     * the size when it is known.
     */
    public void updateProgress(Context context, String downloadId, int progress) {
        ContentValues values = new ContentValues();
        values.put("status", DownloadStatus.IN_PROGRESS.name());
        getWritableDatabase().update(TABLE, values, "downloadId = ?", new String[] {downloadId});
        getWritableDatabase().execSQL("UPDATE " + TABLE + " SET currentSize = size * ? / 100"
                + " WHERE size > 0 AND downloadId = ?", new Object[] {progress, downloadId});
    }

    /** The download in this row, or null. */
    public DownloadRecord getRecord(long id) {
        Cursor c = getReadableDatabase().query(TABLE, COLUMNS, "_id = ?",
                new String[] {String.valueOf(id)}, null, null, null);
        try {
            if (!c.moveToFirst()) {
                return null;
            }
            DownloadRecord record = new DownloadRecord();
            record.fileName = c.getString(1);
            record.url = c.getString(3);
            record.totalBytes = c.getLong(5);
            record.receivedBytes = c.getLong(6);
            String status = c.getString(7);
            record.finished = DownloadStatus.COMPLETE.name().equals(status)
                    || DownloadStatus.FAILED.name().equals(status);
            return record;
        } finally {
            c.close();
        }
    }

    /**
     * Rows of the cloud downloads that have neither completed nor failed: their state lives in
     * the engine's session, so they are in doubt when the connection is lost.
     */
    public List<Long> getUnfinishedIds() {
        Cursor c = getReadableDatabase().query(TABLE, new String[] {"_id"},
                "isCloud = 1 AND status != ? AND status != ?",
                new String[] {DownloadStatus.COMPLETE.name(), DownloadStatus.FAILED.name()},
                null, null, null);
        List<Long> ids = new ArrayList<Long>();
        try {
            while (c.moveToNext()) {
                ids.add(c.getLong(0));
            }
        } finally {
            c.close();
        }
        return ids;
    }

    /** Records where a local download writes its file and under which name. */
    public void setFile(long id, String fileName, String filePath) {
        ContentValues values = new ContentValues();
        values.put("filename", fileName);
        values.put("filepath", filePath);
        getWritableDatabase().update(TABLE, values, "_id = ?", new String[] {String.valueOf(id)});
    }

    /**
     * Records what a local download needs to be resumed: the user agent it asked with, and the
     * type and validator of the server's answer.
     */
    public void setTransferInfo(long id, String userAgent, String mimeType, String etag) {
        ContentValues values = new ContentValues();
        values.put("useragent", userAgent);
        values.put("mimetype", mimeType);
        values.put("etag", etag);
        getWritableDatabase().update(TABLE, values, "_id = ?", new String[] {String.valueOf(id)});
    }

    public void updateCurrentSize(long id, long currentSize) {
        ContentValues values = new ContentValues();
        values.put("currentSize", currentSize);
        values.put("status", DownloadStatus.IN_PROGRESS.name());
        getWritableDatabase().update(TABLE, values, "_id = ?", new String[] {String.valueOf(id)});
    }

    public void updateSize(long id, long size) {
        ContentValues values = new ContentValues();
        values.put("size", size);
        getWritableDatabase().update(TABLE, values, "_id = ?", new String[] {String.valueOf(id)});
    }

    /** The total size stored for this row, -1 when unknown or when the row is gone. */
    public long getSize(long id) {
        return getLong(id, "size", -1L);
    }

    /** The ETag the server gave for this row's file, or null. */
    public String getEtag(long id) {
        Cursor c = getReadableDatabase().query(TABLE, new String[] {"etag"}, "_id = ?",
                new String[] {String.valueOf(id)}, null, null, null);
        try {
            return c.moveToFirst() ? c.getString(0) : null;
        } finally {
            c.close();
        }
    }

    /** True once the row is gone or marked canceled: the download must stop. */
    public boolean isCanceled(long id) {
        return getLong(id, "canceled", 1L) != 0;
    }

    private long getLong(long id, String column, long missing) {
        Cursor c = getReadableDatabase().query(TABLE, new String[] {column}, "_id = ?",
                new String[] {String.valueOf(id)}, null, null, null);
        try {
            return c.moveToFirst() ? c.getLong(0) : missing;
        } finally {
            c.close();
        }
    }

    // ---- resumable requests of PuffinDownloadService ----

    /**
     * The stored requests that match the selection (over the columns of download_tasks). A row
     * whose request can no longer be read comes back with a null request.
     */
    public static ArrayList<DownloadTask> query(SQLiteDatabase db, String selection, String[] selectionArgs) {
        ArrayList<DownloadTask> tasks = new ArrayList<DownloadTask>();
        Cursor c = db.query(TASK_TABLE, TASK_COLUMNS, selection, selectionArgs, null, null, "time");
        try {
            while (c.moveToNext()) {
                String json = c.getString(2);
                DownloadTask task = new DownloadTask(c.getLong(0),
                        json == null ? null : PuffinDownloadRequest.fromJson(json));
                task.startTime = c.getLong(1);
                task.downloadedBytes = c.getLong(4);
                task.resumeState = c.getString(6);
                tasks.add(task);
            }
        } finally {
            c.close();
        }
        return tasks;
    }

    /**
     * Progress of a stored request. message is what the transfer needs to resume (the server's
     * validator of the file); a null message keeps the one stored.
     */
    public void update(long id, long downloadedBytes, long totalBytes, String message) {
        ContentValues values = new ContentValues();
        values.put("downloadedBytes", downloadedBytes);
        values.put("totalBytes", totalBytes);
        if (message != null) {
            values.put("message", message);
        }
        getWritableDatabase().update(TASK_TABLE, values, "_id = ?", new String[] {String.valueOf(id)});
    }

    public void remove(long id) {
        getWritableDatabase().delete(TASK_TABLE, "_id = ?", new String[] {String.valueOf(id)});
    }

    /** Forgets every stored request with this tag, so none of them is resumed. */
    public void cancelByTag(String tag) {
        getWritableDatabase().delete(TASK_TABLE, "tag = ?", new String[] {tag});
    }
}
