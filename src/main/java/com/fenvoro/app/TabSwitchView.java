package com.fenvoro.app;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import java.util.ArrayList;

import unnamed.AppHolder;
import unnamed.BrowserControlListener;
import unnamed.UrlBarListener;
import unnamed.Tab;
import unnamed.TabSwitchLeftClickListener;
import unnamed.TabSwitchNextClickListener;
import unnamed.TabSwitchRightClickListener;
import unnamed.TabSwitchClearClickListener;
import unnamed.TabSwitchAdapter;
import unnamed.TabThumbnailTask;

public class TabSwitchView extends GlobalGestureTargetView implements UrlBarListener {
    public static int firstTabOffset;
    /**
     * Assigned elsewhere; item views compare swipe distance against this, capped by the item
     * width.
     */
    public static int swipeThreshold;
    public static int tabOffsetStep;
    private BrowserControlListener browserControl;
    /**
     * Null until setObserver is called.
     */
    private DataSetObserver observer;
    /**
     * Filled by TabSwitchItemView.setTab for each thumbnail it loads.
     */
    private ArrayList pendingTasks = new ArrayList();
    final LayoutInflater inflater;
    private ImageView leftButton;
    private ImageView nextButton;
    private ImageView rightButton;
    private ImageView clearButton;
    private TabSwitchView$TabSwitchItemView gestureTarget;
    private final SwitchTabListView tabList;
    private TabSwitchAdapter adapter;

    // Accessors used by the helper classes in the unnamed package.
    public static DataSetObserver setObserver(TabSwitchView view, DataSetObserver observer) {
        view.observer = observer;
        return observer;
    }

    public static BrowserControlListener getBrowserControl(TabSwitchView view) {
        return view.browserControl;
    }

    public static ArrayList getPendingTasks(TabSwitchView view) {
        return view.pendingTasks;
    }

    public static SwitchTabListView getTabList(TabSwitchView view) {
        return view.tabList;
    }

    public TabSwitchView(Context context) {
        super(context);
        setClickable(true);
        this.inflater = LayoutInflater.from(context);
        this.inflater.inflate(R.layout.tab_switcher, this);
        this.tabList = (SwitchTabListView) findViewById(R.id.TabList);
        this.tabList.requestFocus();
        this.leftButton = (ImageView) findViewById(R.id.LeftButton);
        this.rightButton = (ImageView) findViewById(R.id.RightButton);
        this.clearButton = (ImageView) findViewById(R.id.ClearButton);
        // Must come after clearButton is looked up, since it sets that button's visibility.
        updateButtons();
        this.leftButton.setOnClickListener(new TabSwitchLeftClickListener(this));
        this.nextButton = (ImageView) findViewById(R.id.NextButton);
        this.nextButton.setOnClickListener(new TabSwitchNextClickListener(this));
        this.rightButton.setOnClickListener(new TabSwitchRightClickListener(this));
        this.clearButton.setOnClickListener(new TabSwitchClearClickListener(this));
        this.adapter = new TabSwitchAdapter(this);
        this.tabList.setAdapter(this.adapter);
        // Scrolls the list to the active tab when the view opens.
        setSelectedPosition(AppHolder.getInstance().getActiveIndex());
    }

    private void updateButtons() {
        if (AppHolder.darkTheme) {
            this.tabList.setBackgroundResource(R.drawable.dark_history_background);
        } else {
            this.tabList.setBackgroundColor(getContext().getResources().getColor(R.color.light_history_background));
        }
        if (AppHolder.secondaryHolder.getTabCount() == 0) {
            this.clearButton.setVisibility(View.GONE);
        } else {
            this.clearButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Every UrlBarListener callback below ends here; with no observer set, the events are dropped.
     */
    private void notifyObserver() {
        if (this.observer != null) {
            this.observer.onChanged();
        }
    }

    public void setSelectedPosition(int position) {
        Log.e("lemon_java", "setSelection pos=" + position);
        this.tabList.setSelection(position);
        int start = position - 10;
        if (start < 0) {
            start = 0;
        }
        int end = start + 20;
        if (end > AppHolder.getInstance().getTabCount() && AppHolder.getInstance().getTabCount() - 20 < 0) {
        }
    }

    public void setOnBrowserControlListener(BrowserControlListener listener) {
        this.browserControl = listener;
    }

    public void closeTab(int id) {
        this.browserControl.closeTab(id);
    }

    /**
     * Searches only the list's current child views, matched by identity; returns null when the
     * active tab has no row view.
     */
    public TabSwitchView$TabSwitchItemView getActiveItem() {
        Tab activeTab = AppHolder.getInstance().getTab(AppHolder.getInstance().getActiveIndex());
        for (int i = 0; i < this.tabList.getChildCount(); i++) {
            // Assumes every list child is a TabSwitchItemView.
            TabSwitchView$TabSwitchItemView item = (TabSwitchView$TabSwitchItemView) this.tabList.getChildAt(i);
            if (item.getTab() == activeTab) {
                return item;
            }
        }
        return null;
    }

    /**
     * cancel(true) may interrupt running tasks; the list is emptied even of tasks that already
     * finished.
     */
    public void cancelPendingTasks() {
        for (int i = 0; i < this.pendingTasks.size(); i++) {
            ((TabThumbnailTask) this.pendingTasks.get(i)).cancel(true);
        }
        this.pendingTasks.clear();
    }

    @Override
    public void setGestureStartPoint(float x, float y) {
        // Half of the divider on each side counts as part of the item.
        int halfDivider = this.tabList.getDividerHeight() / 2;
        for (int i = 0; i < this.tabList.getChildCount(); i++) {
            TabSwitchView$TabSwitchItemView child = (TabSwitchView$TabSwitchItemView) this.tabList.getChildAt(i);
            int childTop = child.getTop() - halfDivider;
            // Half-open bounds stretched by halfDivider. With a 60 px divider, a child spanning
            // 200 to 400 takes y from 170 up to 430, so y 180 reaches it as local y 10. If no
            // child matches, the previous gestureTarget stays.
            if (x >= ((float) child.getLeft()) && x < ((float) child.getRight()) && y >= ((float) childTop) && y < ((float) (child.getBottom() + halfDivider))) {
                this.gestureTarget = child;
                this.gestureTarget.setGestureStartPoint(((float) x) - ((float) child.getLeft()), ((float) y) - ((float) childTop));
                return;
            }
        }
    }

    @Override
    public void onTabAdded(int id) {
        notifyObserver();
    }

    @Override
    public void onTabRemoved(int tabId, int activeTabId) {
        setSelectedPosition(activeTabId);
        notifyObserver();
    }

    @Override
    public void onTabSelected(int tabId, int activeTabId) {
        setSelectedPosition(tabId);
        notifyObserver();
    }

    @Override
    public void onTabDeselected(int id) {
        notifyObserver();
    }

    @Override
    public void onTabTitleChanged(int id, String title) {
        notifyObserver();
    }

    @Override
    public void onTabIconChanged(int id, Bitmap icon) {
        notifyObserver();
    }

    @Override
    public void onTabThumbnailChanged(int id, Bitmap thumbnail) {
        notifyObserver();
    }

    @Override
    public void onTabsReset() {
        updateButtons();
        notifyObserver();
    }
}
