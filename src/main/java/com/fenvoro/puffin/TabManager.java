/*
 * Keeps the browser's tabs, each known by an integer position rather than its list index, and
 * tracks which one is active. Opening, switching and closing tabs update that list, call back into
 * LemonActivity to attach, detach or open views, and notify every registered OnTabChangedListener.
 * savePages and loadFromCache persist the list to SharedPreferences plus favicon PNG files.
 * Thumbnails go to an SQLite table keyed by position and are written on their own HandlerThread,
 * while favicons are downloaded on a second HandlerThread and handed back through mHandler.
 * create() stores the one shared instance, and destroy() stops both threads and closes the
 * database.
 */
package com.fenvoro.puffin;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Debug;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;

import com.fenvoro.app.TabSwitchView;
import com.fenvoro.lemon_java.BrowserClient;
import com.fenvoro.lemon_java.ComboPuffinView;
import com.fenvoro.lemon_java.LemonUtilities;
import com.fenvoro.lemon_java.PuffinView;
import com.fenvoro.lemon_java.PuffinWebView;
import com.fenvoro.lemon_java.TaskRunner;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

/**
 * Also listens for connection state changes of the BrowserClient; a fresh connection drops the
 * views of all inactive tabs.
 */
public class TabManager implements BrowserClient.onConnectionStateListener {
  /**
   * Set by create() and returned by get(); a later create() replaces it without destroying the old
   * instance.
   */
  public static TabManager sTabManager = null;
  /** Whether the tab bars are drawn dark; nothing in this browser turns it on. */
  public static boolean darkTheme = false;
  private static final String LOGTAG = "lemon_java";

  /**
   * Name of the SharedPreferences file; the per-tab keys below get the list index appended when
   * saved.
   */
  private static final String TAB_INFO = "tab_info";
  private static final String TAB_COUNT = "tab_count";
  private static final String TAB_POSITION = "tab_position";
  private static final String TAB_URL = "tab_url";
  private static final String TAB_TITLE = "tab_title";
  private static final String TAB_ACTIVE_POSITION = "tab_active_position";

  /**
   * Listeners are called in the order they were added.
   */
  private ArrayList<OnTabChangedListener> mOnTabChangedListeners =
    new ArrayList<OnTabChangedListener>();;

  /**
   * Every int argument is a tab position as kept in Tab.mPosition, not an index into the tab list.
   */
  public interface OnTabChangedListener {
    public void onNewTabOpened(int pos);
    public void onTabBecomeInactive(int pos);
    public void onTabBecomeActive(int pos);
    public void onUpdateActive(int active, int inactive);
    public void onUpdateTitle(int pos, String title);
    public void onUpdateIcon(int pos, Bitmap icon);
    public void onTabClosed(int pos, int next_active_pos);
  }

  /**
   * Per-tab state. mPosition is the identity every lookup scans for; mView may be null while the
   * page is kept but its view has been dropped.
   */
  public class Tab {
    public int mPosition;
    public String mUrl;
    public String mTitle;
    public String mFavIconUrl; // url the favicon is downloaded from
    /**
     * Set by setFavIcon; while true, setFavIconUI refuses non-null icons until it is called with
     * null.
     */
    public boolean mFavIconUrlChanged;
    public Bitmap mFavIcon; // saved to the favicon dir by savePages()
    /**
     * Set when the tab is created or reopened and again whenever setActiveTab runs while this tab
     * is active; getLastPosition picks the newest.
     */
    public long mTimeStamp;
    public ComboPuffinView mView;
    /**
     * True after closeInactiveTabs destroyed the view; isLocalClosing reports it and openNewTab's
     * reopen branch clears it.
     */
    public boolean mWaitRecreate = false;
    public int mOpener = -1; // position of the tab that opened this one
    /**
     * Maintained by storeThumbnail to tell the first stored thumbnail of a load from later ones.
     */
    public boolean mThumbnailStored = false;
    public Bitmap mThumbnail; // last capture, kept by updateThumbnail and setActiveTab
  }

  private LemonActivity mLemonActivity;
  private final BrowserClient mClient;
  private ArrayList<Tab> mTabs = new ArrayList<Tab>();
  /**
   * -1 means no tab is active.
   */
  private int mActivePosition = -1;
  /**
   * Total PSS in kilobytes recorded at the last onLowMemory call; while it is 0, checkMemory does
   * nothing.
   */
  private int mMemoryBound = 0;
  /**
   * Runs the delayed destruction of closed views and the favicon results coming back from the
   * download thread.
   */
  private Handler mHandler = new TaskRunner();

  /**
   * The DatabaseHelper must be built before anything queues thumbnail work, since its constructor
   * creates mUpdateFileThread and mFileIOHandler, which destroy() also relies on.
   */
  public TabManager(LemonActivity lemon_activity, BrowserClient client) {
    mLemonActivity = lemon_activity;
    mClient = client;
    mClient.addConnectionStateListener(this);

    // DatabaseHelper also starts the thumbnail update thread and its handler
    mDbHelper = new DatabaseHelper(mLemonActivity.getApplicationContext());
    // Favicon downloads block on network I/O, so they get their own looper and the UI side only
    // posts messages to it.
    mDownloadFaviconThread = new HandlerThread("Favicon");
    mDownloadFaviconThread.start();
    mFaviconHandler = new FaviconHandler(mDownloadFaviconThread.getLooper(), this);

  }

  /**
   * Replaces the shared instance; the previous one is not destroyed here.
   */
  public static TabManager create(LemonActivity lemon_activity, BrowserClient client) {
    sTabManager = new TabManager(lemon_activity, client);
    return sTabManager;
  }

  /**
   * Only empties the list; tab views are not destroyed. Quitting the loopers discards messages
   * still queued, so pending thumbnail writes or favicon downloads are lost.
   */
  public void destroy() {
    mTabs.clear();
    mDownloadFaviconThread.quit();
    mUpdateFileThread.quit();
    mDbHelper.close();
  }

  public static TabManager get() {
    return sTabManager;
  }

  public void setActivity(LemonActivity lemon_activity) {
    mLemonActivity = lemon_activity;
  }

  /**
   * Opens a tab as openNewTab does, remembering the position of the tab it was opened from
   * (-1 for none).
   */
  public void createTab(int pos, int crop_x, int crop_y, String url, boolean isWebView, int opener) {
    // openNewTab always leaves a Tab at pos, either new or reused, so getTab cannot return null
    // here.
    openNewTab(pos, crop_x, crop_y, url, isWebView);
    getTab(pos).mOpener = opener;
  }

  /**
   * The tab's last captured thumbnail, or null when none is at hand (the tab switcher then loads
   * it in the background).
   */
  public Bitmap getThumbnail(int position) {
    Tab t = getTab(position);
    return t == null ? null : t.mThumbnail;
  }

  /**
   * A null thumbnail marks the tab as loading again and drops its last capture. The first
   * thumbnail stored after that returns true, so it is passed on once per load; later ones return
   * false.
   */
  public boolean storeThumbnail(int position, Bitmap thumbnail) {
    Tab t = getTab(position);
    if (t == null) {
      return false;
    }
    // Trace: after a null call the flag is false; the next non-null call returns true and sets it,
    // and further non-null calls return false until another null. A non-null bitmap is not kept in
    // mThumbnail here.
    boolean first = thumbnail != null && !t.mThumbnailStored;
    t.mThumbnailStored = thumbnail != null;
    if (thumbnail == null) {
      t.mThumbnail = null;
    }
    return first;
  }

  /** Tabs of the other (private) tab set; this browser keeps a single set. */
  public int getSecondaryTabCount() {
    // Always 0.
    return 0;
  }

  /**
   * -1 both for an unknown position and for a tab that has no opener.
   */
  public int getOpenerIndex(int position) {
    Tab t = getTab(position);
    return t == null ? -1 : t.mOpener;
  }

  public void addOnTabChangedListener(OnTabChangedListener l) {
    mOnTabChangedListeners.add(l);
  }

  public void removeOnTabChangedListener(OnTabChangedListener l) {
    mOnTabChangedListeners.remove(l);
  }

  /**
   * Records current memory use as the bound that checkMemory compares against, then drops the
   * views of all inactive tabs right away.
   */
  public void onLowMemory() {
    Debug.MemoryInfo mi = new Debug.MemoryInfo();
    Debug.getMemoryInfo(mi);

    mMemoryBound = mi.getTotalPss();

    closeInactiveTabs();
  }

  private void checkMemory() {
    // The memory query runs on an AsyncTask worker; the reaction is posted to mHandler so the tab
    // views are touched off the worker.
    new AsyncTask<Void, Void, Void>() {
      @Override
      protected Void doInBackground(Void... params) {
        Debug.MemoryInfo mi = new Debug.MemoryInfo();
        Debug.getMemoryInfo(mi);

        // Nothing has been recorded yet, since onLowMemory has not run.
        if (TabManager.this.mMemoryBound == 0)
          return null;

        // Threshold is 60% of the recorded bound: with a bound of 400000 KB, views are dropped
        // once PSS exceeds 240000 KB.
        if (mi.getTotalPss() > TabManager.this.mMemoryBound * 0.6) {
          mHandler.post(new Runnable() {
            @Override
            public void run() {
              mClient.nativeOnLowMemory();
              closeInactiveTabs();
            }
          });
        }
        return null;
      }
    }.execute();
  }

  private void printDebugInfo() {
  }

  /**
   * Keeps each Tab with its URL and title but destroys its view; a later openNewTab at that
   * position with the same URL object takes the reopen branch and builds a new view.
   */
  private void closeInactiveTabs() {
    for (int i = 0; i < getTabCount(); i++) {
      Tab t = mTabs.get(i);
      if (t.mPosition != mActivePosition && t.mView != null) {
        t.mWaitRecreate = true;
        t.mView.destroyView();
        t.mView = null;
      }
    }
  }

  /**
   * When nothing was saved, a single tab is opened at position 0 showing the home page or the
   * speed dial, depending on isCoreLogicFusion.
   */
  public void restorePages() {
    if (!loadFromCache()) {
      if (LemonUtilities.isCoreLogicFusion()) {
        mLemonActivity.openTab(0, mLemonActivity.getHomePage(), -1);
      } else {
        mLemonActivity.openTab(0, "about:speeddial", -1);
      }
    }
  }

  /**
   * Copies the tab list and active position on the calling thread, then writes them on an
   * AsyncTask worker. Pref keys take the list index as a suffix ("tab_url" + 0 gives
   * "tab_url0"), while favicon files are named by position ("tab_3"). The favicon directory is
   * emptied first so files of closed tabs do not survive.
   */
  public void savePages() {
    // Snapshot taken on the calling thread so the worker never reads mTabs while it is being
    // changed.
    final ArrayList<Tab> tabs = new ArrayList<Tab>();
    for (Tab src : mTabs) {
      Tab copy = new Tab();
      copy.mPosition = src.mPosition;
      copy.mUrl = src.mUrl;
      copy.mTitle = src.mTitle;
      copy.mFavIcon = src.mFavIcon;
      tabs.add(copy);
    }
    final int activePosition = mActivePosition;
    new AsyncTask<Void, Void, Void>() {
      @Override
      protected Void doInBackground(Void... params) {
        SharedPreferences settings = mLemonActivity.getSharedPreferences(TAB_INFO, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt(TAB_COUNT, tabs.size());
        editor.putInt(TAB_ACTIVE_POSITION, activePosition);

        File dir = mLemonActivity.getDir("favicon", Context.MODE_PRIVATE);
        File[] children = dir.listFiles();
        // Every favicon file is removed before the current ones are written.
        for (File f : children) {
          if (!f.delete())
            Log.e(LOGTAG, f.getPath() + " was not deleted");
        }

        for (int i = 0; i < tabs.size(); i++) {
          Tab t = tabs.get(i);
          editor.putInt(TAB_POSITION + i, t.mPosition);
          editor.putString(TAB_URL + i, t.mUrl);
          editor.putString(TAB_TITLE + i, t.mTitle);
          if (t.mFavIcon != null) {
            String filename = "tab_" + t.mPosition;
            File file = new File(dir, filename);
            try (FileOutputStream fo = new FileOutputStream(file)) {
              t.mFavIcon.compress(Bitmap.CompressFormat.PNG, 100, fo);
            }
            catch (Exception e) {
              Log.e(LOGTAG, "save favicon error");
            }
          }
        }

        // commit() writes synchronously, which is acceptable here because this runs on the worker.
        editor.commit();
        return null;
      }
    }.execute();
  }

  /**
   * Rebuilds the tab list without views and renumbers positions 0..count-1 in saved order. The
   * saved positions are used only to find the active tab and each favicon file; then only the
   * active tab is opened. Returns false when no count was saved.
   */
  private boolean loadFromCache() {
    SharedPreferences settings = mLemonActivity.getSharedPreferences(TAB_INFO, Context.MODE_PRIVATE);
    int count = settings.getInt(TAB_COUNT, 0);
    if (count > 0) {
      final int savedActive = settings.getInt(TAB_ACTIVE_POSITION, 0);
      int activePosition = savedActive;
      mTabs.clear();
      for (int i = 0; i < count; i++) {
        Tab t = new Tab();
        t.mPosition = i;
        // Maps the saved active position to its new index. Example: saved positions 0, 2, 3 with
        // active 3; at i = 2 the saved position 3 differs from 2 and matches, so the active index
        // becomes 2. When positions were already contiguous the saved value is kept.
        if (i != settings.getInt(TAB_POSITION + i, i) && savedActive == settings.getInt(TAB_POSITION + i, i))
          activePosition = i;

        t.mUrl = settings.getString(TAB_URL + i, "");
        t.mTitle = settings.getString(TAB_TITLE + i, "");
        mTabs.add(t);
        // Listeners learn of each tab and its title; tabs other than the active one are also
        // reported inactive.
        for (int j = 0; j < mOnTabChangedListeners.size(); j++) {
          mOnTabChangedListeners.get(j).onNewTabOpened(t.mPosition);
          mOnTabChangedListeners.get(j).onUpdateTitle(t.mPosition, t.mTitle);
          if (i != activePosition)
            mOnTabChangedListeners.get(j).onTabBecomeInactive(t.mPosition);
        }
        // Favicon files are named by the saved position, as savePages wrote them, but the bitmap
        // is set on the renumbered position.
        if (!t.mUrl.equalsIgnoreCase("about:speeddial")) {
          String filename = "tab_" + settings.getInt(TAB_POSITION + i, i);
          File dir = mLemonActivity.getDir("favicon", Context.MODE_PRIVATE);
          File file = new File(dir, filename);
          if (file.exists()) {
            Bitmap bmp = BitmapFactory.decodeFile(file.getPath());
            setFavIconBitmap(t.mPosition, bmp);
          }
        }
      }
      // Only the active tab gets a view here; the others stay with mView null until opened.
      mLemonActivity.openTab(activePosition, getUrl(activePosition), -1);
      mLemonActivity.onTabCountChanged(getTabCount());
      return true;
    }
    return false;
  }

  /**
   * Builds a new Tab unless one exists at pos whose URL is the same String object; otherwise it
   * recreates the view on the existing Tab. Either way the tab then becomes active through
   * setActiveTab, which attaches its view and notifies listeners.
   */
  public void openNewTab(int pos, int crop_x, int crop_y, String url, boolean isWebView) {
    Tab t;
    if (getTab(pos) == null || getUrl(pos) != url) {
      t = new Tab();
      t.mPosition = pos;
      t.mUrl = url;
      t.mTitle = mLemonActivity.getString(R.string.new_tab);
      t.mFavIconUrl = "";
      t.mFavIcon = null;
      t.mTimeStamp = System.currentTimeMillis();
      t.mWaitRecreate = false;
      t.mView = ComboPuffinView.create(mLemonActivity, mClient, mLemonActivity, crop_x, crop_y, url, isWebView, -1);
      mTabs.add(t);
      for (int i = 0; i < mOnTabChangedListeners.size(); i++) {
        mOnTabChangedListeners.get(i).onNewTabOpened(pos);
        mOnTabChangedListeners.get(i).onUpdateTitle(pos, t.mTitle);
      }
    } else {
      // reopen original tab
      t = getTab(pos);
      t.mFavIcon = null;
      t.mTimeStamp = System.currentTimeMillis();
      t.mView = ComboPuffinView.create(mLemonActivity, mClient, mLemonActivity, crop_x, crop_y, url, isWebView, -1);
      t.mWaitRecreate = false;
    }
    setActiveTab(pos);
    mLemonActivity.onTabCountChanged(getTabCount());
    printDebugInfo();
  }

  /**
   * When the active tab closes, the most recently used other tab is chosen before removal. With
   * closeFromUI, later positions shift down to stay contiguous and their thumbnails are renamed;
   * otherwise positions stay and only the thumbnail data is cleared. The view is destroyed three
   * seconds later.
   */
  public void closeTab(final int pos, boolean closeFromUI) {
    boolean change = false;
    if (pos == mActivePosition) {
      mActivePosition = getLastPosition();
      change = true;
    }
    // Captured before removal, since the Tab holding it leaves the list next.
    final ComboPuffinView closedView = getView(pos);
    for (int i = 0; i < getTabCount(); i++) {
      Tab t = mTabs.get(i);
      if (t.mPosition == pos) {
        mTabs.remove(i);
      }
    }
    // Example: tabs 0 to 3 with tab 3 active; closing 1 makes tabs 2 and 3 become 1 and 2, and the
    // active position becomes 2. The database thread handles messages in send order, so the delete
    // of pos runs before any rename into pos.
    if (closeFromUI) {
      if (mActivePosition > pos)
        mActivePosition--;

      mDbHelper.deleteThumbnail(pos);
      for (int i = 0; i < getTabCount(); i++) {
        Tab t = mTabs.get(i);
        if (t.mPosition > pos) {
          t.mPosition--;
          mDbHelper.updateThumbnail(t.mPosition + 1, t.mPosition);
        }
      }
    } else {
      // The row is kept for pos but its data is set to null.
      mDbHelper.updateThumbnail(pos, null);
    }
    mHandler.postDelayed(new Runnable() {
      @Override
      public void run() {
        if (closedView != null) {
          closedView.destroyView();
        }
      }
    }, 3000);

    for (int i = 0; i < mOnTabChangedListeners.size(); i++) {
      mOnTabChangedListeners.get(i).onTabClosed(pos, mActivePosition);
    }

    // A chosen tab without a view has mActivePosition reset to -1, so a later setActiveTab for it
    // sees a change, and the activity is asked to open it. With no tabs left, getLastPosition gave
    // 0, so a speed dial tab is opened at 0.
    if (change || mActivePosition == -1) {
      mLemonActivity.detachView(closedView);
      ComboPuffinView view = getActiveView();
      if (view == null) {
        int position = mActivePosition;
        mActivePosition = -1;
        if (getTabCount() > 0) {
          mLemonActivity.openTab(position, getUrl(position), -1);
        } else {
          mLemonActivity.openTab(position, "about:speeddial", -1);
        }
      } else {
        view.setActivation(true);
        mLemonActivity.attachView(view);
      }
      // Listeners get onTabClosed before onTabBecomeActive here; closeTabFromRemote sends them in
      // the opposite order.
      for (int i = 0; i < mOnTabChangedListeners.size(); i++) {
        mOnTabChangedListeners.get(i).onTabBecomeActive(mActivePosition);
      }
    }

    mLemonActivity.onTabCountChanged(getTabCount());
    printDebugInfo();
  }

  /**
   * Lowest non-negative position no tab holds. Example: positions 0, 1 and 3 are probed at 0, 1
   * and 2; getTab(2) is null, i is then 3 and 2 is returned.
   */
  public int findEmptyPosition() {
    int i = 0;
    while (getTab(i++) != null) {}
    return i - 1;
  }

  /**
   * Case-insensitive match, unlike getPosition(String); the first tab in list order wins.
   */
  public int findTabPosition(String url) {
    for (int i = 0; i < getTabCount(); i++) {
      Tab t = mTabs.get(i);
      if (t.mUrl.equalsIgnoreCase(url))
        return t.mPosition;
    }
    return -1;
  }

  /**
   * True both for a view that belongs to no tab and for a tab whose view was dropped by
   * closeInactiveTabs.
   */
  public boolean isLocalClosing(PuffinView view) {
    int position = getPosition(view);
    if (position != -1) {
      Tab t = getTab(position);
      return t.mWaitRecreate;
    }
    return true;
  }

  /**
   * Registers a tab whose view was created elsewhere; it does not change the active tab and sends
   * listeners only onNewTabOpened.
   */
  public void newTabFromRemote(PuffinView view, int position) {
    Tab t = new Tab();
    t.mPosition = position;
    t.mUrl = "";
    t.mTitle = "";
    t.mFavIconUrl = "";
    t.mFavIcon = null;
    t.mTimeStamp = System.currentTimeMillis();
    t.mWaitRecreate = false;
    t.mView = view.getComPuffinView();
    mTabs.add(t);
    for (int i = 0; i < mOnTabChangedListeners.size(); i++) {
      mOnTabChangedListeners.get(i).onNewTabOpened(t.mPosition);
    }
    mLemonActivity.onTabCountChanged(getTabCount());
    printDebugInfo();
  }

  /**
   * Same steps as closeTab, but the position comes from the view. No delayed destroyView is
   * scheduled, activation is only redone when the active tab closed, and if no tabs remain the
   * closed tab's own URL is reopened instead of the speed dial.
   */
  public void closeTabFromRemote(PuffinView view, boolean closeFromUI) {
    boolean change = false;
    int pos = getPosition(view);
    ComboPuffinView closedView = getView(pos);
    // Read before removal so the last tab's URL can be reopened below.
    String url = getUrl(pos);
    if (pos == mActivePosition) {
      mActivePosition = getLastPosition();
      change = true;
    }
    for (int i = 0; i < getTabCount(); i++) {
      Tab t = mTabs.get(i);
      if (t.mPosition == pos) {
        mTabs.remove(i);
      }
    }
    if (closeFromUI) {
      if (mActivePosition > pos)
        mActivePosition--;

      mDbHelper.deleteThumbnail(pos);
      for (int i = 0; i < getTabCount(); i++) {
        Tab t = mTabs.get(i);
        if (t.mPosition > pos) {
          t.mPosition--;
          mDbHelper.updateThumbnail(t.mPosition + 1, t.mPosition);
        }
      }
    } else {
      mDbHelper.updateThumbnail(pos, null);
    }

    if (change) {
      mLemonActivity.detachView(closedView);
      ComboPuffinView v = getActiveView();
      if (v == null) {
        int position = mActivePosition;
        mActivePosition = -1;
        if (getTabCount() > 0) {
          mLemonActivity.openTab(position, getUrl(position), -1);
        } else {
          mLemonActivity.openTab(position, url, -1);
        }
      } else {
        v.setActivation(true);
        mLemonActivity.attachView(v);
      }
      for (int i = 0; i < mOnTabChangedListeners.size(); i++) {
        mOnTabChangedListeners.get(i).onTabBecomeActive(mActivePosition);
      }
    }

    for (int i = 0; i < mOnTabChangedListeners.size(); i++) {
      mOnTabChangedListeners.get(i).onTabClosed(pos, mActivePosition);
    }
    mLemonActivity.onTabCountChanged(getTabCount());
    printDebugInfo();
  }

  /**
   * WebView.pauseTimers acts on all WebViews in the process, so one call on the first WebView
   * found is enough.
   */
  public void pauseTimers() {
    Tab t;
    for (int i = 0; i < getTabCount(); i++) {
      t = mTabs.get(i);
      if (t.mView != null && t.mView.getView() instanceof WebView) {
        WebView webview = (WebView) t.mView.getView();
        webview.pauseTimers();
        break;
      }
    }
  }

  /**
   * As with pauseTimers, WebView.resumeTimers is process-wide, so the loop stops at the first
   * WebView.
   */
  public void resumeTimers() {
    for (int i = 0; i < getTabCount(); i++) {
      Tab t = mTabs.get(i);
      if (t.mView != null && t.mView.getView() instanceof WebView) {
        WebView webview = (WebView) t.mView.getView();
        webview.resumeTimers();
        break;
      }
    }
  }

  /**
   * Applied to every tab whose view is a WebView, since each view holds its own settings.
   */
  public void syncSettings(String ua_string) {
    for (int i = 0; i < getTabCount(); i++) {
      Tab t = mTabs.get(i);
      if (t.mView != null && t.mView.getView() instanceof WebView) {
        PuffinWebView webview = (PuffinWebView) t.mView.getView();
        webview.applyPreferences(ua_string);
      }
    }
  }

  /**
   * First tab in list order whose view is a WebView, or null if none has one.
   */
  public PuffinWebView getPuffinWebView() {
    Tab t;
    for (int i = 0; i < getTabCount(); i++) {
      t = mTabs.get(i);
      if (t.mView != null && t.mView.getView() instanceof WebView) {
        PuffinWebView webview = (PuffinWebView) t.mView.getView();
        return webview;
      }
    }
    return null;
  }

  /**
   * Compares the inner View returned by ComboPuffinView.getView, not the ComboPuffinView itself;
   * -1 when no tab holds it.
   */
  public int getPosition(View view) {
    for (int i = 0; i < getTabCount(); i++) {
      Tab t = mTabs.get(i);
      if (t.mView != null && t.mView.getView() == view)
        return t.mPosition;
    }
    return -1;
  }

  public int getPosition(String url) {
    for (int i = 0; i < getTabCount(); i++) {
      Tab t = mTabs.get(i);
      if (t.mUrl.equals(url))
        return t.mPosition;
    }
    return -1;
  }

  public ComboPuffinView getView(int position) {
    for (int i = 0; i < getTabCount(); i++) {
      Tab t = mTabs.get(i);
      if (t.mPosition == position)
        return t.mView;
    }
    return null;
  }

  public ComboPuffinView getView(View view) {
    for (int i = 0; i < getTabCount(); i++) {
      Tab t = mTabs.get(i);
      if (t.mView != null && t.mView.getView() == view)
        return t.mView;
    }
    return null;
  }

  /**
   * Lookups by position scan the list linearly, since positions are not list indexes; null when
   * absent.
   */
  public Tab getTab(int position) {
    for (int i = 0; i < getTabCount(); i++) {
      Tab t = mTabs.get(i);
      if (t.mPosition == position)
        return t;
    }
    return null;
  }

  public String getTitle(int position) {
    for (int i = 0; i < getTabCount(); i++) {
      Tab t = mTabs.get(i);
      if (t.mPosition == position)
        return t.mTitle;
    }
    return null;
  }

  public String getUrl(int position) {
    for (int i = 0; i < getTabCount(); i++) {
      Tab t = mTabs.get(i);
      if (t.mPosition == position) {
        return t.mUrl;
      }
    }
    return null;
  }

  public Bitmap getFavIcon(int position) {
    for (int i = 0; i < getTabCount(); i++) {
      Tab t = mTabs.get(i);
      if (t.mPosition == position)
        return t.mFavIcon;
    }
    return null;
  }

  public int getTabCount() {
    return mTabs.size();
  }

  /**
   * Null both when no tab is active and when the active tab's view was dropped.
   */
  public ComboPuffinView getActiveView() {
    for (int i = 0; i < getTabCount(); i++) {
      Tab t = mTabs.get(i);
      if (t.mPosition == mActivePosition)
        return t.mView;
    }
    return null;
  }

  public int getActivePosition() {
    return mActivePosition;
  }

  /**
   * Newest mTimeStamp among tabs other than the active one; on a tie the earlier list entry wins.
   * Returns 0 when no other tab exists.
   */
  private int getLastPosition() {
    int pos = 0;
    long newest_time = -1;
    for (int i = 0; i < getTabCount(); i++) {
      Tab t = mTabs.get(i);
      if (t.mTimeStamp > newest_time && t.mPosition != mActivePosition) {
        newest_time = t.mTimeStamp;
        pos = t.mPosition;
      }
    }
    return pos;
  }

  /////////////////////////////////////////////////////////
  //                 Thumbnail Database                  //
  /////////////////////////////////////////////////////////

  private static final int DATABASE_VERSION           = 4;
  /**
   * Message codes for FileIOHandler.
   */
  private static final int UPDATE_THUMBNAIL           = 0;
  private static final int DELETE_THUMBNAIL           = 1;
  private static final int UPDATE_THUMBNAIL_NAME      = 2;

  private static final String DATABASE_NAME           = "tabmanager.db";
  private static final String TABLE_NAME              = "thumbnails";
  private static final String _ID                     = "_id";
  /**
   * Column holding the tab position; every caller in this class passes a position even where the
   * parameter name says otherwise.
   */
  private static final String TAG                     = "tag";
  private static final String DATA                    = "data";

  private DatabaseHelper mDbHelper;
  private HandlerThread mUpdateFileThread;
  private FileIOHandler mFileIOHandler;

  /**
   * Writes are queued to mFileIOHandler and run in send order on the UpdateThumbnail thread;
   * queryThumbnail reads synchronously on the caller's thread.
   */
  public class DatabaseHelper extends SQLiteOpenHelper {
    DatabaseHelper(Context context) {
      super(context, DATABASE_NAME, null, DATABASE_VERSION);
      mUpdateFileThread = new HandlerThread("UpdateThumbnail");
      mUpdateFileThread.start();
      mFileIOHandler = new FileIOHandler(mUpdateFileThread.getLooper(), DatabaseHelper.this);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
      db.execSQL("CREATE TABLE " + TABLE_NAME +" (" +
        _ID + " INTEGER PRIMARY KEY," +
        TAG + " INTEGER," +
        DATA + " BLOB" + ");");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
      db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
      onCreate(db);
    }

    void deleteThumbnail(int posAndCropX){
      mFileIOHandler.sendMessage(mFileIOHandler.obtainMessage(DELETE_THUMBNAIL, posAndCropX, 0));
    }

    /**
     * Moves the row of one position to another position; used when closing shifts positions down.
     */
    void updateThumbnail(int orig_pos_and_crop_x, int dest_pos_and_silder) {
      mFileIOHandler.sendMessage(mFileIOHandler.obtainMessage(UPDATE_THUMBNAIL_NAME,
        orig_pos_and_crop_x, dest_pos_and_silder));
    }

    /**
     * Inserts or replaces the row of a position; a null bitmap stores null data.
     */
    void updateThumbnail(int posAndCropX, Bitmap thumbnail) {
      mFileIOHandler.sendMessage(mFileIOHandler.obtainMessage(UPDATE_THUMBNAIL, posAndCropX, 0, thumbnail));
    }

    /**
     * Decodes the first row found for the position; null when there is no row or its data is null.
     */
    Bitmap queryThumbnail(int posAndCropX) {
      Bitmap thumbnail = null;
      String selection = TAG + "=" + posAndCropX;
      SQLiteDatabase db = this.getReadableDatabase();
      Cursor cursor = null;
      cursor = db.query(TABLE_NAME,
        new String[] {
        DATA
      },
        selection,
        null, null, null, null);
      if (cursor != null) {
        if (cursor.moveToFirst()) {
          int columnindex = cursor.getColumnIndex(DATA);
          byte[] thumbnail_buffer = cursor.getBlob(columnindex);
          if (thumbnail_buffer != null) {
            thumbnail = BitmapFactory.decodeByteArray(thumbnail_buffer, 0, thumbnail_buffer.length);
          }
        }
      }
      cursor.close();
      return thumbnail;
    }
  }

  /**
   * Holds the helper weakly; once it has been collected, queued messages are ignored.
   */
  static class FileIOHandler extends Handler {
    private final WeakReference<DatabaseHelper> mWDatabaseHelper;

    public FileIOHandler(Looper looper, DatabaseHelper dh) {
      super(looper);
      mWDatabaseHelper = new WeakReference<DatabaseHelper>(dh);
    }

    @Override
    public void handleMessage(Message msg) {
      final DatabaseHelper dh = mWDatabaseHelper.get();
      if (dh == null) {
        return;
      }
      switch (msg.what) {
        case DELETE_THUMBNAIL: {
          int position_and_crop_x = msg.arg1;
          SQLiteDatabase db = dh.getWritableDatabase();
          String selection = TAG + " = " + position_and_crop_x;
          db.delete(TABLE_NAME, selection, null);
        }
        break;
        // Only the first row with the old position is retagged, selected by its _id; the variable
        // columnindex holds that id, not a column index.
        case UPDATE_THUMBNAIL_NAME: {
          int orig_pos_and_crop_x = msg.arg1;
          int dest_pos_and_crop_x = msg.arg2;
          SQLiteDatabase db = dh.getWritableDatabase();
          String selection = TAG + " = " + orig_pos_and_crop_x;
          ContentValues values = new ContentValues();
          values.put(TAG, dest_pos_and_crop_x);

          Cursor cursor = null;
          cursor = db.query(TABLE_NAME,
            new String[] {
            _ID
          },
            selection,
            null, null, null, null);
          if (cursor != null) {
            if (cursor.moveToFirst()) {
              int columnindex = cursor.getInt(0);
              selection = _ID + " = " + columnindex;
              db.update(TABLE_NAME, values, selection, null);
            }
          }
          cursor.close();
        }
        break;
        case UPDATE_THUMBNAIL: {
          int posAndCropX = msg.arg1;
          Bitmap thumbnail = (Bitmap) msg.obj;
          SQLiteDatabase db = dh.getWritableDatabase();
          String selection = TAG + "=" + posAndCropX;
          ContentValues values = new ContentValues();
          values.put(TAG, posAndCropX);

          try {
            if (thumbnail != null) {
              // Initial buffer capacity of four bytes per pixel: a 200 by 300 thumbnail reserves
              // 240000 bytes.
              int maxbuf = thumbnail.getWidth() * thumbnail.getHeight() * 4;
              ByteArrayOutputStream out = new ByteArrayOutputStream(maxbuf);
              // The quality argument is ignored for lossless PNG.
              thumbnail.compress(Bitmap.CompressFormat.PNG, 100, out);
              out.flush();
              out.close();
              values.put(DATA, out.toByteArray());
            } else {
              byte[] empty_buffer = null;
              values.put(DATA, empty_buffer);
            }
          } catch (java.io.IOException e) {
          }

          Cursor cursor = null;
          cursor = db.query(TABLE_NAME,
            new String[] {
            _ID
          },
            selection,
            null, null, null, null);
          if (cursor != null) {
            // Updates every row with this position when one exists, otherwise inserts one.
            if (cursor.moveToFirst()) {
              db.update(TABLE_NAME, values, selection, null);
            } else {
              db.insert(TABLE_NAME, null, values);
            }
          }
          cursor.close();
        }
        break;
      }
    }
  }

///////////////////////////////////////////////////////////////////

  private final static int UPDATE_FAV_ICON = 0;
  private FaviconHandler mFaviconHandler = null;
  private HandlerThread mDownloadFaviconThread;

  /**
   * Runs on the Favicon thread. Each message carries a Tab, and its mFavIconUrl is read when the
   * message is handled, so the latest URL set is fetched.
   */
  static class FaviconHandler extends Handler {
    private final WeakReference<TabManager> mWTabManager;
    public FaviconHandler(Looper looper, TabManager t) {
      super(looper);
      mWTabManager = new WeakReference<TabManager>(t);
    }

    @Override
    public void handleMessage(Message msg) {
      switch (msg.what) {
        case UPDATE_FAV_ICON: {
          final Tab t = (Tab) msg.obj;
          String url = t.mFavIconUrl;
          if (url != null && url.length() != 0) {
            // Stays null on a non-200 status or a failed download, and the null is still posted,
            // which clears the icon.
            Bitmap bit = null;
            HttpClient client = new DefaultHttpClient();
            HttpGet httpRequest = new HttpGet(url);
            try {
              HttpResponse httpResponse = client.execute(httpRequest);
              if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                HttpEntity entity = httpResponse.getEntity();
                if (entity != null) {
                  byte[] data = EntityUtils.toByteArray(entity);
                  bit = BitmapFactory.decodeByteArray(data, 0, data.length);
                }
              }
            } catch (IllegalArgumentException e) {
              httpRequest.abort();
              e.printStackTrace();
            } catch (IOException e) {
              httpRequest.abort();
              e.printStackTrace();
            } finally {
              client.getConnectionManager().shutdown();
            }
            final Bitmap i = bit;
            final TabManager tm = mWTabManager.get();
            if (tm != null) {
              // The result goes back through mHandler; the position is looked up from the view at
              // run time because closing tabs may have shifted it, and if the view is no longer in
              // the list getPosition gives -1 and setFavIconBitmap does nothing.
              tm.mHandler.post(new Runnable() {
                @Override
                public void run() {
                  if (t.mView != null) {
                    tm.setFavIconBitmap(tm.getPosition(t.mView.getView()), i);
                  }
                }
              });
            }
          }
        }
        break;
        default:
          break;
      }
    }
  }

  /**
   * For the speed dial page the title becomes the new-tab string and listeners get a null icon,
   * even when no tab holds the position.
   */
  public void setUrl(int position, String url) {
    Tab t = getTab(position);
    if (t != null)
      t.mUrl = url;

    if (url.equalsIgnoreCase("about:speeddial")) {
      setTitle(position, mLemonActivity.getString(R.string.new_tab));
      for (int i = 0; i < mOnTabChangedListeners.size(); i++) {
        mOnTabChangedListeners.get(i).onUpdateIcon(position, null);
      }
    }
  }

  /**
   * A speed dial tab is always titled with the new-tab string; listeners are notified even when no
   * tab matches.
   */
  public void setTitle(int position, String title) {
    for (int i = 0; i < getTabCount(); i++) {
      Tab t = mTabs.get(i);
      if (t.mPosition == position) {
        if (t.mUrl.equalsIgnoreCase("about:speeddial"))
          title = mLemonActivity.getString(R.string.new_tab);

        t.mTitle = title;
        break;
      }
    }
    for (int i = 0; i < mOnTabChangedListeners.size(); i++) {
      mOnTabChangedListeners.get(i).onUpdateTitle(position, title);
    }
  }

  /**
   * Clears the current icon, marks the URL as changed and queues the download; the result arrives
   * later through setFavIconBitmap.
   */
  public void setFavIcon(int position, String url) {
    Tab t = getTab(position);
    if (t != null) {
      t.mFavIconUrl = url;
      t.mFavIcon = null;
      t.mFavIconUrlChanged = true;
      Message msg = mFaviconHandler.obtainMessage(UPDATE_FAV_ICON, t);
      mFaviconHandler.sendMessage(msg);
    }
  }

  /**
   * Notifies the activity and then each listener.
   */
  public void setFavIconBitmap(int position, Bitmap icon) {
    Tab t = getTab(position);
    if (t != null) {
      t.mFavIcon = icon;
      mLemonActivity.onTabIconChanged(position, icon);
      for (int i = 0; i < mOnTabChangedListeners.size(); i++) {
        mOnTabChangedListeners.get(i).onUpdateIcon(position, icon);
      }
    }
  }

  /**
   * Returns false and notifies nobody when a non-null icon arrives after setFavIcon marked the URL
   * as changed; a null icon clears that mark. An unknown position is always passed on.
   */
  public boolean setFavIconUI(int position, Bitmap icon) {
    Tab t = getTab(position);
    if (t != null) {
      if (icon == null) {
        t.mFavIconUrlChanged = false;
      } else if (t.mFavIconUrlChanged) {
        return false;
      }
    }
    for (int i = 0; i < mOnTabChangedListeners.size(); i++) {
      mOnTabChangedListeners.get(i).onUpdateIcon(position, icon);
    }
    return true;
  }

  /**
   * For the active tab, a fresh capture is queued to the database and returned; otherwise the
   * stored thumbnail is read synchronously, and failing both a white RGB_565 bitmap of the crop
   * size is returned.
   */
  public Bitmap getScreenShot(int position, int crop_x, int crop_y) {
    ComboPuffinView view = getView(position);
    if (view != null && position == getActivePosition()) {
      Bitmap screenshot = view.captureScreenshot(crop_x, crop_y);
      if (screenshot != null) {
        mDbHelper.updateThumbnail(position, screenshot);
        return screenshot;
      }
    }
    Bitmap file = mDbHelper.queryThumbnail(position);
    if (file != null) {
      return file;
    } else {
      Bitmap blank = Bitmap.createBitmap(crop_x, crop_y, Bitmap.Config.RGB_565);
      Canvas c = new Canvas(blank);
      c.drawColor(Color.WHITE);
      return blank;
    }
  }

  /**
   * The capture uses the tab switcher's item size; getTab cannot be null because getView found a
   * view for this position.
   */
  public void updateThumbnail(int position) {
    ComboPuffinView view = getView(position);
    if (view != null) {
      Bitmap thumbnail = view.captureScreenshot(TabSwitchView.itemWidth, TabSwitchView.itemHeight);
      if (thumbnail != null) {
        mDbHelper.updateThumbnail(position, thumbnail);
        getTab(position).mThumbnail = thumbnail;
      }
    }
  }

  /**
   * The old active tab is stamped first so getLastPosition can prefer it later. On a real change
   * the old view is deactivated, detached and captured as its thumbnail, the new view is activated
   * and attached if present, listeners get onUpdateActive(new, old) and memory is checked.
   */
  public void setActiveTab(int position) {
    for (int i = 0; i < getTabCount(); i++) {
      Tab t = mTabs.get(i);
      if (t.mPosition == mActivePosition) {
        t.mTimeStamp = System.currentTimeMillis();
        break;
      }
    }
    if (mActivePosition != position) {
      int origin = mActivePosition;
      ComboPuffinView view = getActiveView();
      if (view != null) {
        view.setActivation(false);
        mLemonActivity.detachView(view);
        Bitmap screenshot = view.captureScreenshot(TabSwitchView.itemWidth, TabSwitchView.itemHeight);
        if (screenshot != null) {
          mDbHelper.updateThumbnail(origin, screenshot);
          getTab(origin).mThumbnail = screenshot;
        }
      }
      mActivePosition = position;
      view = getActiveView();
      if (view != null) {
        view.setActivation(true);
        mLemonActivity.attachView(view);
      }
      for (int i = 0; i < mOnTabChangedListeners.size(); i++) {
        mOnTabChangedListeners.get(i).onUpdateActive(mActivePosition, origin);
      }
      printDebugInfo();
      checkMemory();
    }
  }

  @Override
  public void onUIStateChanged(int state, long from) {

  }

  @Override
  public void onBrowserClientConnectedAsNew() {
    // A new connection drops the views of all inactive tabs; their mWaitRecreate flags make
    // isLocalClosing report true for them.
    closeInactiveTabs();
  }

  @Override
  public void onReload() {
  }
}
