/*
 * A horizontal tab strip that mirrors TabManager's tabs through TabChangeListener callbacks,
 * keeping one TabBarItemView per tab in tabItems, in tab order. Items sit in a RelativeLayout and
 * are placed by left margin at (tabWidth - tabOverlap) per index, inside a HorizontalScrollView
 * that is scrolled to keep the selected tab visible. Item clicks and close clicks become tab
 * positions passed to the BrowserControlListener, but only after enable() has been called.
 * onTabsReset rebuilds every item from TabManager, and adding or closing a tab starts an animation
 * whose listener receives this view.
 */
package com.fenvoro.app;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.fenvoro.lemon_java.LemonUtilities;
import com.fenvoro.puffin.R;
import com.fenvoro.puffin.TabManager;

import java.util.ArrayList;

import unnamed.BrowserControlListener;
import unnamed.TabChangeListener;
import unnamed.TabBarLayoutRunnable;
import unnamed.TabBarBackClickListener;
import unnamed.TabBarForwardClickListener;
import unnamed.TabBarScootleClickListener;
import unnamed.TabAddAnimationListener;
import unnamed.TabRemoveAnimationListener;

public class TabBarView extends LinearLayout implements View.OnClickListener, TabChangeListener {
    /**
     * With zero overlap, tabs sit side by side and index i starts at tabWidth * i.
     */
    private static int tabOverlap = 0;
    private static int tabWidth = 200;
    private ImageView backButton;
    private BrowserControlListener browserControl;
    private int color;
    private boolean enabled;
    private ImageView forwardButton;
    private RelativeLayout tabContainer;
    private LinearLayout tabStrip;
    /**
     * Boxed and unset until the first close or switch, so isTabChanging can return null before
     * then.
     */
    private Boolean tabChanging;
    private Handler handler = new Handler();
    private HorizontalScrollView scrollView;
    /**
     * Holds TabBarItemView entries in tab-position order, so a list index is a tab position.
     */
    private ArrayList tabItems = new ArrayList();
    private LinearLayout scootleButton;

    // Accessors used by the helper classes in the unnamed package.
    public static void scrollTabIntoView(TabBarView view, int id) {
        view.scrollToTab(id);
    }

    public static boolean isTabBarEnabled(TabBarView view) {
        return view.enabled;
    }

    public static BrowserControlListener getBrowserControl(TabBarView view) {
        return view.browserControl;
    }

    public static void selectTabAt(TabBarView view, int id) {
        view.selectTab(id);
    }

    public static HorizontalScrollView getScrollView(TabBarView view) {
        return view.scrollView;
    }

    public static RelativeLayout getTabContainer(TabBarView view) {
        return view.tabContainer;
    }

    public static void relayoutTabs(TabBarView view) {
        view.layoutTabs();
    }

    public static Boolean isTabChanging(TabBarView view) {
        return view.tabChanging;
    }

    public static Handler getTabBarHandler(TabBarView view) {
        return view.handler;
    }

    public TabBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.tab_bar, this);
        this.scrollView = (HorizontalScrollView) findViewById(R.id.Scroll);
        this.tabContainer = (RelativeLayout) findViewById(R.id.Tabs);
        this.backButton = (ImageView) findViewById(R.id.BackButton);
        // When isScootle is true, the back button is hidden and a separate button is shown in its
        // place; the forward button stays as laid out.
        if (LemonUtilities.isScootle()) {
            this.backButton.setVisibility(View.GONE);
            this.scootleButton = (LinearLayout) findViewById(R.id.TButton);
            this.scootleButton.setVisibility(View.VISIBLE);
        }
        this.forwardButton = (ImageView) findViewById(R.id.ForwardButton);
        this.tabStrip = (LinearLayout) findViewById(R.id.TabStrip);
        // tabWidth is static, so the last constructed bar sets it for all bars. Large and xlarge
        // layout sizes use the large width.
        switch (LemonUtilities.getDeviceLayoutSize()) {
            case Configuration.SCREENLAYOUT_SIZE_LARGE:
            case Configuration.SCREENLAYOUT_SIZE_XLARGE:
                tabWidth = getContext().getResources().getDimensionPixelSize(R.dimen.tab_width_large);
                break;
            default:
                tabWidth = getContext().getResources().getDimensionPixelSize(R.dimen.tab_width_normal);
                break;
        }
        TabBarItemView.iconSize = getContext().getResources().getDimensionPixelSize(R.dimen.tab_bar_icon_size);
        // When isScootle is true, only that button gets a click listener and back and forward get
        // none.
        if (LemonUtilities.isScootle()) {
            this.scootleButton.setOnClickListener(new TabBarScootleClickListener(this));
        } else {
            this.backButton.setOnClickListener(new TabBarBackClickListener(this));
            this.forwardButton.setOnClickListener(new TabBarForwardClickListener(this));
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Relayout is posted to the handler instead of run inside this callback, which is itself
        // called during a layout pass.
        this.handler.post(new TabBarLayoutRunnable(this));
    }

    public void setOnBrowserControlListener(BrowserControlListener listener) {
        this.browserControl = listener;
    }

    public void enable() {
        this.enabled = true;
    }

    /**
     * If the tab's left edge lies outside the visible range from scrollX to scrollX plus width,
     * the view scrolls so the tab starts one fading-edge length from the left. Otherwise, if only
     * the right edge is past the view, it scrolls right by the overflow plus the fading edge.
     * Example: scrollX 0, width 500, tab 400..600 and a 20 px fade give a scroll by 120.
     */
    private void scrollToTab(int id) {
        if (id >= 0 && id < this.tabItems.size()) {
            TabBarItemView view = (TabBarItemView) this.tabItems.get(id);
            if (view != null) {
                int left = view.getLeft();
                int right = view.getRight();
                int scroll0 = this.scrollView.getScrollX();
                int scroll1 = this.scrollView.getScrollX() + this.scrollView.getWidth();
                if (left < scroll0 || left > scroll1) {
                    this.scrollView.smoothScrollTo(left - this.scrollView.getHorizontalFadingEdgeLength(), 0);
                } else if (right > scroll1) {
                    this.scrollView.smoothScrollBy((right - scroll1) + this.scrollView.getHorizontalFadingEdgeLength(), 0);
                }
            }
        }
    }

    private void layoutTabs() {
        for (int i = 0; i < this.tabItems.size(); i++) {
            View child = (View) this.tabItems.get(i);
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) child.getLayoutParams();
            // Recomputes every margin from the current index. For example, tabWidth 200 gives
            // margins 0, 200, 400.
            params.leftMargin = (tabWidth - tabOverlap) * i;
            child.setLayoutParams(params);
        }
    }

    public void setColor(int color) {
        this.color = color;
        // Only the active tab shows the color; the value is kept so selectTab can apply it on
        // later switches.
        int activeTab = TabManager.get().getActivePosition();
        if (activeTab >= 0 && this.tabItems.size() > activeTab) {
            ((TabBarItemView) this.tabItems.get(activeTab)).setColor(this.color);
        }
    }

    private void selectTab(int id) {
        if (id >= 0 && id < this.tabItems.size()) {
            TabBarItemView view = (TabBarItemView) this.tabItems.get(id);
            scrollToTab(id);
            // Moves the selected item to the top of the container's z-order so it draws above its
            // neighbours.
            view.bringToFront();
            view.select();
            view.setColor(this.color);
            // The tab left of the selection hides its indicator; onTabDeselected shows it again.
            if (id > 0) {
                ((TabBarItemView) this.tabItems.get(id - 1)).hideIndicator();
            }
        }
    }

    public void closeTab(TabBarItemView tabView) {
        if (this.enabled) {
            // indexOf gives the item's current position, so an item already removed from the list
            // (-1) is ignored.
            int pos = this.tabItems.indexOf(tabView);
            if (pos != -1) {
                this.browserControl.closeTab(pos);
            }
        }
    }

    @Override
    public void onClick(View view) {
        if (this.enabled) {
            this.browserControl.switchToTab(this.tabItems.indexOf((TabBarItemView) view));
        }
    }

    @Override
    public void onTabDeselected(int id) {
        TabBarItemView view;
        if (id >= 0 && id < this.tabItems.size()) {
            view = (TabBarItemView) this.tabItems.get(id);
            if (view != null) {
                view.deselect();
            }
            if (id > 0) {
                ((TabBarItemView) this.tabItems.get(id - 1)).showIndicator();
            }
        }
    }

    @Override
    public void onTabTitleChanged(int id, String title) {
        if (id >= 0 && id < this.tabItems.size()) {
            ((TabBarItemView) this.tabItems.get(id)).setLabel(title);
        }
    }

    @Override
    public void onTabIconChanged(int id, Bitmap bitmap) {
        if (id >= 0 && id < this.tabItems.size()) {
            ((TabBarItemView) this.tabItems.get(id)).setIconBitmap(bitmap);
        }
    }

    @Override
    public void onTabThumbnailChanged(int id, Bitmap bitmap) {
    }

    @Override
    public void onTabAdded(int id) {
        // An item is created only when the slot is past the end or null. It is inserted at id,
        // which shifts later items up one index, but their margins are not changed here.
        if (id >= this.tabItems.size() || this.tabItems.get(id) == null) {
            TabBarItemView view = new TabBarItemView(getContext(), this);
            view.setOnClickListener(this);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(tabWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.leftMargin = (tabWidth - tabOverlap) * id;
            this.tabContainer.addView(view, params);
            this.tabItems.add(id, view);
            Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.tabyadd);
            view.startAnimation(animation);
            animation.setAnimationListener(new TabAddAnimationListener(this));
        }
    }

    @Override
    public void onTabClosed(int tabId, int activeTabId) {
        // The item is fetched before removal so it can still animate. It is not taken out of
        // tabContainer here but handed to TabRemoveAnimationListener with the new active id.
        TabBarItemView view = (TabBarItemView) this.tabItems.get(tabId);
        this.tabChanging = Boolean.valueOf(false);
        this.tabItems.remove(tabId);
        // After removal, index tabId - 1 is the closed tab's left neighbour, whose indicator is
        // shown again.
        if (tabId > 0) {
            ((TabBarItemView) this.tabItems.get(tabId - 1)).showIndicator();
        }
        Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.tabyremove);
        view.startAnimation(animation);
        animation.setAnimationListener(new TabRemoveAnimationListener(this, activeTabId, view));
    }

    @Override
    public void onTabSwitched(int tabId, int activeTabId) {
        // Marks a switch in progress, then clears the old selection before applying the new one,
        // so indicator changes happen in that order.
        this.tabChanging = Boolean.valueOf(true);
        onTabDeselected(activeTabId);
        selectTab(tabId);
    }

    @Override
    public void onTabsReset() {
        this.tabContainer.removeAllViews();
        this.tabItems.clear();
        TabManager th = TabManager.get();
        for (int i = 0; i < th.getTabCount(); i++) {
            onTabAdded(i);
            onTabTitleChanged(i, th.getTitle(i));
            onTabIconChanged(i, th.getFavIcon(i));
        }
        onTabSwitched(th.getActivePosition(), th.getTabCount());
        if (TabManager.darkTheme) {
            this.tabStrip.setBackgroundResource(R.drawable.dark_tab_bar);
        } else {
            this.tabStrip.setBackgroundColor(getContext().getResources().getColor(R.color.light_app_background));
        }
        // The forward button is shown only when TabManager reports secondary tabs.
        if (th.getSecondaryTabCount() == 0) {
            this.forwardButton.setVisibility(View.GONE);
        } else {
            this.forwardButton.setVisibility(View.VISIBLE);
        }
    }
}
