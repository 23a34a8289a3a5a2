/*
 * Bridges native browser code to an app-side implementation of ChestnutCallbacks, held in a static
 * field. init creates the single instance once, storing the callbacks before the private
 * constructor calls native ni with the data path and context; later init calls change nothing.
 * Native code then calls the NativeCallback methods and the two CalledByNative methods, most of
 * which forward their arguments to the matching callbacks method and return its result unchanged.
 * Speed dials go to SpeedDialManager instead, and a few callbacks answer fixed values.
 */
package com.fenvoro.lemonade.chestnut;

import android.content.Context;
import android.util.Pair;

import com.fenvoro.lemonade.chestnut.model.BookmarkNode;
import com.fenvoro.lemonade.chestnut.model.BrowsingHistory;
import com.fenvoro.lemonade.chestnut.model.ChestnutDownloadRecord;
import com.fenvoro.lemonade.chestnut.model.MostVisitedSite;
import com.fenvoro.lemonade.chestnut.model.PuffinFbNativeAd;
import com.fenvoro.lemonade.chestnut.model.SpeedDial;
import com.fenvoro.lemonade.chestnut.model.Theme;
import com.fenvoro.lemonade.chestnut.model.ThemeDetail;

import java.util.Map;

import org.chromium.base.annotations.CalledByNative;

import unnamed.EventDispatcher;
import unnamed.SpeedDialManager;
import unnamed.BrowserDataClearedEvent;

public class ChestnutClient {

    private static final String LOGTAG = ChestnutClient.class.getCanonicalName();

    /**
     * Null until init runs and never cleared in this class, so getInstance returns null before
     * init.
     */
    private static ChestnutClient instance = null;

    private long mNativeClass;

    /**
     * Static and assigned only by the first init, before the instance exists; a null passed there
     * makes every forwarding call throw NullPointerException.
     */
    private static ChestnutCallbacks callbacks;

    public static enum ImageType {
        Favicon,
        Screenshot;

        /**
         * Decodes the native integer: 0 is Favicon, 1 is Screenshot, and any other value such as 2
         * throws IllegalArgumentException, which escapes through getImage.
         */
        static ImageType fromValue(int nativeValue) {
            switch (nativeValue) {
                case 0:
                    return Favicon;
                case 1:
                    return Screenshot;
                default:
                    throw new IllegalArgumentException("Unsupported value - " + nativeValue);
            }
        }
    }

    /**
     * Each method here backs one forwarding method below; the implementation's return values reach
     * native code without checks.
     */
    public interface ChestnutCallbacks {
        MostVisitedSite[] getMostVisitedSites(int maxCount);
        BookmarkNode[] getBookmarks(int folder);
        BookmarkNode[] getBookmarkFolders();
        void removeBookmarks(int[] ids);
        void sortBookmarks(int folder, int[] ids);
        void moveBookmarks(int folder, int[] ids);
        int addBookmark(int folderId, String title, String url);
        void editBookmark(int id, String title, String url);
        int addBookmarkFolder(int parentFolderId, String name);
        void editBookmarkFolder(int id, String name);

        void getImage(String url, ImageType type, int size);
        void addMostVisitedBlacklistEntry(String url);
        void clearMostVisitedSitesBlacklist();

        void requestFbAd(long requestId);
        void sendFlurryEvent(String text);
        boolean removeFbAd();
        boolean clickFbAd();

        void setStorageItem(String key, String value);
        void removeStorageItem(String key);
        void removeAllStorageItems();
        Pair[] loadStorage();

        long[] getDataUsage();
        BrowsingHistory[] getBrowsingHistories(long timestamp, int maxcount);
        void removeBrowsingHistory(int id);
        void clearBrowsingHistories(long timestamp);
        ChestnutDownloadRecord[] getDownloads();
        void removeDownload(int id);
        void clearDownloads(String dirPath);
        void openDownload(int id);
        float getDownloadProgress(int id);
        void setSetting(String key, String value);
        String getSetting(String key);
        Map<String, String> getAllSettings();
        String getDownloadDirOnSdCard();
        String[] getSupportedSearchEngines();
        Theme[] getBuiltinThemes();
        void importBookmarks();
        void exportBookmarks();
        void clearBrowserData(int types);
        String getAppVersion();
    }

    /**
     * Only the first call has effect: a second call with other callbacks or another data path is
     * ignored, and the earlier callbacks stay in use.
     */
    public static void init(ChestnutCallbacks callbacks, String dataPath, Context context) {
        if (instance == null) {
            ChestnutClient.callbacks = callbacks;
            instance = new ChestnutClient(dataPath, context);
        }
    }

    public static ChestnutClient getInstance() {
        return instance;
    }

    private native void ni(String path, Context context);

    /**
     * Reachable only through init, which guarantees callbacks is assigned before ni runs.
     */
    private ChestnutClient(String path, Context context) {
        ni(path, context);
    }

    /**
     * Static and backed by a static native method, so it needs no instance.
     */
    public static String getPlatformInfo() {
        return gsa();
    }

    public native String grak();

    public native String gre();

    public native String gsetpu(String name);

    public native String gstpu(String key);

    public native String gdnpu(String url);

    public native String gbmpu(String str);

    public native String ghispu(String url);

    public native String gmvspu(String url);

    public native void gimgc(int type, byte[] bytes, String url);

    private static native String gsa();

    private String cachedString = null;

    private native void rfbacb(long requestId, String url, PuffinFbNativeAd fbAd);
    /**
     * Public entry that forwards the request id, URL and ad to native rfbacb unchanged.
     */
    public final void sendFbAd(long requestId, String url, PuffinFbNativeAd fbAd) {
        rfbacb(requestId, url, fbAd);
    }

    /**
     * Does nothing; no callbacks method is involved.
     */
    public void syncBookmarksNativeCallback() {}

    /**
     * Like the forwarding methods that follow, it hands the argument on untouched and returns
     * whatever the callbacks give, including null.
     */
    public MostVisitedSite[] getMostVisitedSitesNativeCallback(int maxCount) {
       return callbacks.getMostVisitedSites(maxCount);
    }

    public BookmarkNode[] getBookmarksNativeCallback(int folder) {
       return callbacks.getBookmarks(folder);
    }

    public BookmarkNode[] getBookmarkFoldersNativeCallback() {
        return callbacks.getBookmarkFolders();
    }

    public void removeBookmarksNativeCallback(int[] ids) {
        callbacks.removeBookmarks(ids);
    }

    public void sortBookmarksNativeCallback(int folder, int[] ids) {
        callbacks.sortBookmarks(folder, ids);
    }

    public void moveBookmarksNativeCallback(int destinationFolder, int[] ids) {
        callbacks.moveBookmarks(destinationFolder, ids);
    }

    public int addBookmarkNativeCallback(int folderId, String title, String url) {
        return callbacks.addBookmark(folderId, title, url);
    }

    public void editBookmarkNativeCallback(int id, String title, String url) {
        callbacks.editBookmark(id, title, url);
    }

    public int addBookmarkFolderNativeCallback(int folderId, String title) {
        return callbacks.addBookmarkFolder(folderId, title);
    }

    public void editBookmarkFolderNativeCallback(int id, String title) {
        callbacks.editBookmarkFolder(id, title);
    }

    /**
     * Answers null without consulting callbacks, whatever name is asked for.
     */
    public ThemeDetail getThemeDetailNativeCallback(String name) {
        return null;
    }

    /**
     * Always reports false, and no download is started here.
     */
    public boolean downloadThemeNativeCallback(String name) {
        return false;
    }

    /**
     * Native code passes the image type as an int, converted through ImageType.fromValue before
     * reaching callbacks.
     */
    @CalledByNative
    public void getImage(String url, int type, int size) {
        callbacks.getImage(url, ImageType.fromValue(type), size);
    }

    public String getSettingNativeCallback(String name) {
        return callbacks.getSetting(name);
    }

    public Map<String, String> getAllSettingsNativeCallback() {
        return callbacks.getAllSettings();
    }

    public String[] getSupportedSearchEnginesNativeCallback() {
        return callbacks.getSupportedSearchEngines();
    }

    public String getDownloadDirOnSdCardNativeCallback() {
        return callbacks.getDownloadDirOnSdCard();
    }

    public void setSettingNativeCallback(String name, String value) {
        callbacks.setSetting(name, value);
    }

    public void addToMostVisitedSitesBlacklistNativeCallback(String url) {
        callbacks.addMostVisitedBlacklistEntry(url);
    }

    public void clearMostVisitedSitesBlacklistNativeCallback() {
        callbacks.clearMostVisitedSitesBlacklist();
    }

    /**
     * Only prints a marker to standard output; unlike removeFBAdNativeCallback it does not reach
     * callbacks.
     */
    public void removeFbAdNativeCallback(int chn) {
        System.out.println(">>>>nativeRemoveFbAd");
    }

    @CalledByNative
    public void requestFBAd(long requestId) {
        callbacks.requestFbAd(requestId);
    }

    /**
     * The id argument is dropped, because callbacks.removeFbAd takes no parameters; the same holds
     * for clickFBAdNativeCallback.
     */
    public boolean removeFBAdNativeCallback(String id) {
        return callbacks.removeFbAd();
    }

    public boolean clickFBAdNativeCallback(String id) {
        return callbacks.clickFbAd();
    }

    public void setStorageItemNativeCallback(String key, String value) {
        callbacks.setStorageItem(key, value);
    }

    public void removeStorageItemNativeCallback(String key) {
        callbacks.removeStorageItem(key);
    }

    public void removeAllStorageItemsNativeCallback() {
        callbacks.removeAllStorageItems();
    }

    /**
     * Returns raw Pair objects as the callbacks build them, with no type checks on keys or values.
     */
    public Pair[] loadStorageNativeCallback() {
        return callbacks.loadStorage();
    }

    public long[] getDataUsageNativeCallback() {
        return callbacks.getDataUsage();
    }

    /**
     * The timestamp and maxcount go to callbacks unchanged; no limit is enforced here.
     */
    public BrowsingHistory[] getBrowsingHistoriesNativeCallback(long timestamp, int maxcount) {
        return callbacks.getBrowsingHistories(timestamp, maxcount);
    }

    public void clearBrowsingHistoriesNativeCallback(long timestamp) {
        callbacks.clearBrowsingHistories(timestamp);
    }

    public void removeBrowsingHistoryNativeCallback(int id) {
        callbacks.removeBrowsingHistory(id);
    }

    public ChestnutDownloadRecord[] getDownloadsNativeCallback() {
        return callbacks.getDownloads();
    }

    /**
     * The argument is named position here but is passed to callbacks as an id, unchanged; the open
     * and progress methods below do the same.
     */
    public void removeDownloadNativeCallback(int position) {
        callbacks.removeDownload(position);
    }

    public void clearDownloadsNativeCallback(String dirPath) {
        callbacks.clearDownloads(dirPath);
    }

    public void openDownloadNativeCallback(int position) {
        callbacks.openDownload(position);
    }

    public float getDownloadProgressNativeCallback(int position) {
        return callbacks.getDownloadProgress(position);
    }

    public void importBookmarksNativeCallback() {
        callbacks.importBookmarks();
    }

    public void exportBookmarksNativeCallback() {
        callbacks.exportBookmarks();
    }

    public void clearBrowserDataNativeCallback(int types) {
        callbacks.clearBrowserData(types);
        // The cleared event is posted only after callbacks.clearBrowserData returns, so an
        // exception there skips it.
        EventDispatcher.post(new BrowserDataClearedEvent());
    }

    public String getAppVersionNativeCallback() {
        return callbacks.getAppVersion();
    }

    public void sendFlurryEventNativeCallback(String text) {
        callbacks.sendFlurryEvent(text);
    }

    public Theme[] getBuiltinThemesNativeCallback() {
        return callbacks.getBuiltinThemes();
    }

    /**
     * Speed dials bypass callbacks and come from the SpeedDialManager singleton.
     */
    public SpeedDial[] getSpeedDialsNativeCallback() {
        return SpeedDialManager.getInstance().getSpeedDials();
    }

    /**
     * Always returns true once removeSpeedDial returns; an exception from it propagates instead.
     */
    public boolean removeSpeedDialNativeCallback(String url) {
        SpeedDialManager.getInstance().removeSpeedDial(url);
        return true;
    }
}
