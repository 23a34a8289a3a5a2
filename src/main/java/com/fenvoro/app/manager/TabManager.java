package com.fenvoro.app.manager;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.fenvoro.lemonade.LemonUtilities;
import com.fenvoro.lemonade.PuffinPage;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Locale;

import unnamed.ActiveTabChangedEvent;
import unnamed.ActiveTabUrlEvent;
import unnamed.AppGlobals;
import unnamed.EventDispatcher;
import unnamed.TabClosedEvent;
import unnamed.TabClosingEvent;
import unnamed.TabCountChangedEvent;
import unnamed.TabOpenedEvent;
import unnamed.TabSessionManager;

/**
 * TabManager is a class model for Puffin. TabManager is parcelable so that
 * the opened tabs can be saved.
 */
public class TabManager implements Parcelable {

    static final String LOGTAG = TabManager.class.getCanonicalName();

    /**
     * The version of the saved tab info.
     */
    static int tabInfoVersion = 4;

    public ArrayList<Tab> tabs;

    /**
     * Holds -1 when no tab is active. Otherwise it should be a valid index into tabs.
     */
    public int activePosition;

    public Handler mHandler;

    public boolean privateMode;

    public boolean restoring;
    
    public TabManager(boolean privateMode) {
        tabs = new ArrayList<>();
        activePosition = -1;
        mHandler = new Handler();
        this.privateMode = privateMode;
        restoring = false;
    }

    /**
     * Sets the active state of the active tab, opening a new tab first
     * if it becomes active while no tab is present.
     * 
     * @param active The active/inactive state
     */
    public final void setActive(boolean active) {
        if (active) {
            // When the active state is changed,
            // open a new tab if no tab is present.
            if (tabs.size() == 0) {
                // openUrl makes the new tab active, so getActiveTab below returns it.
                openUrl(null, false);
            }
        }

        Tab activeTab = getActiveTab();
        if (activeTab != null) {
            activeTab.setActive(active);
        }
    }

    /**
     * Verify that the url params are equal
     *
     * @param url1 first url to compare
     * @param url2 second url to compare
     * @return true if both equal or if they start with about:startpage
     */
    private static boolean isSameUrl(String url1, String url2) {
        // Any two start page urls match whatever follows the prefix. Other urls are compared
        // without regard to case. url1 must not be null.
        return (url1.startsWith("about:startpage") && url2.startsWith("about:startpage"))
                || url2.equalsIgnoreCase(url1);
    }

    /**
     * Destroys all tabs and clears the tab list
     */
    public final void destroy() {
        for (Tab tab : tabs) {
            StringBuilder sb = new StringBuilder();
            sb.append("--------destroy tab ");
            sb.append(tab);
            tab.destroy();
        }
        tabs.clear();
    }

    public final int countPuffinPages() {
        int count = 0;
        for (Tab tab : tabs) {
            if (tab.page instanceof PuffinPage) {
                count++;
            }
        }
        return count;
    }

    public final void freeInactiveTabMemory() {
        for (Tab tab : tabs) {
            // Uses indexOf once per tab, so this loop does work quadratic in the number of tabs.
            if (indexOfTab(tab) != activePosition) {
                StringBuilder sb = new StringBuilder();
                sb.append("--------free tab memory ");
                sb.append(tab);
                sb.append(" closePage=false");
                tab.freeMemory(false);
            }
        }
    }

    /**
     * Opens the url in a new tab at the end of the tab list and makes it active.
     *
     * @param url        The url to open, or null for the home page
     * @param foreground Whether the new tab is opened in the foreground
     * @return the opened tab
     */
    public final Tab openUrl(String url, boolean foreground) {
        int maxPos = -1; //invalid value

        String.format(Locale.ENGLISH,
                "openUrlForTabPosition() - position[%d] url[%s]",
                maxPos, url);

        // This is one past the last index, so the new tab is appended at the end and becomes the
        // active position.
        int normPos = tabs.size();
        String normUrl;
        if (url == null) {
            normUrl = AppGlobals.settings.getHomePageUrl();
        } else {
            normUrl = LemonUtilities.normalizeUrl(url);
        }

        String.format(Locale.ENGLISH,
                "openUrlForTabPosition() - normalizedPos[%d] normalizedUrl[%s]",
                normPos, normUrl);

        Tab tab = getTabAt(normPos);

        if (tab == null) {
            // create a new tab
            int oldSize = tabs.size();
            tab = new Tab(privateMode, normUrl, foreground);
            tabs.add(tab);
            setActiveTab(normPos);

            EventDispatcher.post(new TabOpenedEvent(tab));
            // The count event carries the size before and after the change, for example (3, 4).
            EventDispatcher.post(new TabCountChangedEvent(oldSize, oldSize + 1));
        } else {
            // reopen a new url
            tab.loadUrl(normUrl);
            setActiveTab(normPos);
        }

        return tab;
    }

    /**
     * Opens an empty tab
     *
     * @return the opened tab
     */
    public final Tab openBlankTab() {
        return openUrl(null, false);
    }

    /**
     * Closes a tab at the given position and opens a new one if list becomes empty.
     *
     * @param closePagePosition The position of the tab to close
     */
    public final void closeTab(final int closePagePosition) {
        EventDispatcher.post(new TabClosingEvent(closePagePosition));

        boolean isClosingCurrent = closePagePosition == activePosition;

        // if the page we're closing is active page,
        // find the next tab to be active
        if (isClosingCurrent) {
            // Picks the next active tab before the removal, while the positions still match the
            // old list. If no other tab exists this is -1.
            activePosition = findOldestTabPosition();
        }

        Tab toRemoveTab = getTabAt(closePagePosition);

        int oldSize = tabs.size();

        // closePagePosition must be a valid index. Otherwise remove throws before any state has
        // been cleaned up.
        tabs.remove(closePagePosition);

        toRemoveTab.close();

        // let's find out what new active position will be
        if (activePosition > closePagePosition) {
            // if we're removing a tab
            // that has lower position than
            // current active position
            // our current active position needs
            // to shift toward lower position
            // e.g.
            // tab[0,1,2,3,4], activePosition = 3, closePage=2
            // remove tab at closePage 2,
            // next tab to be active still tab[3]
            activePosition = activePosition - 1;
        }

        if (isClosingCurrent) {
            // notify about the switch to the next active tab
            Tab nextActiveTab = getTabAt(activePosition);
            if (nextActiveTab != null) {
                EventDispatcher.post(new ActiveTabUrlEvent(nextActiveTab.getUrl()));

                nextActiveTab.setActive(true);
            }

            // The event is sent as (new position, old position), the same order setActiveTab uses.
            EventDispatcher.post(new ActiveTabChangedEvent(activePosition, closePagePosition));
        }

        EventDispatcher.post(new TabClosedEvent(closePagePosition, activePosition));
        EventDispatcher.post(new TabCountChangedEvent(oldSize, oldSize - 1));

        // If the last tab was just closed, a new blank tab follows through a delayed post.
        openTabIfEmpty();
    }

    /**
     * Opens a blank page if there are no opened tabs
     */
    private void openTabIfEmpty() {
        if (tabs.size() == 0) {
            // The blank tab is opened 100 ms later on mHandler's thread, not inside closeTab.
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    openBlankTab();
                }
            }, 100);
        }
    }

    public final int indexOfTab(Tab tab) {
        return tabs.indexOf(tab);
    }

    /**
     * Finds the position of the tab with (@param id) in the tabs
     *
     * @param id the id of the tab
     * @return index of the tab, -1 if not found.
     */
    public final int findTabPositionById(int id) {
        int index = 0;
        for (Tab indexedTab : tabs) {
            if (indexedTab.getId() == id) {
                return index;
            }
            ++index;
        }
        // if lemon page id matches none of
        // opened pages, return -1
        return -1;
    }

    /**
     * Retrieves the currently active tab.
     * 
     * @return The active tab.
     */
    public final Tab getActiveTab() {
        return getTabAt(activePosition);
    }

    public final Tab getTabAt(int tabPosition) {
        if (0 <= tabPosition && tabPosition < tabs.size()) {
            return tabs.get(tabPosition);
        }
        return null;
    }

    public final Tab findTabByPage(PuffinPage page) {
        for (Tab tab : tabs) {
            // a tab whose page is gone
            // does not count as found
            boolean foundAndAlive = tab.page != null
                    && tab.puffinPage == page;

            if (foundAndAlive) {
                return tab;
            }
        }

        return null;
    }

    public final int findTabPositionByUrl(String url) {
        Tab tab = getActiveTab();

        // The active tab is checked first, so it wins over an earlier tab with the same url. url
        // must not be null.
        if (tab != null && TabManager.isSameUrl(url, tab.getUrl())) {
            return activePosition;
        }

        for (Tab tab1 : tabs) {
            if (TabManager.isSameUrl(url, tab1.getUrl())) {
                return tabs.indexOf(tab1);
            }
        }
        return -1;
    }

    /**
     * Returns the non-active tab with the largest lastActiveTime. With times [5, 9, 7] and active
     * 1, it returns 2. On ties the first position wins. It returns -1 when no other tab has a time
     * above -1.
     */
    public final int findOldestTabPosition() {
        long selectedTime = -1;
        int selectedPos = -1;
        for (int i = 0; i < tabs.size(); ++i) {
            Tab tab = tabs.get(i);
            if (tab.lastActiveTime > selectedTime && i != activePosition) {
                selectedTime = tab.lastActiveTime;
                selectedPos = i;
            }
        }

        return selectedPos;
    }

    /**
     * Sets the position of the active tab in the TabList
     *
     * @param position The position of the tab that will be active
     */
    public final void setActiveTab(int position) {

        StringBuilder sb = new StringBuilder();
        sb.append("TabManager setActiveTab position=").append(position)
                .append(" mActivePosition=").append(activePosition);

        // Reselecting the current position sends no events and no session update.
        if (activePosition == position)
            return;

        int oldPosition = activePosition;
        // set current position of active
        // as requested.
        activePosition = position;

        // The old tab is deactivated before the new one is activated. An out-of-range position
        // still posts the change event with no tab activated.
        Tab oldTab = getTabAt(oldPosition);
        if (oldTab != null) {
            oldTab.setActive(false);
        }

        Tab nextActiveTab = getTabAt(activePosition);
        if (nextActiveTab != null) {
            EventDispatcher.post(new ActiveTabUrlEvent(nextActiveTab.getUrl()));

            nextActiveTab.setActive(true);
        }

        EventDispatcher.post(new ActiveTabChangedEvent(activePosition, oldPosition));

        TabSessionManager.getInstance().onActiveTabChanged();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order is count, active position, then tabs. CREATOR reads in exactly this
        // order, so the two must change together.
        dest.writeInt(tabs.size());
        dest.writeInt(activePosition);

        StringBuilder sb = new StringBuilder();
        sb.append("writeToParcel tabCount=").append(tabs.size())
                .append(" mActivePosition=").append(activePosition)
                .append(" this=").append(this);

        for (int i = 0; i < tabs.size(); ++i) {
            dest.writeParcelable(tabs.get(i), flags);
        }
    }

    public static final Creator<TabManager> CREATOR = new Creator<TabManager>() {
        @Override
        public TabManager createFromParcel(Parcel source) {
            // privateMode is not in the parcel, so a restored manager always starts with it false.
            TabManager tm = new TabManager(false);
            int count = source.readInt();
            tm.tabs = new ArrayList<>(count);
            tm.activePosition = source.readInt();

            for (int i = 0; i < count; ++i) {
                Tab tab = source.readParcelable(Tab.class.getClassLoader());

                // Tabs that fail to unparcel are dropped, so the list can be shorter than count.
                if (tab != null) {
                    tm.tabs.add(tab);
                }
            }

            // Keeps the saved position inside the shorter list. With 3 saved tabs, active 2 and
            // one dropped, it becomes 1. With no tabs left it becomes -1.
            tm.activePosition = Math.min(tm.tabs.size() - 1, tm.activePosition);

            return tm;
        }

        @Override
        public TabManager[] newArray(int size) {
            return new TabManager[size];
        }
    };

    /**
     * Returns -1 when no tab file has ever been saved successfully.
     */
    protected static int getTabInfoVersion() {
        return AppGlobals.context.getSharedPreferences("tab_info", Context.MODE_PRIVATE)
                .getInt("tab_info_version", -1);
    }


    // Saves the tab parcel to a local file in the background
    static final class SaveTabsTask extends AsyncTask {
        final TabManager manager;
        final String fileName;
        final Parcel parcel;

        SaveTabsTask(TabManager tabManager, String fileName, Parcel parcel) {
            this.manager = tabManager;
            this.fileName = fileName;
            this.parcel = parcel;
        }

        @Override
        protected final Object doInBackground(Object[] params) {
            FileOutputStream fout = null;
            try {
                File f = new File(AppGlobals.context.getFilesDir(), this.fileName);
                fout = new FileOutputStream(f);
                fout.write(this.parcel.marshall());
                fout.close();
                // The version is recorded only after the file has been fully written and closed, so a
                // failed write leaves the previous version in place.
                AppGlobals.context.getSharedPreferences("tab_info", Context.MODE_PRIVATE).edit().putInt("tab_info_version", TabManager.tabInfoVersion).apply();
            } catch (Throwable e) {
                // Write errors are logged, and the task returns null whether or not it succeeded.
                Log.e(TabManager.LOGTAG, "Failed to save tabs to " + this.fileName, e);
            } finally {
                // The parcel is recycled whether or not the write worked, so it cannot be reused after
                // this task runs.
                this.parcel.recycle();
                LemonUtilities.closeQuietly(fout);
            }
            return null;
        }
    }

    /**
     * When run, asks the TabSessionManager instance to update on the calling thread.
     */
    static final class SessionUpdateRunnable implements Runnable {
        final TabManager manager;

        SessionUpdateRunnable(TabManager tabManager) {
            this.manager = tabManager;
        }

        @Override
        public final void run() {
            TabSessionManager.getInstance().update();
        }
    }
}
