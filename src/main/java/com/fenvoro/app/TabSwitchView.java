/*
 * A tab switcher screen: a SwitchTabListView fed by TabSwitchAdapter, with rows of
 * TabSwitchItemView and buttons whose clicks go to helper listeners. Each TabChangeListener
 * callback signals the DataSetObserver registered through setObserver. Closes and switches also
 * move the list selection, and a reset reapplies the theme and clear-button state. Rows without a
 * cached thumbnail start a TabThumbnailTask, kept in pendingTasks so cancelPendingTasks can stop
 * it. Rows animate a horizontal offset in advanceAnimation and close their tab once it passes the
 * limit.
 */
package com.fenvoro.app;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenvoro.lemon_java.LemonUtilities;
import com.fenvoro.puffin.GlobalGestureTargetView;
import com.fenvoro.puffin.R;
import com.fenvoro.puffin.TabManager;
import com.fenvoro.puffin.TabManager.Tab;

import java.util.ArrayList;

import unnamed.BrowserControlListener;
import unnamed.ItemDrawState;
import unnamed.SwipeTouchListener;
import unnamed.TabChangeListener;
import unnamed.TabSwitchClickListener;
import unnamed.TabSwitchCloseClickListener;
import unnamed.TabSwipeCallback;
import unnamed.TabSwitchLeftClickListener;
import unnamed.TabSwitchNextClickListener;
import unnamed.TabSwitchRightClickListener;
import unnamed.TabSwitchClearClickListener;
import unnamed.TabSwitchAdapter;
import unnamed.TabThumbnailTask;

public class TabSwitchView extends GlobalGestureTargetView implements TabChangeListener {
    public static int firstTabOffset;
    /**
     * Size of a tab thumbnail in the list, set by the main screen from the tab_switch_item_*
     * dimensions.
     */
    public static int itemWidth;
    public static int itemHeight;
    /**
     * The distance, capped by row width, past which a released row closes its tab; half of it
     * already fades the row to the minimum alpha.
     */
    public static int swipeThreshold;
    public static int tabOffsetStep;
    private BrowserControlListener browserControl;
    private DataSetObserver observer;
    /**
     * TabThumbnailTask instances started by rows for missing thumbnails.
     */
    private ArrayList pendingTasks = new ArrayList();
    final LayoutInflater inflater;
    private ImageView leftButton;
    private ImageView nextButton;
    private ImageView rightButton;
    private ImageView clearButton;
    private TabSwitchView.TabSwitchItemView gestureTarget;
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
        // Clickable, so this view consumes touches that no child handles.
        setClickable(true);
        this.inflater = LayoutInflater.from(context);
        this.inflater.inflate(R.layout.tab_switcher, this);
        this.tabList = (SwitchTabListView) findViewById(R.id.TabList);
        this.tabList.requestFocus();
        this.leftButton = (ImageView) findViewById(R.id.LeftButton);
        this.rightButton = (ImageView) findViewById(R.id.RightButton);
        this.clearButton = (ImageView) findViewById(R.id.ClearButton);
        // Runs before the listeners and adapter are set; it only touches tabList and clearButton,
        // both already found above.
        updateButtons();
        this.leftButton.setOnClickListener(new TabSwitchLeftClickListener(this));
        this.nextButton = (ImageView) findViewById(R.id.NextButton);
        this.nextButton.setOnClickListener(new TabSwitchNextClickListener(this));
        this.rightButton.setOnClickListener(new TabSwitchRightClickListener(this));
        this.clearButton.setOnClickListener(new TabSwitchClearClickListener(this));
        this.adapter = new TabSwitchAdapter(this);
        this.tabList.setAdapter(this.adapter);
        setSelectedPosition(TabManager.get().getActivePosition());
    }

    private void updateButtons() {
        if (TabManager.darkTheme) {
            this.tabList.setBackgroundResource(R.drawable.dark_history_background);
        } else {
            this.tabList.setBackgroundColor(getContext().getResources().getColor(R.color.light_history_background));
        }
        // The clear button is shown only when TabManager reports secondary tabs.
        if (TabManager.get().getSecondaryTabCount() == 0) {
            this.clearButton.setVisibility(View.GONE);
        } else {
            this.clearButton.setVisibility(View.VISIBLE);
        }
    }

    private void notifyObserver() {
        // Does nothing until an observer has been set through setObserver.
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
        if (end > TabManager.get().getTabCount() && TabManager.get().getTabCount() - 20 < 0) {
        }
    }

    public void setOnBrowserControlListener(BrowserControlListener listener) {
        this.browserControl = listener;
    }

    public void closeTab(int id) {
        this.browserControl.closeTab(id);
    }

    public TabSwitchView.TabSwitchItemView getActiveItem() {
        // Compares Tab objects by identity against the list's current child rows only, so it
        // returns null when the active tab has no row among them.
        Tab activeTab = TabManager.get().getTab(TabManager.get().getActivePosition());
        for (int i = 0; i < this.tabList.getChildCount(); i++) {
            TabSwitchView.TabSwitchItemView item = (TabSwitchView.TabSwitchItemView) this.tabList.getChildAt(i);
            if (item.getTab() == activeTab) {
                return item;
            }
        }
        return null;
    }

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
            TabSwitchView.TabSwitchItemView child = (TabSwitchView.TabSwitchItemView) this.tabList.getChildAt(i);
            // Example: divider 30 gives halfDivider 15, so a row spanning y 100..200 claims
            // 85..215, and the point passed on is relative to childTop.
            int childTop = child.getTop() - halfDivider;
            if (x >= ((float) child.getLeft()) && x < ((float) child.getRight()) && y >= ((float) childTop) && y < ((float) (child.getBottom() + halfDivider))) {
                // Only the first row containing the point becomes the target; if no row contains
                // it, the previous target stays.
                this.gestureTarget = child;
                this.gestureTarget.setGestureStartPoint(x - ((float) child.getLeft()), y - ((float) childTop));
                return;
            }
        }
    }

    @Override
    public void onTabAdded(int id) {
        notifyObserver();
    }

    @Override
    public void onTabClosed(int tabId, int activeTabId) {
        setSelectedPosition(activeTabId);
        notifyObserver();
    }

    @Override
    public void onTabSwitched(int tabId, int activeTabId) {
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

    /**
     * A switcher row showing a tab's title, thumbnail and highlight. velocity, offsetX and
     * lastTime hold the horizontal swipe that SwitchTabListView reads on each draw.
     */
    public static class TabSwitchItemView extends RelativeLayout {
        private ImageView closeButton;
        private float offsetX = 0.0f;
        public final TabSwitchView parentView;
        private View highlight;
        private Tab tab;
        private ImageView thumbnail;
        private TextView title;
        private float velocity = 0.0f;
        private long lastTime = 0;

        // Accessors used by the helper classes in the unnamed package.
        public static float setVelocity(TabSwitchView.TabSwitchItemView view, float velocity) {
            view.velocity = velocity;
            return velocity;
        }

        public static long setLastTime(TabSwitchView.TabSwitchItemView view, long lastTime) {
            view.lastTime = lastTime;
            return lastTime;
        }

        public static Tab getTabOf(TabSwitchView.TabSwitchItemView view) {
            return view.tab;
        }

        public TabSwitchItemView(TabSwitchView parentView, Context context) {
            super(context);
            this.parentView = parentView;
            parentView.inflater.inflate(R.layout.tab_switcher_item, this);
            this.highlight = findViewById(R.id.Highlight);
            this.thumbnail = (ImageView) findViewById(R.id.Thumbnail);
            this.title = (TextView) findViewById(R.id.Title);
            this.closeButton = (ImageView) findViewById(R.id.Close);
            this.closeButton.setOnClickListener(new TabSwitchCloseClickListener(this, parentView));
            // When apiLevelBeyond12 is true, the row gets a swipe touch listener and no click
            // listener; otherwise it gets a plain click listener.
            if (LemonUtilities.apiLevelBeyond12()) {
                setOnTouchListener(new SwipeTouchListener(this, null, new TabSwipeCallback(this, parentView)));
                return;
            }
            setOnClickListener(new TabSwitchClickListener(this, parentView));
        }

        public Tab getTab() {
            return this.tab;
        }

        public void setThumbnail(Bitmap bm) {
            this.thumbnail.setImageBitmap(bm);
        }

        public void setTab(Tab tab) {
            this.tab = tab;
            // A null tab leaves the row's previous content in place.
            if (this.tab != null) {
                // The tab's stored position serves as the id for the thumbnail lookup, the
                // highlight check and the task.
                int tabId = this.tab.mPosition;
                this.title.setText(this.tab.mTitle);
                Bitmap bm = TabManager.get().getThumbnail(tabId);
                if (bm != null) {
                    this.thumbnail.setImageBitmap(bm);
                } else {
                    // A placeholder shows while the task runs, and the task is recorded in the
                    // parent so cancelPendingTasks can stop it.
                    this.thumbnail.setImageResource(R.drawable.transparent_background);
                    TabThumbnailTask t = new TabThumbnailTask(this.parentView, tabId, this);
                    TabSwitchView.getPendingTasks(this.parentView).add(t);
                    t.execute(new Void[]{null});
                }
                // Only the active tab's row gets the white highlight; other rows are set to
                // transparent explicitly.
                if (tabId == TabManager.get().getActivePosition()) {
                    this.highlight.setBackgroundColor(Color.WHITE);
                } else {
                    this.highlight.setBackgroundColor(Color.TRANSPARENT);
                }
                this.closeButton.setVisibility(View.VISIBLE);
            }
        }

        public void setGestureStartPoint(float x, float y) {
            // The position is ignored. Pressing the thumbnail blocks the close check in
            // advanceAnimation until it is released.
            this.thumbnail.setPressed(true);
        }

        /**
         * Called on each draw of the row and always returns true. With nonzero velocity, offsetX
         * grows by velocity times elapsed milliseconds over 1000, and the list is invalidated to
         * keep animating; velocity 1000 after 16 ms adds 16 px. Elapsed time comes from
         * System.currentTimeMillis against lastTime, not from the time argument.
         */
        public boolean advanceAnimation(long time, ItemDrawState state) {
            if (this.velocity != 0.0f) {
                this.offsetX += (this.velocity * ((float) (System.currentTimeMillis() - this.lastTime))) / 1000.0f;
                state.offset = (int) this.offsetX;
                TabSwitchView.getTabList(this.parentView).invalidate();
            }
            if (this.velocity == 0.0f) {
                state.offset = (int) this.offsetX;
            }
            // Alpha falls linearly from 255 at offset 0 to 0 at half the limit, then is clamped to
            // at least 20. With a limit of 400, offset 100 gives 127.
            state.alpha = (int) ((1.0f - Math.min((2.0f * ((float) Math.abs(state.offset))) / ((float) Math.min(getWidth(), TabSwitchView.swipeThreshold)), 1.0f)) * 255.0f);
            state.alpha = Math.min(state.alpha, 255);
            state.alpha = Math.max(state.alpha, 20);
            // Once released past the limit, the swipe state is reset before closeTab, so a later
            // draw of the row starts again from offset 0.
            if (!this.thumbnail.isPressed() && Math.abs(this.offsetX) > ((float) Math.min(getWidth(), TabSwitchView.swipeThreshold))) {
                this.velocity = 0.0f;
                this.offsetX = 0.0f;
                this.lastTime = 0;
                this.parentView.closeTab(this.tab.mPosition);
            }
            return true;
        }
    }
}
