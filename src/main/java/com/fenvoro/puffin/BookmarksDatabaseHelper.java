package com.fenvoro.puffin;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.provider.BaseColumns;
import android.provider.Browser;
import android.util.Log;
import android.util.Xml;

import java.io.ByteArrayOutputStream;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Date;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlSerializer;

/**
 * Every method that returns a Cursor hands it to the caller, who must close it. The methods that
 * only read a value close their own cursors before returning.
 */
public class BookmarksDatabaseHelper extends SQLiteOpenHelper {

    private static final String LOGTAG = "lemon_java";

    private static final String DATABASE_NAME = "bookmarks.db";
    private static final int DATABASE_VERSION = 2;
    private static final String TABLE_NAME = "bookmarks";

    /**
     * When there are 250 or more non-bookmark rows just before a new history row is inserted,
     * truncateHistory first deletes the TRUNCATE_N_OLDEST oldest by DATE. For example, 250 rows
     * drop to 245, and the insert brings the count to 246.
     */
    private static final int MAX_HISTORY_COUNT = 250;
    private static final int TRUNCATE_N_OLDEST = 5;

    /**
     * A virtual parent: top-level rows carry PARENT_ID 0, and no row has _id 0 because a fresh
     * table hands out rowids from 1.
     */
    public static final int ROOT_FOLDER_ID = 0;
    /**
     * The Device folder is the first row inserted by onCreate, so it gets _id 1. importBookmarks
     * keeps _id 1, and exportBookmarks skips it.
     */
    public static final int DEVICE_FOLDER_ID = 1;
    public static final int SORT_BY_MOST_VISIT = 0;
    public static final int SORT_BY_NAME = 1;

    public static final String _ID = BaseColumns._ID;
    public static final String URL = "url";
    public static final String VISITS = "visits";
    public static final String DATE = "date";
    public static final String BOOKMARK = "bookmark";
    public static final String TITLE = "title";
    public static final String IS_FOLDER = "is_folder";
    public static final String FOLDER_ID = "folder_id";
    public static final String FOLDER_LEVEL = "folder_level";
    public static final String PARENT_ID = "parent_id";
    public static final String CREATED = "created";
    public static final String FAVICON = "favicon";
    public static final String THUMBNAIL = "thumbnail";

    /**
     * The order of this array must stay in step with the COLUMN_*_INDEX constants below, because
     * rows are read by position. THUMBNAIL is not selected.
     */
    public static final String[] PUFFIN_HISTORY_PROJECTION = new String[] {
        BaseColumns._ID, // 0
        BookmarksDatabaseHelper.URL, // 1
        BookmarksDatabaseHelper.VISITS, // 2
        BookmarksDatabaseHelper.DATE, // 3
        BookmarksDatabaseHelper.BOOKMARK, // 4
        BookmarksDatabaseHelper.TITLE, // 5
        BookmarksDatabaseHelper.IS_FOLDER, // 6
        BookmarksDatabaseHelper.FOLDER_ID, // 7
        BookmarksDatabaseHelper.FOLDER_LEVEL, // 8
        BookmarksDatabaseHelper.PARENT_ID, // 9
        BookmarksDatabaseHelper.CREATED, // 10
        BookmarksDatabaseHelper.FAVICON, // 11
    };
    public static final int COLUMN_ID_INDEX = 0;
    public static final int COLUMN_URL_INDEX = 1;
    public static final int COLUMN_VISITS_INDEX = 2;
    public static final int COLUMN_DATE_INDEX = 3;
    public static final int COLUMN_BOOKMARK_INDEX = 4;
    public static final int COLUMN_TITLE_INDEX = 5;
    public static final int COLUMN_IS_FOLDER_INDEX = 6;
    public static final int COLUMN_FOLDER_ID_INDEX = 7;
    public static final int COLUMN_FOLDER_LEVEL_INDEX = 8;
    public static final int COLUMN_PARENT_ID_INDEX = 9;
    public static final int COLUMN_CREATED_INDEX = 10;
    public static final int COLUMN_FAVICON_INDEX = 11;

    public static final String[] TRUNCATE_HISTORY_PROJECTION = new String[] {
        _ID, BookmarksDatabaseHelper.DATE
    };
    /**
     * Position of _id in TRUNCATE_HISTORY_PROJECTION, used when deleting the oldest history rows.
     */
    public static final int TRUNCATE_HISTORY_PROJECTION_ID_INDEX = 0;

    public static final String XML_FOLDER = "folder";
    public static final String XML_ENTRY = "entry";


    /**
     * onUpgrade fills this list from a version-1 table before the drop, and onCreate inserts its
     * rows into the new table. It exists only on this helper instance.
     */
    private ArrayList<ContentValues> mOldBookmarks = new ArrayList<ContentValues>();

    /**
     * Running counter for rebuildFolderId. It is reset to 0 at the start of each rebuild and
     * incremented once per folder visited.
     */
    private int mFolderId;
    private Context mContext;

    BookmarksDatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        mContext = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // FAVICON and THUMBNAIL default to NULL, so rows inserted without an icon read back as
        // null blobs, which convertBlobToBitmap turns into a null Bitmap.
        String query = "CREATE TABLE " + TABLE_NAME +
        "(" + _ID + " " + "INTEGER PRIMARY KEY," +
              TITLE + " TEXT," +
              URL + " TEXT," +
              VISITS + " INTEGER," +
              DATE + " LONG," +
              CREATED + " LONG," +
              BOOKMARK + " INTEGER," +
              IS_FOLDER + " INTEGER," +
              FOLDER_ID + " INTEGER," +
              FOLDER_LEVEL + " INTEGER," +
              PARENT_ID + " INTEGER," +
              FAVICON + " BLOB DEFAULT NULL," +
              THUMBNAIL + " BLOB DEFAULT NULL" + ");";
        db.execSQL(query);

        ContentValues values = new ContentValues();
        long current = (new Date()).getTime();

        // Create Device Folder
        values.put(TITLE, mContext.getString(R.string.device_bookmark));
        values.put(PARENT_ID, ROOT_FOLDER_ID);
        values.put(URL, "");
        values.put(CREATED, current);
        values.put(BOOKMARK, 1);
        values.put(DATE, 0);
        values.put(VISITS, 0);
        values.put(IS_FOLDER, 1);
        values.put(FOLDER_ID, 0);
        values.put(FOLDER_LEVEL, 1);
        db.insert(TABLE_NAME, null, values);

        // Restore bookmarks kept from the old table, or fall back to the default list
        Cursor browser = mContext.getContentResolver().query(Browser.BOOKMARKS_URI,
                Browser.HISTORY_PROJECTION, null, null, null);
        if (mOldBookmarks.size() > 0) {
            for (int i = 0; i < mOldBookmarks.size(); i++) {
                db.insert(TABLE_NAME, null, mOldBookmarks.get(i));
            }
        } else if (browser == null) {
            // use default bookmark list
            CharSequence[] bookmarks = mContext.getResources().getTextArray(R.array.bookmarks);
            int size = bookmarks.length;
            for (int i = 0; i < size; i += 2) {
                try {
                    values = new ContentValues();
                    values.put(TITLE, bookmarks[i].toString());
                    values.put(URL, bookmarks[i + 1].toString());
                    values.put(VISITS, 0);
                    values.put(DATE, 0);
                    values.put(CREATED, 0);
                    values.put(BOOKMARK, 1);
                    values.put(IS_FOLDER, 0);
                    values.put(PARENT_ID, ROOT_FOLDER_ID);
                    db.insert(TABLE_NAME, null, values);
                } catch (ArrayIndexOutOfBoundsException e) {
                    break;
                }
            }
        }

        // Closed whichever branch ran, since the query above is made before the branch is chosen.
        if (browser != null) {
            browser.close();
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Only version-1 data is carried over. For any other old version, the drop below discards
        // every row.
        if (oldVersion == 1) {
            // Delete duplicated bookmarks of Device Folder
            Cursor browser = mContext.getContentResolver().query(Browser.BOOKMARKS_URI,
                    Browser.HISTORY_PROJECTION, null, null, null);
            ContentValues values = null;
            long current = (new Date()).getTime();
            // Positions 1, 2, 3 and 5 of this projection are URL, VISITS, DATE and TITLE.
            // Positions 1 and 5 are also URL and TITLE in the browser's history projection, so the
            // comparison below reads the same fields from both cursors.
            Cursor puffin = db.query(TABLE_NAME, new String[] { _ID, URL, VISITS, DATE, BOOKMARK,
                    TITLE, FAVICON}, BOOKMARK + " = 1", null, null, null, null);
            for (int i = 0; i < puffin.getCount(); i++) {
                boolean dup = false;
                puffin.moveToPosition(i);
                if (browser == null) {
                    // do nothing - duplicated is false
                } else {
                    for (int j = 0; j < browser.getCount(); j++) {
                        browser.moveToPosition(j);
                        // A row counts as a duplicate when some browser bookmark has the same
                        // title and URL, ignoring case. Duplicates are dropped, and every other
                        // bookmark is kept for onCreate.
                        if (browser.getString(5).
                                equalsIgnoreCase(puffin.getString(5)) &&
                            browser.getString(1).
                                equalsIgnoreCase(puffin.getString(1))) {
                            dup = true;
                            break;
                        }
                    }
                }
                if (!dup) {
                    values = new ContentValues();
                    values.put(TITLE, puffin.getString(5));
                    values.put(URL, puffin.getString(1));
                    values.put(VISITS, puffin.getInt(2));
                    values.put(DATE, puffin.getLong(3));
                    // Kept rows get a fresh CREATED time and land at the root as plain bookmarks.
                    // Their folder placement and favicon are not carried over.
                    values.put(CREATED, current);
                    values.put(BOOKMARK, 1);
                    values.put(IS_FOLDER, 0);
                    values.put(PARENT_ID, ROOT_FOLDER_ID);
                    mOldBookmarks.add(values);
                }
            }
            if (browser != null) {
                browser.close();
            }
            puffin.close();
        }
        // onCreate then rebuilds the schema, adds the Device folder and inserts the rows saved in
        // mOldBookmarks.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
        onCreate(db);
    }

    public void destroy() {
        SQLiteDatabase db = this.getWritableDatabase();
        db.close();
    }

    /**
     * A myId of -1 creates a folder; any other value renames or moves the row with that _id.
     * FOLDER_ID and FOLDER_LEVEL are not set here: rebuildFolderId fills them in both cases.
     */
    public void editFolder(String name, int parentId, int myId) {
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(TITLE, name);
        values.put(PARENT_ID, parentId);

        if (myId == -1) {
            long current = (new Date()).getTime();

            // Create Folder
            values.put(URL, "");
            values.put(CREATED, current);
            values.put(BOOKMARK, 1);
            values.put(DATE, 0);
            values.put(VISITS, 0);
            values.put(IS_FOLDER, 1);
            db.insert(TABLE_NAME, null, values);
            rebuildFolderId();
        } else {
            db.update(TABLE_NAME, values, _ID + " = " + myId, null);
            rebuildFolderId();
        }
    }

    /**
     * A myId other than -1 edits that row's title, URL and parent. Otherwise the URL is matched
     * loosely, and the result either promotes a history row, refreshes an identical bookmark, or
     * adds a new row.
     */
    public void editBookmark(String url, String title, int parentId, int myId) {
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        if (myId != -1) {
            values.put(TITLE, title);
            values.put(URL, url);
            values.put(PARENT_ID, parentId);

            db.update(TABLE_NAME, values, _ID + " = " + myId, null);
        } else {
            long current = (new Date()).getTime();
            Cursor cursor = null;

            try {
                // getVisitedLike sorts bookmark rows first, so a first row with BOOKMARK 0 means
                // no match is a bookmark yet.
                cursor = getVisitedLike(url);
                // With only history rows matching, the first row becomes the bookmark, keeping its
                // URL, visits and date. With no match at all, moveToFirst fails and the code falls
                // to the else branch with count 0.
                if (cursor.moveToFirst() && cursor.getInt(COLUMN_BOOKMARK_INDEX) == 0) {
                    // Turn the history record into a bookmark
                    values.put(CREATED, current);
                    values.put(TITLE, title);
                    values.put(BOOKMARK, 1);
                    values.put(PARENT_ID, parentId);
                    db.update(TABLE_NAME, values, _ID + " = " + cursor.getInt(COLUMN_ID_INDEX), null);
                } else {
                    boolean update = false;
                    int count = cursor.getCount();
                    for (int i = 0; i < count; i++) {
                        cursor.moveToPosition(i);
                        String rowTitle = cursor.getString(COLUMN_TITLE_INDEX);
                        // A bookmark with the same title, including both null, in the same parent
                        // folder counts as already present. Only its CREATED time is refreshed,
                        // and no duplicate is added.
                        if ((title == null ? rowTitle == null : title.equals(rowTitle)) &&
                            cursor.getInt(COLUMN_PARENT_ID_INDEX) == parentId) {
                            values = new ContentValues();
                            values.put(CREATED, current);
                            db.update(TABLE_NAME, values, _ID + " = " + cursor.getInt(COLUMN_ID_INDEX), null);
                            update = true;
                            break;
                        }
                    }
                    if (!update) {
                        // Insert into the database anyway.
                        values = new ContentValues();
                        values.put(TITLE, title);
                        values.put(URL, url);
                        values.put(CREATED, current);
                        values.put(BOOKMARK, 1);
                        values.put(DATE, 0);
                        values.put(IS_FOLDER, 0);
                        values.put(PARENT_ID, parentId);
                        // When the loop finishes without a match, the cursor rests on the last
                        // matching row, so its visits are added. For example, with no matches the
                        // new row gets VISITS 3, and when the last match has 4 visits it gets 7.
                        values.put(VISITS, 2 + 1 + (count > 0 ? cursor.getInt(COLUMN_VISITS_INDEX) : 0));
                        db.insert(TABLE_NAME, null, values);
                    }
                }
            } catch (Exception e) {
                Log.e(LOGTAG, "editBookmark", e);
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
    }

    /**
     * Each id is removed without renumbering folders, and the tree is renumbered once at the end.
     * Ids are cast from long to int to match the single-id form.
     */
    public void removeFromBookmarks(long[] ids) {
        for (int i = 0; i < ids.length; i++) {
            removeFromBookmarks((int) ids[i], false);
        }
        rebuildFolderId();
    }

    /**
     * An unknown id throws AssertionError. Since that is an Error rather than an Exception, it
     * passes the catch below and reaches the caller, and the finally block still closes the
     * cursor.
     */
    public void removeFromBookmarks(int id, boolean rebuild) {
        Cursor cursor = null;

        SQLiteDatabase db = this.getWritableDatabase();
        try {
            cursor = db.query(TABLE_NAME,
                     PUFFIN_HISTORY_PROJECTION,
                     _ID + " = " + id, null, null, null, null);

            if (!cursor.moveToFirst()) {
                throw new AssertionError("URL is not in the database! id="+id);
            }
            int is_folder = cursor.getInt(COLUMN_IS_FOLDER_INDEX);

            // Descendants are deleted one tree level per round. list_id holds the folders of the
            // current level, and subfolder_id collects their child folders for the next round. For
            // example, folder 5 holding bookmark 8 and folder 9, with 9 holding 12: round one
            // deletes 8 and 9, round two deletes 12, and round three finds nothing and stops.
            if (is_folder == 1) {
                // Remove Folder

                // Delete all bookmarks (including folder) under folder
                ArrayList<Integer> list_id = new ArrayList<Integer>();
                ArrayList<Integer> subfolder_id = new ArrayList<Integer>();
                list_id.add((new Integer(id)));
                while (list_id.size() > 0) {
                    for (int i = 0; i < list_id.size(); i++) {
                        Cursor child = db.query(TABLE_NAME,
                                                PUFFIN_HISTORY_PROJECTION,
                                                PARENT_ID + " = " + list_id.get(i).intValue(), null, null, null, null);
                        for (int j = 0; j < child.getCount(); j++) {
                            child.moveToPosition(j);
                            if (child.getInt(COLUMN_IS_FOLDER_INDEX) == 1) {
                                subfolder_id.add((new Integer(child.getInt(COLUMN_ID_INDEX))));
                            }
                            db.delete(TABLE_NAME, _ID + " = " + child.getInt(COLUMN_ID_INDEX), null);
                        }
                        child.close();
                    }
                    // Swapping the two lists reuses them. The level just processed is cleared so
                    // that it can collect the next level's folders.
                    ArrayList<Integer> ofid = list_id;
                    list_id = subfolder_id;
                    subfolder_id = ofid;
                    subfolder_id.clear();
                }
            }

            // The row itself is deleted only when it has no visits. A visited bookmark stays as a
            // history row with BOOKMARK 0. Folders are created with VISITS 0, so they are deleted.
            int visits = cursor.getInt(COLUMN_VISITS_INDEX);
            int result = 0;
            if (visits == 0) {
                result = db.delete(TABLE_NAME, _ID + " = " + cursor.getInt(COLUMN_ID_INDEX), null);
            } else {
                ContentValues values = new ContentValues();
                values.put(BOOKMARK, 0);
                try {
                    result = db.update(TABLE_NAME,
                            values,
                            _ID + " = " + cursor.getInt(COLUMN_ID_INDEX),
                            null);
                } catch (IllegalStateException ise) {
                }
            }

            // The single-id form renumbers only when asked to and only after a folder was removed.
            // Deleting a plain bookmark leaves FOLDER_ID values valid.
            if (is_folder == 1 && rebuild) {
                rebuildFolderId();
            }
        } catch (Exception e) {
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    public Cursor queryFolders() {
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor c = db.query(TABLE_NAME,
                PUFFIN_HISTORY_PROJECTION,
                IS_FOLDER + " = 1", null, null, null, FOLDER_ID + " ASC");
        return c;
    }

    public int queryFolderId(int id) {
        SQLiteDatabase db = this.getReadableDatabase();
        // Falls back to ROOT_FOLDER_ID when no row has this _id.
        int folder_id = ROOT_FOLDER_ID;
        Cursor cursor = db.query(TABLE_NAME,
                PUFFIN_HISTORY_PROJECTION,
                _ID + " = " + id, null, null, null, null);
        if (cursor.moveToFirst()) {
            folder_id = cursor.getInt(COLUMN_FOLDER_ID_INDEX);
        }
        cursor.close();
        return folder_id;
    }

    public int queryFolderCount() {
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor c = db.query(TABLE_NAME,
                PUFFIN_HISTORY_PROJECTION,
                IS_FOLDER + " = 1",
                null, null, null, null);

        int count = c.getCount();
        c.close();
        return count;
    }

    public String queryBookmarkName(int id) {
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor c = db.query(TABLE_NAME,
                PUFFIN_HISTORY_PROJECTION,
                _ID + " = " + id,
                null, null, null, null);
        // Returns an empty string when no row has this _id.
        String title = "";
        if (c.moveToFirst()) {
            title = c.getString(COLUMN_TITLE_INDEX);
        }
        c.close();
        return title;
    }

    public int queryParentId(int id) {
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor c = db.query(TABLE_NAME,
                PUFFIN_HISTORY_PROJECTION,
                _ID + " = " + id,
                null, null, null, null);
        // Falls back to ROOT_FOLDER_ID when the row is missing, the same as for a top-level row.
        int parent_id = ROOT_FOLDER_ID;
        if (c.moveToFirst()) {
            parent_id = c.getInt(COLUMN_PARENT_ID_INDEX);
        }
        c.close();
        return parent_id;
    }

    public Cursor queryBookmarks(int sort, int parent_id) {
        // sort = SORT_BY_MOST_VISIT | SORT_BY_NAME
        SQLiteDatabase db = this.getReadableDatabase();
        String orderby;
        switch(sort) {
            case SORT_BY_MOST_VISIT:
                // Every ordering puts folders first (IS_FOLDER 1 before 0). The default case, for
                // any other sort value, drops the CREATED tie-break of SORT_BY_MOST_VISIT.
                orderby = IS_FOLDER + " DESC, " + VISITS + " DESC, " + DATE + " DESC, " + CREATED + " ASC";
                break;
            case SORT_BY_NAME:
                orderby = IS_FOLDER + " DESC, " + TITLE + " ASC";
                break;
            default:
                orderby = IS_FOLDER + " DESC, " + VISITS + " DESC, " + DATE + " DESC";
        }
        // Only bookmark rows directly inside parent_id are returned, not rows in deeper
        // subfolders.
        String selection = BOOKMARK + " = 1 AND " + PARENT_ID + " = " + parent_id;
        Cursor c = db.query(TABLE_NAME,
                PUFFIN_HISTORY_PROJECTION,
                selection,
                null, null, null, orderby);
        return c;
    }

    public Cursor querySuggestion(String url_title) {
        SQLiteDatabase db = this.getReadableDatabase();
        String selection = "";
        String[] selectionArgs = null;
        // With a null argument, the selection stays empty and every row is returned, newest DATE
        // first. Otherwise the text is matched as a substring of the URL only.
        if (url_title != null) {
            selection = URL + " LIKE ?";
            selectionArgs = new String[] { "%"+url_title+"%" };
        }
        Cursor c = db.query(TABLE_NAME,
                PUFFIN_HISTORY_PROJECTION,
                selection,
                selectionArgs,
                null, null, DATE + " DESC");
        return c;
    }

    public Cursor queryHistory() {
        SQLiteDatabase db = this.getReadableDatabase();
        // A bookmark appears here too once it has been visited. clearHistory zeros VISITS and
        // DATE, which removes rows from this list.
        String selection = VISITS + " > 0 AND " + DATE + " > 0 AND " + IS_FOLDER + " = 0";
        Cursor c = db.query(TABLE_NAME,
                PUFFIN_HISTORY_PROJECTION,
                selection,
                null, null, null, DATE + " DESC");
        return c;
    }

    public String queryTitle(String url) {
        Cursor cursor = getVisitedLike(url);
        String result = null;
        if (cursor != null && cursor.moveToFirst()) {
            // Position 5 is TITLE. Because bookmarks sort first, a bookmark's title wins over a
            // history row's title for the same URL.
            result = cursor.getString(5);
        }
        if (cursor != null) {
            cursor.close();
        }
        return result;
    }

    public Bitmap queryFavicon(String url) {
        Cursor cursor = getVisitedLike(url);
        Bitmap result = null;
        if (cursor != null && cursor.moveToFirst()) {
            // Reads the favicon of the first loose match. The result is null when there is no
            // match or no stored icon.
            result = convertBlobToBitmap(cursor.getBlob(COLUMN_FAVICON_INDEX));
        }
        if (cursor != null) {
            cursor.close();
        }
        return result;
    }

    public Cursor queryTopSites(int limit) {
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor c = db.query(TABLE_NAME,
                PUFFIN_HISTORY_PROJECTION,
                IS_FOLDER + " = 0 AND " + VISITS + " > 0", null,
                null, null,
                VISITS + " DESC, " + DATE + " DESC",
                limit + "");
        return c;
    }

    public Cursor queryFavoriteCandidate(String title, String url) {
        SQLiteDatabase db = this.getReadableDatabase();
        String selection = IS_FOLDER + " = 0";
        // Up to two LIKE filters are added, and their arguments are then copied into an array of
        // exact length. For example, a title of "news" with a null URL gives "is_folder = 0 AND
        // title LIKE ?" with {"%news%"}. With neither filter, every non-folder row is returned.
        String[] tempArray = new String[2];
        int length = 0;
        if (title != null && title.length() > 0) {
            selection = selection.concat(" AND " + TITLE + " LIKE ?");
            tempArray[length++] = "%"+title+"%";
        }
        if (url != null && url.length() > 0) {
            selection = selection.concat(" AND " + URL + " LIKE ?");
            tempArray[length++] = "%"+url+"%";
        }
        String[] selectionArgs = null;
        if (length > 0) {
            selectionArgs = new String[length];
        }
        for (int i = 0; i < length; i++) {
            selectionArgs[i] = tempArray[i];
        }
        Cursor c = db.query(TABLE_NAME,
                PUFFIN_HISTORY_PROJECTION,
                selection,
                selectionArgs,
                null, null, VISITS + " DESC, " + DATE + " DESC");
        return c;
    }

    public void resetVisitCount(String title, String url) {
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = getVisitedLike(url);
        if (cursor != null) {
            // The cursor starts before its first row, so moveToNext visits each loose match, and
            // each one has its visit count set to 0.
            while(cursor.moveToNext()) {
                ContentValues values = new ContentValues();
                values.put(VISITS, 0);

                db.update(TABLE_NAME,
                        values,
                        _ID + " = " + cursor.getInt(COLUMN_ID_INDEX),
                        null);
            }
            cursor.close();
        }
    }

    public void clearHistory() {
        Cursor c = null;
        SQLiteDatabase db = this.getWritableDatabase();
        try {
            String whereClause = BOOKMARK + " = 0";
            // History-only rows are deleted first. Then every remaining row, that is bookmarks and
            // folders, has VISITS and DATE zeroed so that it drops out of queryHistory and
            // queryTopSites.
            db.delete(TABLE_NAME, whereClause, null);

            ContentValues values = new ContentValues();
            values.put(VISITS, 0);
            values.put(DATE, 0);

            db.update(TABLE_NAME, values, null, null);
        } catch (IllegalStateException ise) {
            Log.e(LOGTAG, "deleteHistoryWhere", ise);
        } finally {
            if (c != null) {
                c.close();
            }
        }
    }

    public static byte[] convertBitmapToBlob(Bitmap source) {
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        // PNG is lossless, and Android ignores the quality argument for it, so 0 does not lower
        // the image quality.
        source.compress(Bitmap.CompressFormat.PNG, 0, outputStream);
        return outputStream.toByteArray();
    }

    public static Bitmap convertBlobToBitmap(byte[] source){
        Bitmap icon = null;
        // A null blob gives a null Bitmap, and BitmapFactory also returns null for bytes it cannot
        // decode.
        if (source != null) {
            icon = BitmapFactory.decodeByteArray(source, 0, source.length);
        }
        return icon;
    }

    /**
     * Records a page load without blocking the caller. A status of true counts the load as a
     * visit, and false only refreshes the date, title and icon.
     */
    public void updateVisitedHistory(final String url, final String title,
                                     final Bitmap icon, final boolean status) {
        AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... unused) {
                // Locking the helper means two visit updates run one after another, so both cannot
                // read the same visit count and write the same increment.
                synchronized(BookmarksDatabaseHelper.this) {
                    long current = (new Date()).getTime();
                    SQLiteDatabase db = BookmarksDatabaseHelper.this.getWritableDatabase();
                    Cursor cursor = null;
                    try {
                        cursor = getVisitedLike(url);

                        ContentValues values = new ContentValues();
                        // An icon is written only when one is given, so an existing favicon is not
                        // replaced by null.
                        if (icon != null) {
                            values.put(FAVICON, convertBitmapToBlob(icon));
                        }
                        values.put(DATE, current);

                        if (cursor != null && cursor.moveToFirst()) {
                            if (status) {
                                // The count comes from the first match and is written to every
                                // match. For example, with the first row at 3 visits, all matching
                                // rows get 4.
                                values.put(VISITS, cursor.getInt(COLUMN_VISITS_INDEX) + 1);
                            }
                            // Because bookmarks sort first, a first row that is not a bookmark
                            // means no match is. The page title therefore replaces stored titles
                            // only on history rows, never on a bookmark.
                            if (cursor.getInt(COLUMN_BOOKMARK_INDEX) != 1) {
                                if (title != null) {
                                    values.put(TITLE, title);
                                }
                            }
                            String ids[];
                            int count = cursor.getCount();
                            for (int i = 0; i < count; i++) {
                                cursor.moveToPosition(i);
                                ids = new String[] {Integer.valueOf(cursor.getInt(COLUMN_ID_INDEX)).toString()};
                                db.update(TABLE_NAME,
                                        values,
                                        _ID + " = ?",
                                        ids);
                            }
                        } else {
                            // Trimming happens before the insert, so the history stays near
                            // MAX_HISTORY_COUNT rows.
                            truncateHistory();

                            if (url != null) {
                                values.put(URL, url);
                            }
                            if (title != null) {
                                values.put(TITLE, title);
                            }
                            // An unvisited load is stored with VISITS 0, which keeps it out of
                            // queryHistory and queryTopSites even though DATE is set.
                            if (status) {
                                values.put(VISITS, 1);
                            } else {
                                values.put(VISITS, 0);
                            }
                            values.put(BOOKMARK, 0);
                            values.put(CREATED, 0);
                            values.put(IS_FOLDER, 0);
                            values.put(PARENT_ID, ROOT_FOLDER_ID);

                            db.insert(TABLE_NAME, null, values);
                        }

                    } catch (IllegalStateException ise) {
                        Log.e(LOGTAG, "updateVisitedHistory", ise);
                    } finally {
                        if (cursor != null) {
                            cursor.close();
                        }
                    }
                }
                return null;
            }
        };

        // Returns at once, and the row is written later on the task's background thread.
        task.execute();
    }

    /**
     * Replaces all bookmarks except the row with _id 1 inside one transaction. History rows are
     * kept. The delete and the inserts are committed only when parsing finishes; any exception
     * rolls back everything and returns false.
     */
    public boolean importBookmarks(String bookmarkXML) {
        // delete all bookmarks except record _id = 1
        SQLiteDatabase db = this.getWritableDatabase();
        db.beginTransaction();
        db.delete(TABLE_NAME,
                BOOKMARK + " = 1 AND " + _ID + " != 1",
                null);

        // use Xml.Parser to parse string
        XmlPullParser xpp;
        try {
            xpp = android.util.Xml.newPullParser();
            xpp.setInput(new StringReader(bookmarkXML));
            int eventType = xpp.getEventType();

            while (eventType != XmlPullParser.END_DOCUMENT) {
                // Only the children of a folder titled "Bookmarks" are imported, into the root;
                // exportBookmarks writes that wrapper. A folder tag without a title attribute
                // throws here and ends the whole import; the delete is rolled back and false
                // is returned.
                if(eventType == XmlPullParser.START_TAG &&
                   xpp.getName().equalsIgnoreCase(XML_FOLDER) &&
                   xpp.getAttributeValue(null, "title").
                       equalsIgnoreCase("Bookmarks")) {
                    // The helper returns once it reads the wrapper folder's END_TAG, so the next()
                    // below moves past it.
                    importBookmarks(xpp, ROOT_FOLDER_ID);
                }
                eventType = xpp.next();
            }
            // Renumbering inside the transaction commits the new FOLDER_ID values together with
            // the imported rows.
            rebuildFolderId();
            db.setTransactionSuccessful();
        } catch (Exception ex) {
            Log.e(LOGTAG, "XmlPullParser exception", ex);
            return false;
        } finally {
            db.endTransaction();
        }
        return true;
    }

    /**
     * Consumes events up to the END_TAG that closes the current folder, inserting each folder and
     * entry under parent_id. A missing created or date attribute becomes the current time, and a
     * missing visits attribute becomes 0. A non-numeric value throws, is wrapped as
     * IllegalStateException, and aborts the whole import.
     */
    private void importBookmarks(XmlPullParser xpp, int parent_id) {
        SQLiteDatabase db = this.getWritableDatabase();
        long current = (new Date()).getTime();
        int eventType;
        try {
            eventType = xpp.next();
            while (eventType != XmlPullParser.END_TAG) {
                if(eventType == XmlPullParser.START_TAG) {
                    if(xpp.getName().equalsIgnoreCase(XML_FOLDER)) {
                        ContentValues values = new ContentValues();
                        values.put(URL, "");
                        values.put(VISITS, 0);
                        values.put(DATE, 0);
                        values.put(BOOKMARK, 1);
                        values.put(TITLE, xpp.getAttributeValue(null, "title"));

                        values.put(CREATED, xpp.getAttributeValue(null, "created") == null?
                                                current :
                                                Long.parseLong(xpp.getAttributeValue(null, "created")));

                        values.put(IS_FOLDER, 1);
                        values.put(PARENT_ID, parent_id);
                        // The new folder's rowid becomes the parent of the rows nested inside it.
                        int id = (int) db.insert(TABLE_NAME, null, values);
                        importBookmarks(xpp, id);
                        // The recursive call stops on the folder's END_TAG, so the fast-forward
                        // loop below is skipped for folders.
                        eventType = xpp.getEventType();
                    } else if(xpp.getName().equalsIgnoreCase(XML_ENTRY)) {
                        ContentValues values = new ContentValues();
                        values.put(URL, xpp.getAttributeValue(null, "url"));
                        values.put(VISITS, xpp.getAttributeValue(null, "visits") == null?
                                           0 :
                                           Integer.parseInt(xpp.getAttributeValue(null, "visits")));

                        values.put(DATE, xpp.getAttributeValue(null, "date") == null?
                                         current :
                                         Long.parseLong(xpp.getAttributeValue(null, "date")));

                        values.put(BOOKMARK, 1);
                        values.put(TITLE, xpp.getAttributeValue(null, "title"));

                        values.put(CREATED, xpp.getAttributeValue(null, "created") == null?
                                                current :
                                                Long.parseLong(xpp.getAttributeValue(null, "created")));

                        values.put(IS_FOLDER, 0);
                        values.put(PARENT_ID, parent_id);
                        int id = (int) db.insert(TABLE_NAME, null, values);
                    }

                    // fast forward through the nested tags
                    while(eventType != XmlPullParser.END_TAG) {
                        eventType = xpp.next();
                    }
                }
                eventType = xpp.next();
            }
        } catch (Exception ex) {
            Log.e(LOGTAG, "XmlPullParser exception", ex);
            throw new IllegalStateException(ex);
        }
    }

    /**
     * Returns the XML as a string, or null when serialization fails. Children of the root are
     * written inside a folder titled "Bookmarks", which is the wrapper importBookmarks looks for.
     */
    public String exportBookmarks(ContentResolver contentResolver) {
        String result = null;
        XmlSerializer serializer = Xml.newSerializer();
        StringWriter writer = new StringWriter();
        try {
            serializer.setOutput(writer);
            serializer.setFeature("http://xmlpull.org/v1/doc/features.html#indent-output", true);
            serializer.startDocument("utf-8", false);
            serializer.startTag(null, XML_FOLDER);
            serializer.attribute(null, TITLE, "Bookmarks");

            exportBookmarks(contentResolver, serializer, ROOT_FOLDER_ID);

            serializer.endTag(null, XML_FOLDER);
            serializer.endDocument();
        } catch (Exception ex) {
            Log.e(LOGTAG, "XmlSerializer exception", ex);
            return result;
        }

        result = writer.toString();
        return result;
    }

    /**
     * Writes the bookmarks and folders under parent_id in SORT_BY_MOST_VISIT order, recursing into
     * each folder. The attribute names reuse the column constants, so they match the names
     * importBookmarks reads. A failure on one row is logged, and the remaining rows are still
     * written.
     */
    private void exportBookmarks(ContentResolver contentResolver, XmlSerializer serializer, int parent_id) {
        Cursor cursor = queryBookmarks(SORT_BY_MOST_VISIT, parent_id);
        for (int i = 0; i < cursor.getCount(); i++) {
            cursor.moveToPosition(i);
            try {
                if (cursor.getInt(COLUMN_IS_FOLDER_INDEX) == 1) {
                    // The folder with _id 1 and everything inside it is left out of the export.
                    if (cursor.getInt(COLUMN_ID_INDEX) == 1) {
                        // do nothing
                    } else {
                        serializer.startTag(null, XML_FOLDER);
                        serializer.attribute(null, TITLE, cursor.getString(COLUMN_TITLE_INDEX));
                        serializer.attribute(null, CREATED, Long.valueOf(cursor.getLong(COLUMN_CREATED_INDEX)).toString());
                        exportBookmarks(contentResolver, serializer, cursor.getInt(COLUMN_ID_INDEX));
                        serializer.endTag(null, XML_FOLDER);
                    }
                } else {
                    serializer.startTag(null, XML_ENTRY);
                    serializer.attribute(null, TITLE, cursor.getString(COLUMN_TITLE_INDEX));
                    serializer.attribute(null, URL, cursor.getString(COLUMN_URL_INDEX));
                    serializer.attribute(null, VISITS, cursor.getString(COLUMN_VISITS_INDEX));
                    serializer.attribute(null, DATE, Long.valueOf(cursor.getLong(COLUMN_DATE_INDEX)).toString());
                    serializer.attribute(null, CREATED, Long.valueOf(cursor.getLong(COLUMN_CREATED_INDEX)).toString());
                    serializer.endTag(null, XML_ENTRY);
                }
            } catch (Exception ex) {
                Log.e(LOGTAG, "XmlSerializer exception", ex);
            }
        }
        if (cursor != null) {
            cursor.close();
        }
    }

    private final void addOrUrlEquals(StringBuilder sb) {
        sb.append(" OR url = ");
    }

    private final Cursor getVisitedLike(String url) {
        boolean secure = false;
        String strippedUrl = url;
        if (strippedUrl.startsWith("http://")) {
            strippedUrl = url.substring(7);
        } else if (strippedUrl.startsWith("https://")) {
            strippedUrl = url.substring(8);
            secure = true;
        }

        // A URL must match the URL in the history database MINUS the
        // "www." and the protocol when it is saved. A match occurs if
        // we ignore either of those arguments.
        String strippedWww = strippedUrl;
        if (strippedWww.startsWith("www.")) {
            strippedWww = strippedWww.substring(4);
        }

        StringBuilder whereClause = new StringBuilder(URL + " = ");
        if (secure) {
            // appendEscapedSQLString quotes each variant and doubles any apostrophe, so URLs go
            // into the WHERE clause as literals.
            DatabaseUtils.appendEscapedSQLString(whereClause, "https://" + strippedWww);
            addOrUrlEquals(whereClause);
            DatabaseUtils.appendEscapedSQLString(whereClause, "https://www." + strippedWww);
        } else {
            DatabaseUtils.appendEscapedSQLString(whereClause, strippedWww);
            addOrUrlEquals(whereClause);
            String wwwString = "www." + strippedWww;
            DatabaseUtils.appendEscapedSQLString(whereClause, wwwString);
            addOrUrlEquals(whereClause);
            DatabaseUtils.appendEscapedSQLString(whereClause, "http://" + strippedWww);
            addOrUrlEquals(whereClause);
            DatabaseUtils.appendEscapedSQLString(whereClause, "http://" + wwwString);
        }

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.query(TABLE_NAME,
                PUFFIN_HISTORY_PROJECTION,
                whereClause.toString(),
                null, null, null, BOOKMARK + " DESC");

        return cursor;
    }

    /**
     * History rows are sorted by DATE ascending, so the first rows are the oldest. The moveToNext
     * check stops early if fewer than TRUNCATE_N_OLDEST rows remain.
     */
    private void truncateHistory() {
        Cursor cursor = null;
        SQLiteDatabase db = this.getWritableDatabase();
        try {
            cursor = db.query(TABLE_NAME, TRUNCATE_HISTORY_PROJECTION,
                                             BOOKMARK + " = 0",
                                             null, null, null, DATE);
            if (cursor != null && cursor.moveToFirst()) {
                int count = cursor.getCount();
                if (count >= MAX_HISTORY_COUNT) {
                    for (int i = 0; i < TRUNCATE_N_OLDEST; i++) {
                        db.delete(TABLE_NAME, _ID + " = " + cursor.getInt(TRUNCATE_HISTORY_PROJECTION_ID_INDEX), null);
                        if(!cursor.moveToNext()) {
                            break;
                        }
                    }
                }
            }
        } catch (Exception e) {
            Log.e(LOGTAG, "truncateHistory", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Numbers folders in depth-first preorder: each folder takes the next mFolderId and its level,
     * and then its subfolders are numbered before its next sibling. Siblings go in _id order. For
     * example, top-level A (_id 1) containing C (_id 7), followed by top-level B (_id 4), gives A
     * 0 at level 1, C 1 at level 2 and B 2 at level 1. Folders not reachable from the root are not
     * touched.
     */
    private void rebuildFolderId(int parent, int level) {
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.query(TABLE_NAME,
                PUFFIN_HISTORY_PROJECTION,
                IS_FOLDER + " = 1 AND " + PARENT_ID + " = " + parent,
                null,
                null,
                null,
                _ID + " ASC");
        int id;
        for (int i = 0; i < cursor.getCount(); i++) {
            cursor.moveToPosition(i);
            id = cursor.getInt(COLUMN_ID_INDEX);

            ContentValues values = new ContentValues();
            values.put(FOLDER_ID, mFolderId++);
            values.put(FOLDER_LEVEL, level);

            db.update(TABLE_NAME, values, _ID + " = " + id, null);
            rebuildFolderId(id, level + 1);
        }
        if (cursor != null) {
            cursor.close();
        }
    }

    /**
     * The counter must be reset here, since each recursive call continues from the current
     * mFolderId.
     */
    private void rebuildFolderId() {
        mFolderId = 0;
        rebuildFolderId(ROOT_FOLDER_ID, 1);
    }
}
