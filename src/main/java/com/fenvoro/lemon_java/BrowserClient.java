/*
 * Bridges a native browser engine and the Android activity that shows it, as one process-wide
 * instance made by create() and kept in a static field. Java callers reach the engine through thin
 * public wrappers around native methods. The engine calls back through the methods ending in
 * NativeCallback, which read the BrowserSettings filled by loadSettings(), read device, clipboard
 * and preference data, show dialogs, or pass events to the registered listener lists. The
 * constructor attaches the activity, registers listeners and pushes settings before it opens the
 * session. release() detaches the activity and empties every list, and create() can later attach a
 * new activity to the same instance.
 */
package com.fenvoro.lemon_java;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.text.ClipboardManager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.fenvoro.puffin.R;
import java.io.File;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import unnamed.PollRunnable;
import unnamed.UpgradeChangeListener;
import unnamed.RequireUpgradeChangeListener;
import unnamed.PivotIdListener;
import unnamed.LicenseOkListener;
import unnamed.ReportListener;
import unnamed.SaveLinkListener;
import unnamed.LocationPermissionCallback;
import unnamed.RateLaterListener;
import unnamed.RateNeutralListener;
import unnamed.RatePositiveListener;
import unnamed.RateCheckRunnable;
import unnamed.InsecureCancelListener;
import unnamed.InsecureLeaveListener;
import unnamed.InsecureProceedListener;
import unnamed.ProxyAuthRunnable;
import unnamed.UiCallbacks;
import unnamed.BrowserSettings;
import unnamed.ProgressListener;
import unnamed.SearchTagListener;
import unnamed.SyncListener;
import unnamed.AccountCallback;
import unnamed.ConnectionStateListener;
import unnamed.DataSavingsMode;
import unnamed.DataSavingsReporter;
import unnamed.HistoryProvider;
import unnamed.DownloadRequest;
import unnamed.DownloadType;
import unnamed.PuffinAppsManager;
import unnamed.PermissionHelper;
import unnamed.HostComponents;
import unnamed.StringRes;
import unnamed.SearchTagManager;
import unnamed.DialogBuilder;

/**
 * Registered with the platform LocationManager as the receiver of location fixes, so
 * onLocationChanged hands each fix to the engine through setLocation.
 */
public class BrowserClient implements LocationListener {

    /** Told of the connection by the tab manager. */
    public interface onConnectionStateListener {
        /** from is the time of the change, in milliseconds. */
        void onUIStateChanged(int state, long from);

        /** The client connected in a new session, so pages of the old one are gone. */
        void onBrowserClientConnectedAsNew();

        void onReload();
    }

    /**
     * Status codes that getStatus() returns and that state callbacks carry; isReady, needsRestart
     * and onConnectionStateChangedNativeCallback compare against them.
     */
    public static int STATE_IDLE = 0;
    public static int STATE_LOADING = 1;
    public static int STATE_READY = 2;
    public static int STATE_ERROR = 3;
    public static int STATE_DONE = 4;
    /**
     * 3 × 24 × 60 × 60 × 1000 = 259,200,000 ms; read only through getThreeDaysInMillis().
     */
    private static long mThreeDaysInMillis = 259200000L;
    /**
     * 7 × 86,400,000 = 604,800,000 ms; read only through getWeekInMillis().
     */
    private static long mWeekInMillis = 604800000L;
    /**
     * Set once by create() and returned by getInstance(). release() leaves it in place, so
     * getInstance() returns the released instance until create() attaches new host components.
     */
    private static BrowserClient mBrowserClientInstance = null;
    /**
     * Static so it can be set before any instance exists; the engine reads it through
     * getFontFilePathNativeCallback.
     */
    private static String mFontFilePath = null;
    /**
     * Set by pausePendingBrowser/resumePendingBrowser when no instance exists yet.
     * onClientDidConnectNativeCallback replays them on the next connect, resume before pause, so
     * if both are set the browser ends up paused.
     */
    public static boolean pendingPauseAction = false;
    public static boolean pendingResumeAction = false;
    public static final int SIGN_IN_SUCCESS = 0;
    public static final int SIGN_IN_TOO_MANY_TIMES = 1;
    public static final int SIGN_IN_TWO_STEP_VERIFICATION = 2;
    // The flash trial and referral state, which the engine sets.
    public static boolean sFlashEnabled = false;
    public static String sFlashExpiredDate = null;
    public static long sFlashExpiredTimeStamp = 0L;
    public static boolean sReferralUsed = false;
    /**
     * Allows one proxy login prompt at a time; set when the prompt is posted and cleared through
     * the static setProxyAuthPending.
     */
    private boolean proxyAuthPending;
    /**
     * openPage passes this as the last (newSession) argument of openPageWithParams.
     */
    private boolean reuseView;
    /**
     * Replaced by setHostComponents and set to null by release(); most callbacks below dereference
     * it, so they need an attached activity.
     */
    public Activity activity;
    public UiCallbacks uiCallbacks;
    private HostComponents host;
    /**
     * The view that the next createBrowserPageNativeCallback returns, handed over once and then
     * cleared.
     */
    private PuffinView pendingView;
    /**
     * Result of the last onClientPollNetworkConnectionNativeCallback.
     */
    private boolean networkAvailable;
    /**
     * Milliseconds that startPolling waits before pollRunnable runs; 5000 until setRetryDelay
     * changes it.
     */
    private int retryDelayMs = 5000;
    private int mNativeClass = 0;
    /**
     * Raw lists filled by the add methods, which skip an entry already present (compared with
     * equals), so registering twice still gives one notification.
     */
    private ArrayList connectionListeners = new ArrayList();
    private ArrayList syncListeners = new ArrayList();
    private ArrayList pivotDataListeners = new ArrayList();
    private ArrayList pivotIdListeners = new ArrayList();
    /**
     * Holds onConnectionStateListener entries, while connectionViews holds ConnectionStateListener
     * entries; the callbacks notify each list through its own methods.
     */
    private ArrayList connectionStateListeners = new ArrayList();
    private ArrayList connectionViews = new ArrayList();
    private ArrayList accountListeners = new ArrayList();
    /**
     * One line per state, error or connect event, built by logConnection and returned by
     * getConnectionLog.
     */
    private StringBuilder connectionLog = new StringBuilder();
    private boolean inBackground = false;
    /**
     * Kept as one instance so postEnterBackground and cancelEnterBackground post and remove
     * exactly the same Runnable.
     */
    private Runnable enterBackgroundTask = new Runnable() {
        public void run() {
            setInBackground(true);
        }
    };
    /**
     * Filled by loadSettings and read by the setting callbacks, which the engine calls when it
     * needs a value.
     */
    private BrowserSettings settings = new BrowserSettings(this);
    /**
     * Created on the thread that constructs the client, so every post and postDelayed below runs
     * on that thread's Looper; the no-argument Handler constructor throws on a thread without one.
     */
    public Handler handler = new Handler();
    /**
     * True until resume() runs; pause() sets it again, and resume() only calls resumeBrowserTimers
     * when it is true.
     */
    private boolean pollingEnabled = true;
    private boolean serviceActive = true;
    /**
     * True until the first onClientDidConnectNativeCallback. While true, a LOADING state is not
     * reported as reconnecting, and the rate check and first-connect notice run when it ends.
     */
    private boolean firstConnect = true;
    private HistoryProvider historyProvider = null;
    /**
     * Maps a URL to a DownloadType. Each entry is removed by the first download prompt for that
     * URL, which sends the download to the cloud without asking.
     */
    private Map downloadHandlers = new HashMap();
    private boolean pendingFlag = false;
    private long lastLocationTime = 0L;
    private LocationManager mLocationManager = null;
    /**
     * Last value from onReportConnectionProgressNativeCallback.
     */
    private float connectionProgress = 0.0F;
    /**
     * Starts true; only licenseCheckFailedNativeCallback changes it, to false, and nothing here
     * sets it back.
     */
    private boolean licenseValid = true;
    /**
     * The most recent upgrade popup; each upgrade suggestion or requirement replaces it.
     */
    public PopupUIView upgradePopup = null;
    /**
     * Created in the constructor; it allows duplicates, since addMediaPlayer does not check
     * contains.
     */
    private ArrayList mediaPlayers;
    /**
     * Created last in the constructor; startPolling posts it and stopPolling and resume remove it.
     */
    private Runnable pollRunnable;

    // Static entry points used by the helper classes that act on a client.
    public static void showRateDialog(BrowserClient client) {
        client.showRateDialog();
    }

    /**
     * Returns the value it stored, so a helper can assign and test the flag in one expression.
     */
    public static boolean setProxyAuthPending(BrowserClient client, boolean pending) {
        client.proxyAuthPending = pending;
        return pending;
    }

    public static long getThreeDaysInMillis() {
        return mThreeDaysInMillis;
    }

    public static long getWeekInMillis() {
        return mWeekInMillis;
    }

    public static void startLocationUpdates(BrowserClient client) {
        client.startLocationUpdates();
    }

    /**
     * Only builds and prints an exception carrying the current thread id to the log; nothing is
     * thrown, so the caller goes on running.
     */
    public static void nativeCrashedNativeCallback() {
        new RuntimeException("crashed here (native trace should follow after the Java trace. Please use gdb to attach the process now. TID=" +
                             android.os.Process.myTid() + " )").printStackTrace();
    }

    /**
     * Order matters. Host components come first because loadSettings and openSessionForActivity
     * read this.activity. The history and apps listeners are registered before the session opens
     * so they see its first events. loadSettings ends in applySettings, so settings reach the
     * engine before the session starts.
     */
    protected BrowserClient(Activity activity, String sessionId, HostComponents hostComponents, UiCallbacks uiCallback, boolean enablePage) {
        setHostComponents(activity, hostComponents, uiCallback);
        historyProvider = new HistoryProvider();
        addConnectionListener(historyProvider);
        addPivotDataListener(SearchTagManager.getInstance());
        addConnectionListener(PuffinAppsManager.forActivity(activity));
        mediaPlayers = new ArrayList();
        loadSettings();
        openSessionForActivity(sessionId, this.activity, enablePage);
        recordFirstLaunchTime();
        pollRunnable = new PollRunnable(this);
    }

    /**
     * The first call picks BrowserClientHoneyComb or BrowserClient by API level and opens the
     * session. Later calls only swap the activity, host and callbacks, and sessionId and openUrl
     * are ignored.
     */
    public static BrowserClient create(Activity activity, String sessionId,
                                        HostComponents hostComponents, UiCallbacks uiCallbacks,
                                        boolean openUrl) {
        if (mBrowserClientInstance == null) {
            if (LemonUtilities.apiLevelBeyond11()) {
                mBrowserClientInstance = new BrowserClientHoneyComb(activity
                        , sessionId, hostComponents, uiCallbacks, openUrl);
            } else {
                mBrowserClientInstance = new BrowserClient(activity,
                        sessionId, hostComponents, uiCallbacks, openUrl);
            }
        } else {
            mBrowserClientInstance.setHostComponents(activity,
                    hostComponents, uiCallbacks);
        }
        return mBrowserClientInstance;
    }

    /**
     * Swaps the three references only; listener lists, the session and settings stay as they are.
     */
    public void setHostComponents(Activity activity,
            HostComponents hostComponents, UiCallbacks uiCallback) {
        this.activity = activity;
        host = hostComponents;
        uiCallbacks = uiCallback;
    }

    public static BrowserClient getInstance() {
        return mBrowserClientInstance;
    }

    public static void setFontFilePath(String fontFilePath) {
        mFontFilePath = fontFilePath;
    }

    /**
     * Detaches everything tied to an activity and stops location updates if a manager was ever
     * created. The instance itself stays in mBrowserClientInstance for reuse by create().
     */
    public void release() {
        activity = null;
        host = null;
        uiCallbacks = null;
        connectionListeners.clear();
        syncListeners.clear();
        pivotDataListeners.clear();
        pivotIdListeners.clear();
        connectionStateListeners.clear();
        connectionViews.clear();
        accountListeners.clear();
        PuffinAppsManager.clear();
        if (mLocationManager != null)
            mLocationManager.removeUpdates(this);
    }

    /**
     * Writes the UTC time only when no value is stored yet, so later launches keep the first one.
     * Locale.ENGLISH keeps the digits of the "yyyy-MM-dd HH:mm:ss" form in ASCII on any device
     * locale.
     */
    private void recordFirstLaunchTime() {
        SharedPreferences sharedPreferences = PreferenceManager
                .getDefaultSharedPreferences(activity);
        if (sharedPreferences.getString("first_launch_time", null) == null) {
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
                    "yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
            simpleDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
            String launchTime = simpleDateFormat.format(new Date());
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putString("first_launch_time", launchTime);
            editor.apply();
        }
    }

    /**
     * Returns "" when recordFirstLaunchTime never stored a time; it answers the
     * "QueryFirstLaunchTime" web message.
     */
    private String getFirstLaunchTime() {
        return PreferenceManager.getDefaultSharedPreferences(activity)
                .getString("first_launch_time", "");
    }

    public float getConnectionProgress() {
        return connectionProgress;
    }

    /**
     * With an instance the browser resumes at once; without one, the flag makes the next connect
     * callback do it.
     */
    public static void resumePendingBrowser() {
        BrowserClient browserClient = getInstance();
        if (browserClient != null)
            browserClient.resumeBrowser();
        else
            pendingResumeAction = true;
    }

    public static void pausePendingBrowser() {
        BrowserClient browserClient = getInstance();
        if (browserClient != null)
            browserClient.pauseBrowser();
        else
            pendingPauseAction = true;
    }

    /**
     * Deletes autoComplete.xml from the app's files directory; File.delete returns false without
     * throwing when the file is absent, and that result is dropped here.
     */
    public static void setAutoCompleteFile(Context context) {
        new File(context.getFilesDir(), "autoComplete.xml").delete();
    }

    public void clearDiskCache() {
        clearDiskCacheNative();
    }

    public void clearSessionPages() {
        clearSessionPagesNative();
    }

    public void clearAllTabs() {
        clearAllTabsNative();
    }

    public void addPivotDataListener(SearchTagListener pvd) {
        if (!pivotDataListeners.contains(pvd))
            pivotDataListeners.add(pvd);
    }

    public void addConnectionListener(ProgressListener cl) {
        if (!connectionListeners.contains(cl))
            connectionListeners.add(cl);
    }

    public void removeConnectionListener(ProgressListener cl) {
        connectionListeners.remove(cl);
    }

    public void addConnectionStateListener(onConnectionStateListener listener) {
        if (!connectionStateListeners.contains(listener))
            connectionStateListeners.add(listener);
    }

    /**
     * Overload picked by the argument's static type: ConnectionStateListener entries go to
     * connectionViews. An argument whose type implements both interfaces makes the call ambiguous
     * until it is cast.
     */
    public void addConnectionStateListener(ConnectionStateListener listener) {
        if (!connectionViews.contains(listener))
            connectionViews.add(listener);
    }

    /**
     * Sync listeners receive the sign-in, sync-start, device-list and sync-error callbacks further
     * down.
     */
    public void registerSettingsView(SyncListener listener) {
        if (!syncListeners.contains(listener))
            syncListeners.add(listener);
    }

    public void unregisterSettingsView(SyncListener listener) {
        syncListeners.remove(listener);
    }

    public void addPuffinAccountListener(AccountCallback listener) {
        if (!accountListeners.contains(listener))
            accountListeners.add(listener);
    }

    public void removePuffinAccountListener(AccountCallback listener) {
        accountListeners.remove(listener);
    }

    /**
     * Asks the account service for the user's account. No account service can be reached from
     * here, so the account screens are told so; like the service's reply, the answer comes later
     * on the UI thread.
     */
    public void requestPuffinAccount() {
        replyToAccountListeners(listener -> listener.onPuffinAccountError("account service unavailable"));
    }

    public void activatePuffinAccount(String email) {
        replyToAccountListeners(listener -> listener.onPuffinAccountActivateFailed("account service unavailable"));
    }

    public void registerPuffinAccount(String email, String code) {
        replyToAccountListeners(listener -> listener.onPuffinAccountRegisterFailed("account service unavailable"));
    }

    /** Hands the account screens their reply on the UI thread, after the request returns. */
    private void replyToAccountListeners(java.util.function.Consumer<AccountCallback> reply) {
        // Posting means each reply arrives after the requesting method has returned, on the
        // handler's thread. The list is read when the post runs, so a listener removed in between
        // gets nothing, and after release() the loop finds an empty list.
        handler.post(() -> {
            for (int i = 0; i < accountListeners.size(); i++)
                reply.accept((AccountCallback) accountListeners.get(i));
        });
    }

    /** Gives a fresh address to fetch a download page from; "" means the page's own address. */
    public interface UrlResolver {
        String resolve(Object context, Object params, String url);
    }

    /** The cloud service that hands out fresh download addresses can't be reached: "" always. */
    public final UrlResolver urlResolver = (context, params, url) -> "";

    public Object getResolveContext() {
        return activity;
    }

    public Object getResolveParams() {
        return null;
    }

    /**
     * The promotion answers come straight from the engine's native queries; nothing is cached on
     * the Java side.
     */
    public boolean isEduPromotionEnabled() {
        return qee();
    }

    public boolean isViralPromotionEnabled() {
        return qve();
    }

    public boolean isGiftPromotionEnabled() {
        return qpage();
    }

    public int getPuffinAccountPromotionType() {
        return qpat();
    }

    // Without an account service, signing in is never offered, required or suggested.
    public boolean isAccountSignInOffered() {
        return false;
    }

    public boolean isAccountSignInRequired() {
        return false;
    }

    public boolean isAccountSignInSuggested() {
        return false;
    }

    /** Seconds since 1970 at which the account item expires; 0 when none is cached. */
    public long getCachedPuffinAccountExpireTimeNativeCallback(String item) {
        // The item name is used as the preference key in the default preferences file.
        return PreferenceManager.getDefaultSharedPreferences(activity).getLong(item, 0L);
    }

    public void startChromeSync() {
        sswc();
    }

    /** Drops the account authorization that syncing signed in with. */
    public void clearAuthToken() {
        soga();
    }

    /** Drops the cloud-storage authorization that downloads to the cloud use. */
    public void clearDownloadToCloudToken() {
        rpd();
    }

    /** What the connection went through, one event a line, for the connection log view. */
    public String getConnectionLog() {
        return connectionLog.toString();
    }

    private void logConnection(String event) {
        // Each line is the Date's toString in the default time zone, a space and the event, such
        // as "state 2".
        connectionLog.append(new Date()).append(' ').append(event).append('\n');
    }

    /** True after the connection failed, so starting the browser again reconnects. */
    public boolean needsRestart() {
        // Compares the engine's live status with STATE_ERROR, so the answer can change between
        // calls.
        return getStatus() == STATE_ERROR;
    }

    /**
     * Prefers the network provider and falls back to GPS only when the network provider is
     * disabled. If the chosen provider is off too, nothing is requested. A cached fix is sent only
     * if it is under 10,000 ms old: one from 4 s ago goes out at once, one from 15 s ago waits for
     * the next update. Updates then come at most every 10 s and 1000 m. The location permission
     * must already be granted, because requestLocationUpdates throws SecurityException otherwise.
     */
    private void startLocationUpdates() {
        if (mLocationManager == null)
            mLocationManager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        String gpsProvider = LocationManager.NETWORK_PROVIDER;
        if (!mLocationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER))
            gpsProvider = LocationManager.GPS_PROVIDER;
        if (mLocationManager.isProviderEnabled(gpsProvider)) {
            Location location = mLocationManager.getLastKnownLocation(gpsProvider);
            Log.d("lemon_java", (new StringBuilder()).append("gps provider=").append(gpsProvider).append(" location=").append(location).toString());
            long time = System.currentTimeMillis();
            if (location != null && time - location.getTime() < 10000L) {
                setLocation(location);
            }
            mLocationManager.requestLocationUpdates(gpsProvider, 10000L, 1000F, this);
        }
    }

    @Override
    public void onLocationChanged(Location location) {
        Log.d("lemon_java", (new StringBuilder()).append("onLocationChanged location=").append(location).toString());
        setLocation(location);
    }

    @Override
    public void onProviderDisabled(String provider) {
        Log.d("lemon_java", (new StringBuilder()).append("disable ").append(provider).toString());
    }

    @Override
    public void onProviderEnabled(String provider) {
        Log.d("lemon_java", (new StringBuilder()).append("enable ").append(provider).toString());
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle bundle) {
        Log.d("lemon_java", (new StringBuilder()).append("status provider=").append(provider).toString());
    }

    public void setReuseView(boolean reuseView) {
        this.reuseView = reuseView;
    }

    /**
     * Keeps the view so the engine's next createBrowserPageNativeCallback returns it. A null url
     * opens settings.homePage, which loadSettings set.
     */
    public void openPage(PuffinView view, int left, int top, String url, int width, int height) {
        pendingView = view;
        String finalUrl = url == null ? settings.homePage : url;
        openPageWithParams(finalUrl, left, top, width, height, reuseView);
    }

    public void openSessionForActivity(String sessionId, Activity activity,
                                       boolean enablePage) {
        // Forwards to the native a overload whose signature is (String, Activity, boolean).
        a(sessionId, activity, enablePage);
    }

    public void stopLoading() {
        b();
    }

    public void reloadPage() {
        orc();
    }

    public void openPageWithParams(String url, int left, int top, int width, int height, boolean newSession) {
        // Forwards to the native a overload whose signature is (String, int, int, int, int,
        // boolean).
        a(url, left, top, width, height, newSession);
    }

    public void applySettings() {
        c();
    }

    public void pauseBrowser() {
        d();
    }

    public void resumeBrowser() {
        e();
    }

    public void stopSyncing() {
        sc();
    }

    public void restartConnection() {
        rc();
    }

    public void suspendBrowser() {
        f();
    }

    public void resumeBrowserTimers() {
        g();
    }

    public String getSessionId() {
        return n();
    }

    public String[] getSessionList() {
        return r();
    }

    public boolean isSessionActive() {
        return s();
    }

    public void refreshSession() {
        u();
    }

    public void openSession(String channelPuffinId, String serviceNumber, boolean pageType,
                        String url, String action) {
        v(channelPuffinId, serviceNumber, pageType, url, action);
    }

    public void closeSession(String action) {
        w(action);
    }

    public void flushSession() {
        x();
    }

    public boolean hasPendingSession() {
        return y();
    }

    public void setSessionEnabled(boolean enabled) {
        z(enabled);
    }

    public void startSession() {
        aa();
    }

    public String getSessionToken() {
        return ab();
    }

    public static void setSessionKey(String sessionKey) {
        ad(sessionKey);
    }

    public void recordDownload(String url, String finalUrl) {
        recordDownloadType(url, finalUrl, DownloadType.UNKNOWN);
    }

    /**
     * The engine receives the enum's ordinal, so reordering DownloadType's constants changes the
     * numbers sent.
     */
    public void recordDownloadType(String url, String finalUrl, DownloadType type) {
        rdp(url, finalUrl, type.ordinal());
    }

    public void recordDownloadState(String url, String action, String channelPuffinId) {
        rd(url, action, channelPuffinId);
    }

    /**
     * Tells the engine where the download it named downloadId goes: "TO_LOCAL", "TO_CLOUD" or
     * "CANCEL".
     */
    public void setDownloadTarget(String downloadId, String target) {
        sc(downloadId, target);
    }

    /** Tells the engine the screen's orientation; it is told again after each reconnection. */
    public void setLandscape(boolean landscape) {
        ae(landscape);
    }

    /** Tells the engine that memory is low, so it can let go of what it keeps. */
    public void nativeOnLowMemory() {
        a();
    }

    private void clearDiskCacheNative() {
        cd2ct();
    }

    public void clearSessionPagesNative() {
        csp();
    }

    public void clearAllTabsNative() {
        cat();
    }

    public void setNativePolicy(boolean enabled) {
        enp(enabled);
    }

    public int getUserStatus() {
        return gus();
    }

    public int getDeviceStatus() {
        return gds();
    }

    public String getClientLabel() {
        return gcl();
    }

    public void setLocalMode(boolean enabled) {
        slm(enabled);
    }

    public String fetchPuffinId() {
        return gpi();
    }

    public boolean isSecurityEnabled() {
        return qsee();
    }

    public String[] getSessionEntries() {
        return qses();
    }

    public String getPuffinBundleVersion() {
        return qpbv();
    }

    public String[] getPuffinBundles() {
        return qpb();
    }

    public void setCookieDomain(String key, String value) {
        scd(key, value);
    }

    public String lookupCacheDir(String key) {
        return lcd(key);
    }

    public void checkInstallReferrer(String userPuffinId, String action) {
        cfs(userPuffinId, action);
    }

    public static int getPlatformLevel() {
        return gpl();
    }

    public static String getClientType() {
        return gct();
    }

    public void setLocation(Location location) {
        // Location's float accuracy, bearing and speed widen to double here. The time is
        // Location.getTime(), in milliseconds since 1970 UTC.
        sp(location.getLatitude(), location.getLongitude(),
            location.getAltitude(), location.getAccuracy(), location.getBearing(),
            location.getSpeed(), location.getTime());
    }

    public void saveGooglePlayData() {
        sgpd();
    }

    public String[] getSearchTerms() {
        return qst();
    }

    public void setPictureMode(boolean enabled) {
        pic(enabled);
    }

    public int getStatus() {
        return gcs();
    }

    public void writeSessionLog(String logName, String logContent) {
        wsl(logName, logContent);
    }

    public String getPuffinAppVersion() {
        return qpav();
    }

    public String[] getPuffinApps() {
        return qpapp();
    }

    public String[] getLoadedWhitelist() {
        return qlwl();
    }

    public String[] getAcademyConfig() {
        return qac();
    }

    public void removeBookmark(String bookmarkId) {
        rbe(bookmarkId);
    }

    public String[] getPuffinDetails(String detailType) {
        return qpd(detailType);
    }

    public boolean isInstallReferrerEnabled() {
        return iire();
    }

    public long getCacheDownloadUsage() {
        return gcdu();
    }

    public long getSessionDownloadUsage() {
        return gsdu();
    }

    /**
     * Reads every browser preference into settings and ends by pushing them to the engine through
     * applySettings. Calling it again after a preference changes sends the new values. The home
     * page default depends on the build checks in LemonUtilities, and a stored "set_home_page"
     * overrides any of them.
     */
    public void loadSettings() {
        SharedPreferences sharedPreferences = PreferenceManager
                .getDefaultSharedPreferences(activity);
        if (LemonUtilities.isScootle()) {
            settings.homePage = sharedPreferences.getString("set_home_page",
                    activity.getString(StringRes.scootle_homepage));
        } else if (LemonUtilities.isCoreLogicFusion()) {
            settings.homePage = sharedPreferences.getString("set_home_page",
                    activity.getString(StringRes.corelogic_fusion_homepage));
        } else {
            settings.homePage = sharedPreferences.getString("set_home_page",
                    activity.getString(StringRes.default_homepage));
        }
        settings.defaultSearchEngineUrl = sharedPreferences.getString(
                "default_search_engine_url", "");
        String flashMode = sharedPreferences.getString("flash_mode", "AUTO");
        CharSequence[] flashModeValues = activity.getResources().getTextArray(
                R.array.pref_flash_mode_values);
        // Position of the stored flash mode in pref_flash_mode_values; if the stored string is not
        // in the array, the index stays at 1.
        int flashModeIndex = 1;
        for (int j = 0; j < flashModeValues.length; j++) {
            if (flashModeValues[j].equals(flashMode)) {
                flashModeIndex = j;
                break;
            }
        }
        settings.flashMode = flashModeIndex;
        String flashQuality = sharedPreferences.getString("flash_quality",
                "HIGH");
        CharSequence[] flashQualityValues = activity.getResources()
                .getTextArray(R.array.pref_flash_quality_values);
        // Maps the array position to a level by 5 - position: position 0 gives 5 and position 2
        // gives 3. A stored value missing from the array leaves the level at 1.
        int flashQualityLevel = 1;
        for (int l = 0; l < flashQualityValues.length; l++) {
            if (flashQualityValues[l].equals(flashQuality)) {
                flashQualityLevel = 5 - l;
                break;
            }
        }
        settings.flashQuality = flashQualityLevel;
        // The first build check forces mobile mode whatever is stored; other builds use
        // "mobile_browser_mode", false by default.
        if (LemonUtilities.isScootle()) {
            settings.mobileMode = true;
        } else {
            if (sharedPreferences.getBoolean("mobile_browser_mode", false))
                settings.mobileMode = true;
            else
                settings.mobileMode = false;
        }
        if (LemonUtilities.isCoreLogicFusion()) {
            settings.blockPopups = false;
        } else {
            settings.blockPopups = sharedPreferences.getBoolean(
                    "block_popup_windows", true);
        }
        settings.textReflow = sharedPreferences.getBoolean("enable_text_reflow",
                false);
        settings.savePassword = sharedPreferences.getBoolean(
                "enable_save_password", true);
        settings.doNotTrack = sharedPreferences.getBoolean(
                "enable_do_not_track", false);
        // Always true; there is no preference for it.
        settings.overflowScroll = true;
        settings.httpTunnel = sharedPreferences.getBoolean(
                "enable_http_tunnel", false);
        settings.httpTunnelFallback = sharedPreferences.getBoolean(
                "enable_http_tunnel_fallback", true);
        settings.proxyErrorFallback = sharedPreferences
                .getBoolean("enable_proxy_error_fallback", true);

        // valueOf throws IllegalArgumentException if the stored string names no DataSavingsMode
        // constant.
        DataSavingsMode dataSavingsMode = DataSavingsMode.valueOf(sharedPreferences
                .getString("settings_data_savings_mode",
                        DataSavingsMode.DEFAULT.name()));

        settings.imageCompressionLevel = sharedPreferences.getInt(
            "image_compression_level", 30);

        // Each mode picks whether images are compressed and the default for
        // "image_compression_occasion" (3, 0 or 2). A stored occasion overrides that default, and
        // only CUSTOMIZE reads "enable_image_compression", default false.
        switch (dataSavingsMode) {
            case OPTIMIZE:
                settings.imageCompression = true;
                settings.imageCompressionOccasion = sharedPreferences.getInt(
                        "image_compression_occasion", 3);
                break;
            case CUSTOMIZE:
                settings.imageCompression = sharedPreferences.getBoolean(
                        "enable_image_compression", false);
                settings.imageCompressionOccasion = sharedPreferences.getInt(
                    "image_compression_occasion", 0);
                break;
            case DEFAULT:
                settings.imageCompression = true;
                settings.imageCompressionOccasion = sharedPreferences.getInt(
                    "image_compression_occasion", 2);
                break;
        }

        // Below API 14 fixed positioning is always off, whatever is stored.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
            settings.fixedPosition = sharedPreferences.getBoolean(
                    "enable_fixed_position", true);
        else
            settings.fixedPosition = false;
        applySettings();
    }

    private void showRateDialog() {
        // The ask time is stored before the dialog shows, so it is recorded even if the user
        // dismisses the dialog. The three buttons go to the three Rate listeners.
        String message = activity.getString(StringRes.rate_us_msg);
        SharedPreferences sharedPreferences = PreferenceManager
                .getDefaultSharedPreferences(activity);
        sharedPreferences.edit()
                .putLong("rate_last_ask_user_time", System.currentTimeMillis())
                .apply();
        new DialogBuilder(activity)
                .setMessage(message)
                .setCancelable(true)
                .setPositiveButton(StringRes.rate, new RatePositiveListener(this))
                .setNeutralButton(StringRes.no, new RateNeutralListener(this))
                .setNegativeButton(StringRes.later, new RateLaterListener(this))
                .show();
    }

    public void setRetryDelay(int delay) {
        retryDelayMs = delay;
    }

    public void setServiceEnabled(boolean enabled) {
        serviceActive = enabled;
    }

    public void startPolling() {
        // Handler keeps each post, so two calls without stopPolling queue pollRunnable twice;
        // removeCallbacks removes every queued copy.
        handler.postDelayed(pollRunnable, retryDelayMs);
    }

    public void stopPolling() {
        handler.removeCallbacks(pollRunnable);
    }

    /** The browser's screens went out of sight (true) or came back (false). */
    public void setInBackground(boolean background) {
        // Removing the delayed task first keeps a pending postEnterBackground from flipping the
        // state later. If a screen posts, then enterForeground runs within 1000 ms, the task is
        // dropped and the browser stays in the foreground.
        handler.removeCallbacks(enterBackgroundTask);
        inBackground = background;
        if (background) {
            pauseBrowser();
        } else {
            resumeBrowser();
        }
    }

    public boolean isBackground() {
        return inBackground;
    }

    /**
     * A screen of the browser is leaving: the browser goes to the background a second later,
     * unless a screen comes back first.
     */
    public void postEnterBackground() {
        // The browser goes to the background 1000 ms later; cancelEnterBackground or
        // enterForeground within that time stops it.
        handler.postDelayed(enterBackgroundTask, 1000);
    }

    public void cancelEnterBackground() {
        handler.removeCallbacks(enterBackgroundTask);
    }

    public void enterForeground() {
        setInBackground(false);
    }

    public void pause() {
        // Sets the flag so that the next resume() calls resumeBrowserTimers.
        suspendBrowser();
        pollingEnabled = true;
    }

    public void resume() {
        // Polling stops first. Timers resume only if pause() ran since the last resume(), or on
        // the very first resume, because the flag starts true. The flag is then cleared.
        stopPolling();
        if (pollingEnabled) {
            resumeBrowserTimers();
        }
        pollingEnabled = false;
    }

    public boolean isPolling() {
        return pollingEnabled;
    }

    public boolean isServiceEnabled() {
        return serviceActive;
    }

    public boolean isReady() {
        return getStatus() == STATE_READY;
    }

    public void addMediaPlayer(PuffinMediaPlayer mp) {
        mediaPlayers.add(mp);
    }

    public void removeMediaPlayer(PuffinMediaPlayer mp) {
        mediaPlayers.remove(mp);
    }

    public void pauseAllMedia() {
        // Loops by index over the list, so a player listed twice is told twice.
        for (int i = 0; i < mediaPlayers.size(); i++) {
            PuffinMediaPlayer p = (PuffinMediaPlayer) mediaPlayers.get(i);
            p.pauseIfActive();
        }
    }

    public void resumeAllMedia() {
        for (int i = 0; i < mediaPlayers.size(); i++) {
            PuffinMediaPlayer p = (PuffinMediaPlayer) mediaPlayers.get(i);
            p.onPlayerVisible();
        }
    }

    public ArrayList getHistoryEntries() {
        return historyProvider.getHistory();
    }

    public ArrayList getBookmarkEntries() {
        return historyProvider.getBookmarks();
    }

    public String getCacheDirFor(String key) {
        return lookupCacheDir(key);
    }

    public void saveProxyCredentials() {
        // For each proxy two entries go to the engine: "host:port:U" with the user name and
        // "host:port:P" with the password. For a proxy at proxy.example port 8080 the keys are
        // "proxy.example:8080:U" and "proxy.example:8080:P".
        ArrayList proxyArray = LemonUtilities.getProxyCredentials();
        for (int i = 0; i < proxyArray.size(); i++) {
            setCookieDomain((new StringBuilder())
                    .append(
                            ((ProxySetting) proxyArray.get(i)).mAddress)
                    .append(":")
                    .append(((ProxySetting) proxyArray.get(i)).mPort)
                    .append(":U").toString(),
                    ((ProxySetting) proxyArray.get(i)).mUsername);
            setCookieDomain((new StringBuilder())
                    .append(
                            ((ProxySetting) proxyArray.get(i)).mAddress)
                    .append(":")
                    .append(((ProxySetting) proxyArray.get(i)).mPort)
                    .append(":P").toString(),
                    ((ProxySetting) proxyArray.get(i)).mPassword);
        }
    }

    public boolean isLicenseValid() {
        return licenseValid;
    }

    /**
     * Hands over the view stored by openPage once and clears the field, so a second request builds
     * a new ComboPuffinView with -1 as its last argument.
     */
    protected PuffinView createBrowserPageNativeCallback() {
        PuffinView view;
        if (pendingView != null) {
            view = pendingView;
            pendingView = null;
        } else {
            view = (PuffinView) ComboPuffinView.create(activity,
                this, host, -1).getView();
        }
        return view;
    }

    protected String getClientVersionNativeCallback() {
        return LemonUtilities.getClientVersion();
    }

    public boolean getPopupBlockSettingNativeCallback() {
        return settings.blockPopups;
    }

    public boolean getMobileBrowserSettingNativeCallback() {
        return settings.mobileMode;
    }

    public int getFlashModeSettingNativeCallback() {
        int mode = settings.flashMode;
        // The second build check in LemonUtilities reports 3 instead of the stored flash mode.
        if (LemonUtilities.isCoreLogicFusion())
            mode = 3;
        return mode;
    }

    public int getFlashQualitySettingNativeCallback() {
        return settings.flashQuality;
    }

    public boolean getTextReflowSettingNativeCallback() {
        return settings.textReflow;
    }

    public boolean getSavePasswordSettingNativeCallback() {
        return settings.savePassword;
    }

    public boolean getHttpTunnelSettingNativeCallback() {
        return settings.httpTunnel;
    }

    public boolean getHttpTunnelFallbackSettingNativeCallback() {
        return settings.httpTunnelFallback;
    }

    public boolean getProxyErrorFallbackSettingNativeCallback() {
        return settings.proxyErrorFallback;
    }

    public boolean getEnableImgCompressionNativeCallback() {
        return settings.imageCompression;
    }

    public int getImgCompressionOccasionNativeCallback() {
        return settings.imageCompressionOccasion;
    }

    public int getImgCompressionLevelNativeCallback() {
        return settings.imageCompressionLevel;
    }

    public boolean getDNTSettingNativeCallback() {
        return settings.doNotTrack;
    }

    public boolean getOverflowScrollSettingNativeCallback() {
        return settings.overflowScroll;
    }

    public boolean getEnableFixedPositionSettingNativeCallback() {
        return settings.fixedPosition;
    }

    public String getSearchEngineNativeCallback() {
        // One build type gets a fixed search template with a {keywords} placeholder. Others get
        // the stored URL, which is "" when none was saved.
        String searchUrl;
        if (LemonUtilities.isPuffinAcademy())
            searchUrl = "http://www.search-portal.example/academy/search/?q={keywords}";
        else
            searchUrl = settings.defaultSearchEngineUrl;
        return searchUrl;
    }

    protected String getFontFilePathNativeCallback() {
        return mFontFilePath;
    }

    /**
     * Hashes the text with MD5 and writes each digest byte as two hex digits. A byte of 15 or less
     * gets a leading "0": the byte 0x0A becomes "0a", where toHexString alone would give "a". The
     * 16 bytes give 32 characters, upper-cased with Locale.ENGLISH.
     */
    public static String md5Hex(String text) {
        MessageDigest messageDigest = null;
        try {
            messageDigest = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        messageDigest.update(text.getBytes(), 0, text.length());
        byte digest[] = messageDigest.digest();
        String hex = new String();
        for (int i = 0; i < digest.length; i++) {
            int byteValue = digest[i] & 0xff;
            if (byteValue <= 15)
                hex += "0";
            hex += Integer.toHexString(byteValue);
        }

        return hex.toUpperCase(Locale.ENGLISH);
    }

    public String buildDeviceId() {
        // Builds "serial-<Build.SERIAL>;aid-<android_id>" and hashes it, so the id stays the same
        // as long as both values stay the same.
        String rawId = (new StringBuilder()).append("serial-").append(Build.SERIAL)
                .append(";").append("aid-")
                .append(
                        Settings.Secure.getString(activity.getContentResolver(),
                                "android_id")).toString();
        return md5Hex(rawId);
    }

    public String getPuffinId() {
        return fetchPuffinId();
    }

    protected String getDeviceIdNativeCallback() {
        return buildDeviceId();
    }

    protected int getDeviceWidthNativeCallback() {
        // Pixel size of the activity's default display at the time of the call, so it changes with
        // rotation.
        return activity.getWindowManager().getDefaultDisplay().getWidth();
    }

    protected int getDeviceHeightNativeCallback() {
        return activity.getWindowManager().getDefaultDisplay().getHeight();
    }

    protected float getScreenDensityNativeCallback() {
        return LemonUtilities.getDeviceDensity();
    }

    protected int getScreenSizeNativeCallback() {
        return LemonUtilities.getDeviceLayoutSize();
    }

    protected String getLocalClipboardNativeCallback() {
        ClipboardManager clipboardmanager = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        // Returns "" when the clipboard holds no text.
        return clipboardmanager.getText() != null
                ? clipboardmanager.getText().toString(): "";
    }

    protected void onConnectionStateChangedNativeCallback(int stateCode) {
        // Every ProgressListener gets the raw code, and every onConnectionStateListener gets the
        // code with one shared timestamp. Views react only to IDLE (disconnected) and to LOADING
        // after the first connect (reconnecting). So a LOADING code before the first connect shows
        // no reconnect notice, and a READY code reaches no view.
        logConnection("state " + stateCode);
        for (int i = 0; i < connectionListeners.size(); i++)
            ((ProgressListener) connectionListeners.get(i))
                    .onConnectionStateChanged(stateCode);
        long now = System.currentTimeMillis();
        for (int i = 0; i < connectionStateListeners.size(); i++)
            ((onConnectionStateListener) connectionStateListeners.get(i)).onUIStateChanged(stateCode, now);
        for (int i = 0; i < connectionViews.size(); i++) {
            if (stateCode == STATE_IDLE)
                ((ConnectionStateListener) connectionViews.get(i)).onDisconnected();
            else if (stateCode == STATE_LOADING && !firstConnect)
                ((ConnectionStateListener) connectionViews.get(i)).onReconnecting();
        }
    }

    protected void onReportConnectionErrorNativeCallback(int errorCode) {
        // Views hear of the failure before the ProgressListeners get the error code.
        logConnection("error " + errorCode);
        for (int i = 0; i < connectionViews.size(); i++)
            ((ConnectionStateListener) connectionViews.get(i)).onConnectionFailed();
        for (int i = 0; i < connectionListeners.size(); i++)
            ((ProgressListener) connectionListeners.get(i)).onConnectionError(errorCode);
    }

    protected void onReportConnectionProgressNativeCallback(float progress) {
        // Stored first, so getConnectionProgress agrees with what the listeners are told.
        connectionProgress = progress;
        for (int i = 0; i < connectionViews.size(); i++)
            ((ConnectionStateListener) connectionViews.get(i)).onConnectionProgress(progress);
        for (int i = 0; i < connectionListeners.size(); i++)
            ((ProgressListener) connectionListeners.get(i))
                    .onProgressChanged(progress);
    }

    protected void onClientDidConnectNativeCallback(int code) {
        // Replays pause or resume requests made before an instance existed. Resume runs before
        // pause, so when both were pending the browser ends paused.
        if (pendingResumeAction) {
            resumeBrowser();
            pendingResumeAction = false;
        }
        if (pendingPauseAction) {
            pauseBrowser();
            pendingPauseAction = false;
        }

        // Only on the first connect does a "CheckRate" thread start and uiCallbacks hear of it.
        // The flag is cleared after that check, so reconnections skip this block.
        if (firstConnect) {
            RateCheckRunnable rateCheckRunnable = new RateCheckRunnable(this);
            new Thread(rateCheckRunnable, "CheckRate").start();
            uiCallbacks.notifyFirstConnect();
        }
        firstConnect = false;

        // Codes 0 and 2 count as a successful connect and pass false, and any other code passes
        // true. With code 2 the views and ProgressListeners hear onConnected, but no listener
        // hears onBrowserClientConnectedAsNew. With code 1 the reset is reported and no
        // onConnected is sent.
        uiCallbacks.onConnectionReset(!(code == 0 || code == 2));
        logConnection("connected " + code);
        if (code == 0 || code == 2)
            for (int i = 0; i < connectionViews.size(); i++)
                ((ConnectionStateListener) connectionViews.get(i)).onConnected();
        // Only code 0 tells the tab listeners that the session is new, so the pages of the old one
        // are gone.
        if (code == 0)
            for (int i = 0; i < connectionStateListeners.size(); i++)
                ((onConnectionStateListener) connectionStateListeners.get(i)).onBrowserClientConnectedAsNew();

        if (code == 0 || code == 2)
            for (int i = 0; i < connectionListeners.size(); i++)
                ((ProgressListener) connectionListeners.get(i)).onConnected();
    }

    protected void onLostConnectionNativeCallback() {
    }

    protected void onLostHeartbeatNativeCallback() {
        for (int i = 0; i < connectionListeners.size(); i++)
            ((ProgressListener) connectionListeners.get(i)).onHeartbeatLost();
    }

    protected void onRecoverHeartbeatNativeCallback() {
        for (int i = 0; i < connectionListeners.size(); i++)
            ((ProgressListener) connectionListeners.get(i)).onHeartbeatRecovered();
    }

    protected void onPromptInsecureConnectionNativeCallback() {
        // Asks whether to open the page despite the certificate error. Proceed, Leave and
        // cancelling each go to their own Insecure listener.
        new DialogBuilder(activity)
                .setTitle(StringRes.certificate_error)
                .setMessage(
                        activity.getText(
                                StringRes.rbs_certification_error_msg).toString())
                .setPositiveButton(StringRes.proceed,
                        new InsecureProceedListener(this))
                .setNegativeButton(StringRes.leave,
                        new InsecureLeaveListener(this))
                .setOnCancelListener(
                        new InsecureCancelListener(this))
                .show();
    }

    protected void onSuggestUpgradeNativeCallback(String version, String upgradeUrl) {
        // Adds the client type, the engine's id and force=0 as query parameters to the engine's
        // upgrade URL; buildUpon encodes each value. The popup is created with true, while the
        // required upgrade below passes false.
        Uri.Builder builder = Uri.parse(upgradeUrl).buildUpon()
                .appendQueryParameter("clientType", getClientType())
                .appendQueryParameter("puffinId", getPuffinId())
                .appendQueryParameter("force", "0");
        upgradePopup = PopupUIView.create(activity, builder.toString(), true);
        upgradePopup.setOnChangedListener(new UpgradeChangeListener(this, version));
    }

    public void onRequireUpgradeNativeCallback(String version, String upgradeUrl) {
        // Same URL as a suggested upgrade, but with force=1. The listener also gets the URL and
        // the version.
        Uri.Builder builder = Uri.parse(upgradeUrl).buildUpon()
                .appendQueryParameter("clientType", getClientType())
                .appendQueryParameter("puffinId", getPuffinId())
                .appendQueryParameter("force", "1");
        upgradePopup = PopupUIView.create(activity, builder.toString(), false);
        upgradePopup.setOnChangedListener(new RequireUpgradeChangeListener(this, version, upgradeUrl));
    }

    protected boolean onClientPollNetworkConnectionNativeCallback() {
        // Reports false when the connectivity service is missing or there is no active network,
        // and stores the result in networkAvailable.
        ConnectivityManager connectivity = (ConnectivityManager) activity
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivity != null) {
            NetworkInfo info = connectivity.getActiveNetworkInfo();
            networkAvailable = info != null && info.isAvailable();
        } else {
            networkAvailable = false;
        }
        return networkAvailable;
    }

    protected void onClientDidRemovePageNativeCallback(PuffinView pv) {
    }

    protected void onPivotPuffinIdChangedNativeCallback() {
        // Proxy credentials are pushed again before the id listeners hear of the change.
        saveProxyCredentials();
        for (int i = 0; i < pivotIdListeners.size(); i++)
            ((PivotIdListener) pivotIdListeners.get(i)).onPivotIdChanged();
    }

    protected void onPivotDataChangedNativeCallback() {
        for (int i = 0; i < pivotDataListeners.size(); i++)
            ((SearchTagListener) pivotDataListeners.get(i)).onPivotDataChanged();
    }

    protected void onPivotPuffinFBInstallReferrerSetNativeCallback() {
        uiCallbacks.onInstallReferrerSet();
    }

    public void onWriteLocalClipboardNativeCallback(String text) {
        ClipboardManager clipboardmanager = (ClipboardManager) activity
                .getSystemService(Context.CLIPBOARD_SERVICE);
        clipboardmanager.setText(text);
    }

    protected boolean onBookmarkImportNativeCallback(String xml) {
        return uiCallbacks.importBookmarks(xml);
    }

    protected String onBookmarkExportNativeCallback() {
        return uiCallbacks.exportBookmarks();
    }

    protected boolean onExtensionAddNativeCallback(String extension) {
        return uiCallbacks.addExtension(extension);
    }

    protected boolean onExtensionRemoveNativeCallback(String extension) {
        return uiCallbacks.removeExtension(extension);
    }

    protected String onExtensionExportNativeCallback() {
        return uiCallbacks.exportExtensions();
    }

    /**
     * The URL is the key, so registering the same URL again replaces the type. The entry only
     * changes where the next download prompt for that URL goes.
     */
    public void registerDownloadHandler(String url, DownloadType type) {
        downloadHandlers.put(url, type);
    }

    protected void onNeedShowDownloadPromptNativeCallback(String url,
            String filename,
            String mimeType,
            String contentDisposition,
            String cookie,
            String referer,
            long contentLength,
            String finalUrl,
            int type) {
        DownloadRequest downloadInfo = new DownloadRequest(url, filename, mimeType, contentDisposition, cookie, referer, contentLength, finalUrl, type);
        // A registered URL is removed and sent straight to the cloud with "TO_CLOUD", with no
        // prompt; the stored type is only checked for null. Any other URL goes to uiCallbacks to
        // ask the user.
        DownloadType downloadType = (DownloadType) downloadHandlers.get(url);
        if (downloadType != null) {
            downloadHandlers.remove(url);
            uiCallbacks.onDownloadTargetChosen(downloadInfo, "TO_CLOUD");
        } else {
            uiCallbacks.onDownloadRequested(downloadInfo);
        }
    }

    protected void onBrowserClientSetDownloadStateNativeCallback(String filepath, String orignalFilepath,
            String configName, String value) {
        uiCallbacks.onDownloadStateChanged(filepath, orignalFilepath, configName, value);
    }

    protected void onBrowserClientSetDownloadProgressNativeCallback(String filepath,
            long received) {
        // The long count is cast to int, so a count above 2,147,483,647 bytes wraps to a negative
        // value.
        uiCallbacks.onDownloadProgress(filepath, (int) received);
    }

    protected void onBrowserClientNetworkSlowNativeCallback() {
        // Shows the network_slow layout as a long toast.
        View view = activity.getLayoutInflater().inflate(R.layout.network_slow, (ViewGroup) activity
            .findViewById(R.id.network_slow_layout));
        Toast toast = new Toast(activity.getApplicationContext());
        toast.setDuration(Toast.LENGTH_LONG);
        toast.setView(view);
        toast.show();
    }

    protected void onBrowserClientSaveCredentialNativeCallback(String name,
                                                                String password) {
        // Stores each password under its name in the private "credential" preferences file; the
        // load and delete callbacks below use the same file and keys.
        SharedPreferences sharedPreferences = activity
                .getSharedPreferences("credential", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(name, password);
        editor.apply();
    }

    protected String onBrowserClientLoadCredentialNativeCallback(String key) {
        SharedPreferences sharedPreferences = activity
                .getSharedPreferences("credential", Context.MODE_PRIVATE);
        // Returns "" for a key that was never saved or was deleted.
        return sharedPreferences.getString(key, "");
    }

    protected void onBrowserClientDeleteCredentialNativeCallback(String key) {
        SharedPreferences sharedPreferences = activity.getSharedPreferences(
                "credential", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.remove(key);
        editor.apply();
    }

    protected void onWarnMemoryLimitNativeCallback(int memoryType) {
    }

    protected void onSignInGoogleAccountNativeCallback(String name, int code) {
        // Passes the account name and the engine's result code to every sync listener.
        for (int i = 0; i < syncListeners.size(); i++)
            ((SyncListener) syncListeners.get(i))
                    .onSignInResult(name, code);
    }

    protected void onStartSyncingNativeCallback() {
        for (int i = 0; i < syncListeners.size(); i++)
            ((SyncListener) syncListeners.get(i)).onSyncStarted();
    }

    protected void onSyncSessionUpdatedNativeCallback(SyncChromeDeviceInfo devices[]) {
        for (int i = 0; i < syncListeners.size(); i++)
            ((SyncListener) syncListeners.get(i)).onSyncDevicesLoaded(devices);
    }

    protected void onSyncAuthFailedNativeCallback() {
        // A failed sign-in and a server failure both reach listeners as the same onSyncError.
        for (int i = 0; i < syncListeners.size(); i++)
            ((SyncListener) syncListeners.get(i)).onSyncError();
    }

    protected void onSyncServerFailedNativeCallback() {
        for (int i = 0; i < syncListeners.size(); i++)
            ((SyncListener) syncListeners.get(i)).onSyncError();
    }

    protected int getTabCountNativeCallback() {
        // The engine reads the tab list through uiCallbacks; index values are passed on unchecked.
        return uiCallbacks.getTabCount();
    }

    protected String getTabUrlNativeCallback(int index) {
        return uiCallbacks.getTabUrl(index);
    }

    protected String getTabTitleNativeCallback(int index) {
        return uiCallbacks.getTabTitle(index);
    }

    protected int getTabPageIdNativeCallback(int index) {
        return uiCallbacks.getTabPageId(index);
    }

    protected void onNeedProxyAuthenticationNativeCallback(int authId, String proxyHost,
            int port, String realm) {
        // While a prompt is pending, further requests are dropped, not queued. The flag is set
        // before the post so that a second call in the meantime is also dropped.
        if (!proxyAuthPending) {
            proxyAuthPending = true;
            handler.post(new ProxyAuthRunnable(this, proxyHost, port, realm, authId));
        }
    }

    public boolean useLargeImageCacheNativeCallback() {
        // A large image cache is used when the disk holds at least 2048 MB in total.
        return LemonUtilities.getTotalDiskSizeInMB() >= 2048D;
    }

    public boolean getCachedSubscriptionNativeCallback(String s) {
        boolean flag = false;
        SharedPreferences sharedPreferences = PreferenceManager
                .getDefaultSharedPreferences(activity);
        boolean flag2 = false;
        boolean flag1 = flag2;
        // For keys containing "flash", the first call moves the old "flashSubscripbed" value to
        // the asked key and clears "get_old_subscription_cache", so this runs once. If the old
        // value was true, the first call for "flash_pack" writes true under it and returns true,
        // and later calls read the stored key. Other keys only read the stored value, false by
        // default.
        if (s.contains("flash")) {
            flag1 = flag2;
            if (sharedPreferences.getBoolean("get_old_subscription_cache",
                    true)) {
                flag1 = sharedPreferences.getBoolean("flashSubscripbed", false);
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putBoolean("get_old_subscription_cache", false);
                editor.putBoolean(s, flag1);
                editor.apply();
            }
        }
        if (flag1 || sharedPreferences.getBoolean(s, false))
            flag = true;
        return flag;
    }

    public void setCachedSubscriptionNativeCallback(String s, boolean flag) {
        SharedPreferences sharedPreferences = PreferenceManager
                .getDefaultSharedPreferences(activity);
        // Writes only when the value changes. For flash keys, listeners hear onFlashSettingChanged
        // before the new value is applied.
        if (sharedPreferences.getBoolean(s, false) != flag) {
            if (s.contains("flash"))
                for (int i = 0; i < connectionListeners.size(); i++)
                    ((ProgressListener) connectionListeners.get(i))
                            .onFlashSettingChanged();

            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putBoolean(s, flag);
            editor.apply();
        }
    }

    public void kddiLicenseCheckFailedNativeCallback() {
        String s = activity.getString(StringRes.unlicensed_dialog_title);
        String s1 = activity.getString(StringRes.kddi_unlicensed);
        // Cannot be cancelled; the OK button goes to LicenseOkListener.
        new DialogBuilder(activity).setTitle(s).setMessage(s1).setCancelable(false)
                .setPositiveButton(StringRes.alert_dialog_ok, new LicenseOkListener(this)).show();
    }

    public void setCheckNativeCallback(int times) {
        SharedPreferences sharedPreferences = PreferenceManager
                .getDefaultSharedPreferences(activity);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // The count lives in "li_check_times" in the default preferences; getCheckNativeCallback
        // reads it back, 0 if never set.
        editor.putInt("li_check_times", times);
        editor.apply();
    }

    public int getCheckNativeCallback() {
        SharedPreferences sharedPreferences = PreferenceManager
                .getDefaultSharedPreferences(activity);
        return sharedPreferences.getInt("li_check_times", 0);
    }

    public void licenseCheckFailedNativeCallback(boolean mKddiMode, boolean mIsFlashClient) {
        // The license is marked invalid on every call. The dialog appears only when the first flag
        // is true, and the second flag picks which body text it shows.
        licenseValid = false;
        if (mKddiMode) {
            String dialogDetail;
            if (mIsFlashClient)
                dialogDetail = activity
                        .getString(StringRes.unlicensed_dialog_body_disable_flash);
            else
                dialogDetail = activity
                        .getString(StringRes.unlicensed_dialog_body);
            String dialogTitle = activity
                    .getString(StringRes.unlicensed_dialog_title);
            new DialogBuilder(activity)
                    .setTitle(dialogTitle)
                    .setMessage(dialogDetail)
                    .setPositiveButton(StringRes.cmenu_save_link,
                            new SaveLinkListener(this))
                    .setNeutralButton(StringRes.report,
                            new ReportListener(this))
                    .setNegativeButton(StringRes.alert_dialog_ok, null).show();
        }
    }

    public void signatureCheckFailedNativeCallback() {
        String s = activity.getString(StringRes.app_signature_error_title);
        // Cannot be cancelled, and OK only closes it.
        new DialogBuilder(activity).setTitle(s)
                .setMessage(StringRes.app_signature_error_msg)
                .setPositiveButton(StringRes.alert_dialog_ok, null).setCancelable(false).show();
    }

    public void iapCheckFailedNativeCallback(String s) {
        String s1 = activity.getString(StringRes.app_iap_error_title);
        // Shows the message text that the engine passed.
        new DialogBuilder(activity).setTitle(s1)
                .setMessage(s)
                .setPositiveButton(StringRes.alert_dialog_ok, null).show();
    }

    public void enableGPSNativeCallback(boolean enable) {
        // Location updates start at once only when requestPermissions returns true; otherwise
        // LocationPermissionCallback gets the result. Turning location off removes updates only if
        // a manager was created.
        if (enable) {
            String permissions[] = new String[] {
                "android.permission.ACCESS_COARSE_LOCATION",
                "android.permission.ACCESS_FINE_LOCATION"
            };
            if (PermissionHelper.requestPermissions(activity, permissions,
                    new LocationPermissionCallback(this))) {
                startLocationUpdates();
            }
        } else if (mLocationManager != null) {
            mLocationManager.removeUpdates(this);
        }
    }

    public boolean onInstallAppNativeCallback(String bookmarkUrl) {
        // Each app call goes to the PuffinAppsManager that forActivity returns for the current
        // activity.
        return PuffinAppsManager.forActivity(activity).installApp(bookmarkUrl);
    }

    public boolean onUninstallAppNativeCallback(String url) {
        return PuffinAppsManager.forActivity(activity).uninstallApp(url);
    }

    public boolean onIsAppInstalledNativeCallback(String url) {
        return PuffinAppsManager.forActivity(activity).isAppInstalled(url);
    }

    protected String onReceiveWebMessageNativeCallback(String request) {
        // The two data-savings queries use the form
        // "Name;start_date=yyyy-MM-dd;end_date=yyyy-MM-dd". Parts after the first ';' are split on
        // '=', and parts without exactly one '=' are skipped. Key names ignore case, and a date
        // that fails to parse stays null. The query names themselves are matched case-sensitively
        // by prefix, while "GetADID" must match whole, ignoring case. Any other request returns
        // null.
        String response = null;
        if (request.startsWith("QueryDataSavingsSummary")
                || request.startsWith("QueryDataSavingsDetails")) {
            Date startDate = null;
            Date endDate = null;
            String outerTokens[] = request.split(";");
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
                    "yyyy-MM-dd", Locale.ENGLISH);
            for (int i = 1; i < outerTokens.length; i++) {
                String innerTokens[] = outerTokens[i].split("=");
                if (innerTokens.length != 2)
                    continue;
                if (innerTokens[0].equalsIgnoreCase("start_date")) {
                    try {
                        startDate = simpleDateFormat.parse(innerTokens[1]);
                    } catch (ParseException e) {
                    }
                } else if (innerTokens[0].equalsIgnoreCase("end_date")) {
                    try {
                        endDate = simpleDateFormat.parse(innerTokens[1]);
                    } catch (ParseException e) {
                    }
                }
            }

            if (request.startsWith("QueryDataSavingsSummary")) {
                response = DataSavingsReporter.getInstance().getSummary(
                        startDate, endDate);
            } else {
                response = DataSavingsReporter.getInstance().getDetails(
                        startDate, endDate);
            }
        } else if (request.startsWith("QueryFirstLaunchTime")) {
            response = getFirstLaunchTime();
        } else if (request.equalsIgnoreCase("GetADID")) {
            response = uiCallbacks.getAdId();
        }
        return response;
    }

    /**
     * The engine's entry points, resolved by JNI from a loaded native library; calling one that no
     * loaded library supplies throws UnsatisfiedLinkError. The overloads of a and sc are told
     * apart by their parameter lists.
     */
    public static native void ad(String sessionKey);

    public static native String gct();

    public static native int gpl();

    public static native void icr(String crashInfoPath);

    public native void a();

    public native void a(String url, int left, int top, int width, int height, boolean newSession);

    public native void a(String sessionId, Activity activity, boolean enablePage);

    public native void aa();

    public native String ab();

    public native int ac();

    public native void ae(boolean landscape);

    public native void b();

    public native void c();

    public native void cat();

    public native void cd2ct();

    public native void cfs(String first, String second);

    public native void csp();

    public native void d();

    public native void e();

    public native void enp(boolean enabled);

    public native void f();

    public native void g();

    public native long gcdu();

    public native String gcl();

    public native int gcs();

    public native int gds();

    public native boolean gfs();

    public native String ggd();

    public native String gpi();

    public native long gsdu();

    public native int gus();

    public native boolean iire();

    public native String lcd(String key);

    public native String n();

    public native String o();

    public native void orc();

    public native boolean pfe();

    public native void pic(boolean enabled);

    public native boolean q();

    public native String[] qac();

    public native boolean qee();

    public native String[] qlwl();

    public native boolean qpage();

    public native String[] qpapp();

    public native int qpat();

    public native String qpav();

    public native String[] qpb();

    public native String qpbv();

    public native String[] qpd(String detailType);

    public native boolean qsee();

    public native String[] qses();

    public native String[] qst();

    public native boolean qve();

    public native String[] r();

    public native void rbe(String bookmarkId);

    public native void rc();

    public native void rd(String url, String filename, String state);

    public native void rdp(String url, String finalUrl, int downloadType);

    public native void rpa(String origin, String resource, boolean allowed);

    public native void rpd();

    public native void rspa();

    public native boolean s();

    public native void sc();

    public native boolean sc(String downloadId, String target);

    public native void scd(String key, String value);

    public native void sgpd();

    public native void siga(String first, String second);

    public native void sklc(String first, String second);

    public native void sl(int logLevel, String logTag, String logMsg);

    public native void slm(boolean enabled);

    public native void soga();

    public native void sp(double latitude, double longitude, double altitude, double accuracy, double bearing, double speed, long time);

    public native void spfbir(String referrer);

    public native void sswc();

    public native boolean t();

    public native void u();

    public native void v(String channelPuffinId, String serviceNumber, boolean pageType, String url, String action);

    public native void w(String action);

    public native void wsl(String first, String second);

    public native void x();

    public native boolean y();

    public native void z(boolean enabled);
}
