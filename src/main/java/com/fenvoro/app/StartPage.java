/*
 * Builds the speed dial page: a horizontally scrolling strip of page-wide grids (most visited,
 * bookmarks, discover, apps) driven by a tab bar. In academy mode the tab bar is hidden, a fixed
 * wallpaper is shown and only the apps grid is added. Tab clicks and swipe callbacks from the
 * scroll view both end in selectTab, which persists the choice, restyles the tabs and scrolls to
 * the chosen grid. The discover tab appears only when a preference, an availability flag and a
 * connection state all allow it. Drag callbacks swap the tab bar for a bottom bar and remove an
 * item dropped with positive y.
 */
package com.fenvoro.app;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenvoro.lemon_java.BrowserClient;
import com.fenvoro.lemon_java.LemonUtilities;
import com.fenvoro.puffin.R;

import unnamed.AppsTabClickListener;
import unnamed.BookmarksTabClickListener;
import unnamed.BrowserControlListener;
import unnamed.DiscoverTabClickListener;
import unnamed.MostVisitedTabClickListener;
import unnamed.OnDraggedListener;
import unnamed.OnTabChangedListener;
import unnamed.OnWallpaperLoadedListener;
import unnamed.ProgressListener;
import unnamed.PuffinAppsManager;
import unnamed.SettingsTabClickListener;
import unnamed.StartPageConnectionListener;
import unnamed.StartPageLayoutListener;
import unnamed.TabScrollLayoutListener;
import unnamed.WallpaperLoader;

/**
 * 启动页面（速度拨号页）
 * 可以设置墙纸和显示广告
 */
public class StartPage extends RelativeLayout implements OnWallpaperLoadedListener, ProgressListener, OnDraggedListener, OnTabChangedListener {

   /**
    * Index of the selected tab as selectTab uses it: 0 most visited, 1 bookmarks, 2 discover, 3
    * apps. It starts at 1.
    */
   private int currentTab;
   /**
    * Receives the old index only when selectTab really changes tab, so that tab can be restyled as
    * unselected.
    */
   private int previousTab;
   private SpeedTabHorizontalScrollView tabScrollView;
   private LinearLayout tabBar;
   private LinearLayout gridContainer;
   private FavGridView favGrid;
   private TopGridView topGrid;
   private DiscoverGridView discoverGrid;
   private PuffinAppsGridView appsGrid;
   private RelativeLayout bookmarksTab;
   private RelativeLayout mostVisitedTab;
   private RelativeLayout discoverTab;
   private RelativeLayout appsTab;
   private RelativeLayout settingsTab;
   private ImageView bookmarksIcon;
   private ImageView mostVisitedIcon;
   private ImageView discoverIcon;
   private ImageView appsIcon;
   private TextView bookmarksLabel;
   private TextView mostVisitedLabel;
   private TextView discoverLabel;
   private TextView appsLabel;
   private TextView topTitle;
   private ImageView bookmarksIndicator;
   private ImageView mostVisitedIndicator;
   private ImageView discoverIndicator;
   private ImageView appsIndicator;
   private ImageView topIcon;
   private ImageView wallpaperView;
   private BrowserControlListener browserControlListener;
   private PopupWindow popupWindow;
   private Activity activity;
   private FrameLayout academyBar;
   private TextView academyText;
   private SharedPreferences prefs;
   /**
    * Created lazily by updateAds from the inflated layout and set back to null when ads are torn
    * down.
    */
   private AdsView adsView = null;
   private StartPageConnectionListener connectionListener;
   private WallpaperLoader wallpaperLoader;
   /**
    * Remembers whether resumeAds or pauseAds came last, so an AdsView that updateAds creates later
    * starts only if the page is resumed.
    */
   private boolean adsActive = false;

   private LayoutInflater layoutInflater;

   /**
    * The discover tab needs both discoverAvailable (from setDiscoverAvailable) and discoverEnabled
    * (the show_discover preference). discoverTabShown is set once connection state 2 is reported,
    * and discoverInitialized keeps fetchFeed to a single run.
    */
   private boolean discoverAvailable;
   private boolean discoverEnabled;
   private boolean discoverInitialized;
   private boolean discoverTabShown;

   /**
    * Last color passed to setColor; the drag handlers restore the bottom bar to it with reduced
    * alpha.
    */
   private int tabColor;

   // Accessors used by the helper classes in the unnamed package.
   public static BrowserControlListener getBrowserControlListener(StartPage page) {
      return page.browserControlListener;
   }

   public static SharedPreferences getPrefs(StartPage page) {
      return page.prefs;
   }

   public static void callSelectTab(StartPage page, int index) {
      page.selectTab(index);
   }

   public static void callUpdateAds(StartPage page) {
      page.updateAds();
   }

   /**
    * 判断是否为速度拨号URL
    */
   public static boolean isSpeedDialUrl(String url) {
      if (url == null) {
         return false;
      }

      // Null is never a speed dial URL. about:speeddial matches in any letter case, but the
      // about:startpage prefix test is case-sensitive: about:startpage/apps matches and
      // ABOUT:STARTPAGE does not.
      return (url.equalsIgnoreCase("about:speeddial") || url.startsWith("about:startpage"));
   }

   /**
    * 构造函数
    * @param activity 主Activity
    * @param width 宽度
    * @param height 高度
    */
   public StartPage(Activity activity, int width, int height) {
      super(activity);
      this.setClickable(true);

      // Starting on tab 1 means a first selectTab(1) sees no change, so nothing is persisted and
      // no previous tab is restyled.
      this.currentTab = 1;
      this.layoutInflater = LayoutInflater.from(activity);
      this.layoutInflater.inflate(R.layout.speed_dial, this);

      this.tabScrollView = (SpeedTabHorizontalScrollView)this.findViewById(R.id.tabScrollView);
      this.gridContainer = (LinearLayout)this.findViewById(R.id.gridContainer);
      this.mostVisitedTab = (RelativeLayout)this.findViewById(R.id.mostVisitedTab); 
      this.bookmarksTab = (RelativeLayout)this.findViewById(R.id.bookmarksTab); 
      this.discoverTab = (RelativeLayout)this.findViewById(R.id.discoverTab); 
      this.settingsTab = (RelativeLayout)this.findViewById(R.id.settingsTab); 
      this.appsTab = (RelativeLayout)this.findViewById(R.id.appsTab);
      this.activity = activity;
      
      // The page registers two connection listeners: this helper and, at the end of the
      // constructor, the page itself. destroy removes both.
      this.connectionListener = new StartPageConnectionListener(this);
      BrowserClient.getInstance().addConnectionListener(this.connectionListener);

      this.bookmarksIcon = (ImageView)this.findViewById(R.id.bookmarksIcon); 
      this.mostVisitedIcon = (ImageView)this.findViewById(R.id.mostVisitedIcon); 
      this.discoverIcon = (ImageView)this.findViewById(R.id.discoverIcon); 
      this.appsIcon = (ImageView)this.findViewById(R.id.appsIcon); 
      this.bookmarksLabel = (TextView)this.findViewById(R.id.bookmarksLabel); 
      this.mostVisitedLabel = (TextView)this.findViewById(R.id.mostVisitedLabel); 
      this.discoverLabel = (TextView)this.findViewById(R.id.discoverLabel); 
      this.appsLabel = (TextView)this.findViewById(R.id.appsLabel); 
      this.topTitle = (TextView)this.findViewById(R.id.topTitle); 
      this.bookmarksIndicator = (ImageView)this.findViewById(R.id.bookmarksIndicator); 
      this.mostVisitedIndicator = (ImageView)this.findViewById(R.id.mostVisitedIndicator); 
      this.discoverIndicator = (ImageView)this.findViewById(R.id.discoverIndicator); 
      this.appsIndicator = (ImageView)this.findViewById(R.id.appsIndicator); 
      this.topIcon = (ImageView)this.findViewById(R.id.topIcon); 
      this.wallpaperView = (ImageView)this.findViewById(R.id.wallpaperView); 
      this.tabBar = (LinearLayout)this.findViewById(R.id.tabBar); 
      this.academyBar = (FrameLayout)this.findViewById(R.id.academyBottomBar); 
      this.academyText = (TextView)this.findViewById(R.id.academyBottomText); 

      // In academy mode, wallpaperLoader, prefs and every grid except appsGrid stay null, and the
      // scroll view gets no tab listener.
      if (LemonUtilities.isPuffinAcademy()) {
         this.tabBar.setVisibility(View.GONE);
         this.academyBar.setVisibility(View.GONE);
         this.academyText.setVisibility(View.VISIBLE);

         Bitmap bmWallpaper = WallpaperLoader.loadBitmap(activity, R.drawable.safed_background, width, height, false);
         this.wallpaperView.setImageBitmap(bmWallpaper);
      } else {
         this.wallpaperLoader = new WallpaperLoader(this.getContext(), width, height);
         this.wallpaperLoader.setWallpaperListener(this);

         this.tabScrollView.setOnTabChangedListener(this);

         this.mostVisitedTab.setOnClickListener(new MostVisitedTabClickListener(this));
         this.bookmarksTab.setOnClickListener(new BookmarksTabClickListener(this));
         this.discoverTab.setOnClickListener(new DiscoverTabClickListener(this));
         this.appsTab.setOnClickListener(new AppsTabClickListener(this));
         this.settingsTab.setOnClickListener(new SettingsTabClickListener(this));

         this.favGrid = new FavGridView(activity);
         this.favGrid.setOnDraggedListener(this);

         this.topGrid = new TopGridView(activity);
         this.topGrid.setOnDraggedListener(this);

         this.discoverGrid = new DiscoverGridView(activity);

         // Each grid is as wide as the page, so scrolling to a grid's left edge shows exactly one
         // tab. The 1-pixel gray views between grids are dividers.
         LinearLayout.LayoutParams tabLeft = new LinearLayout.LayoutParams(width, ViewGroup.LayoutParams.MATCH_PARENT);
         LinearLayout.LayoutParams liner = new LinearLayout.LayoutParams(1, ViewGroup.LayoutParams.MATCH_PARENT);
         liner.gravity = Gravity.CENTER_VERTICAL;

         View linerTop = new View(this.getContext());
         View linerFav = new View(this.getContext());
         View linerDiscover = new View(this.getContext());

         int gray = 0xffaaaaaa;
         linerTop.setBackgroundColor(gray);
         linerFav.setBackgroundColor(gray);
         linerDiscover.setBackgroundColor(gray);

         // Child order is topGrid, divider, favGrid, divider, discoverGrid, divider, then
         // appsGrid. updateTabVisibility relies on the divider directly before discoverGrid.
         this.gridContainer.addView(this.topGrid,tabLeft);
         this.gridContainer.addView(linerTop,liner);
         this.gridContainer.addView(this.favGrid,tabLeft);
         this.gridContainer.addView(linerFav,liner);
         this.gridContainer.addView(this.discoverGrid,tabLeft);
         this.gridContainer.addView(linerDiscover,liner);

         // Discover starts hidden, together with the divider in front of it; updateTabVisibility
         // shows both when allowed.
         this.discoverTab.setVisibility(View.GONE);
         linerFav.setVisibility(View.GONE);
         this.discoverGrid.setVisibility(View.GONE);

         // Private preferences file where selectTab stores the last selected tab under
         // speed_dial_last_tab.
         this.prefs = this.getContext().getSharedPreferences("speed_dial_fav", Context.MODE_PRIVATE);

         this.getViewTreeObserver().addOnGlobalLayoutListener(new StartPageLayoutListener(this));
      }

      // The apps grid is added in both modes and is always the last child of the strip.
      LinearLayout.LayoutParams tabRight = new LinearLayout.LayoutParams(width, ViewGroup.LayoutParams.MATCH_PARENT);
      this.appsGrid = new PuffinAppsGridView(activity);
      this.appsGrid.setOnDraggedListener(this);
      this.gridContainer.addView(this.appsGrid,tabRight);

      BrowserClient.getInstance().addConnectionListener(this);
      // discoverEnabled starts false, so this reaches updateTabVisibility only when the preference
      // reads true. Otherwise the hidden state set above stays as it is.
      this.updateDiscoverVisibility();
   }

   /**
    * 更新广告显示
    */
   private void updateAds() {
      // Ads exist only while shouldShowAds holds. Once it stops holding, the view is stopped,
      // paused, destroyed and dropped, so a later call builds it again from the layout.
      if (this.shouldShowAds()) {
         if (this.adsView == null) {
            this.adsView = (AdsView)this.findViewById(R.id.adsLayout);
            this.adsView.init(this.activity);
            if (this.adsActive) {
               this.adsView.start();
            }
         }
      } else if (this.adsView != null) {
         this.adsView.stop();
         this.adsView.onHostPause();
         this.adsView.destroy();
         this.adsView = null;
      }
   }

   /**
    * 判断是否应该显示广告
    */
   private boolean shouldShowAds() {
      return LemonUtilities.isPuffinFree() && BrowserClient.getInstance().isSessionActive();
   }

   /**
    * 销毁页面资源
    */
   public void destroy() {
      // Detaching the listeners first stops the scroll view, wallpaper loader and browser client
      // from calling back into this page.
      this.tabScrollView.setOnTabChangedListener(null);
      if (this.wallpaperLoader != null) {
         this.wallpaperLoader.setWallpaperListener(null);
      }
      BrowserClient.getInstance().removeConnectionListener(this.connectionListener);
      BrowserClient.getInstance().removeConnectionListener(this);
      // The null checks are needed because academy mode creates only appsGrid.
      if (this.favGrid != null) this.favGrid.destroy();
      if (this.topGrid != null) this.topGrid.destroy();
      if (this.discoverGrid != null) this.discoverGrid.destroy();
      if (this.appsGrid != null) this.appsGrid.destroy();
      if (this.adsView != null) this.adsView.destroy();
   }

   /**
    * 根据标签名称选择标签（命令行参数赋值）
    */
   private void selectTabByName(String command) {
      if (LemonUtilities.isPuffinAcademy()) return;

      // Names match in any letter case. Unknown names are ignored and leave the current tab
      // unchanged.
      if (command.equalsIgnoreCase("mostvisited")) {
         this.selectTab(0);
      } else if (command.equalsIgnoreCase("bookmarks")) {
         this.selectTab(1);
      } else if (command.equalsIgnoreCase("discover")) {
         this.selectTab(2);
      } else if (command.equalsIgnoreCase("apps")) {
         this.selectTab(3);
      }
   }

   /**
    * 选择标签
    * @param index 标签索引
    */
   private void selectTab(int index) {
      // Academy mode has no tab bar, so selection does nothing there.
      if (LemonUtilities.isPuffinAcademy()) return;

      // Discover falls back to most visited while it is hidden, so the index never points at a
      // gone grid.
      if (index == 2 && (!this.discoverAvailable || !this.discoverEnabled)) {
         index = 0;
      }

      // Only a real change is persisted and restyles the old tab. The new tab's styling and scroll
      // below run on every call, which lets refreshTab snap back to the current grid.
      if (this.currentTab != index) {
         this.previousTab = this.currentTab;

         // set last tab
         SharedPreferences.Editor prefsEditor = this.prefs.edit();
         prefsEditor.putInt("speed_dial_last_tab", index);
         prefsEditor.apply();

         // change tab style
         switch(this.previousTab) {
            case 0:
               this.mostVisitedIcon.setBackgroundResource(R.drawable.tab_selector_bg);
               this.mostVisitedLabel.setVisibility(View.GONE);
               this.mostVisitedIndicator.setVisibility(View.VISIBLE);
               break;
            case 1:
               this.bookmarksIcon.setBackgroundResource(R.drawable.tab_selector_bg);
               this.bookmarksLabel.setVisibility(View.GONE);
               this.bookmarksIndicator.setVisibility(View.VISIBLE);
               break;
            case 2:
               this.discoverIcon.setBackgroundResource(R.drawable.tab_selector_bg);
               this.discoverLabel.setVisibility(View.GONE);
               this.discoverIndicator.setVisibility(View.VISIBLE);
               break;
            case 3:
               this.appsIcon.setBackgroundResource(R.drawable.tab_selector_bg);
               this.appsLabel.setVisibility(View.GONE);
               this.appsIndicator.setVisibility(View.VISIBLE);
               break;
         }
      }

      switch(index) {
         case 0:
            this.mostVisitedIcon.setBackgroundResource(R.drawable.tab_selectedleft_bg);
            this.mostVisitedLabel.setVisibility(View.VISIBLE);
            this.mostVisitedIndicator.setVisibility(View.GONE);
            // Scrolls to the grid's left edge via getLeft, so the target is correct only after the
            // strip has been laid out.
            this.tabScrollView.smoothScrollTo(this.topGrid.getLeft(),0);
            break;
         case 1:
            this.bookmarksIcon.setBackgroundResource(R.drawable.tab_selectedleft_bg);
            this.bookmarksLabel.setVisibility(View.VISIBLE);
            this.bookmarksIndicator.setVisibility(View.GONE);
            this.tabScrollView.smoothScrollTo(this.favGrid.getLeft(),0);
            break;
         case 2:
            this.discoverIcon.setBackgroundResource(R.drawable.tab_selectedleft_bg);
            this.discoverLabel.setVisibility(View.VISIBLE);
            this.discoverIndicator.setVisibility(View.GONE);
            this.tabScrollView.smoothScrollTo(this.discoverGrid.getLeft(),0);
            break;
         case 3:
            this.appsIcon.setBackgroundResource(R.drawable.tab_selectedleft_bg);
            this.appsLabel.setVisibility(View.VISIBLE);
            this.appsIndicator.setVisibility(View.GONE);
            this.tabScrollView.smoothScrollTo(this.appsGrid.getLeft(),0);
            break;
      }

      if (this.currentTab != index) {
         this.currentTab = index;
      }

      // The discover grid is active only while it is the selected tab.
      if (this.discoverGrid != null) {
         this.discoverGrid.setActive(this.currentTab == 2);
      }
   }

   /**
    * 刷新标签
    */
   public void refreshTab() {
      this.selectTab(this.currentTab);
   }

   /**
    * 设置浏览器控制监听器
    */
   public void setOnBrowserControlListener(BrowserControlListener listener) {
      this.browserControlListener = listener;
      // Passes the listener on to the wallpaper loader and to every grid that exists in the
      // current mode.
      if (this.wallpaperLoader != null) {
         this.wallpaperLoader.setBrowserControlListener(this.browserControlListener);
      }
      if (this.appsGrid != null) {
         this.appsGrid.setOnBrowserControlListener(listener);
      }
      if (this.favGrid != null) {
         this.favGrid.setOnBrowserControlListener(listener);
      }
      if (this.discoverGrid != null) {
         this.discoverGrid.setOnBrowserControlListener(listener);
      }
      if (this.topGrid != null) {
         this.topGrid.setOnBrowserControlListener(listener);
      }
   }

   /**
    * 设置命令（URL参数）
    */
   public void setCommand(String command) {
      if (this.appsGrid == null) return;

      // The command format is tab[/app[?data]]. For example, apps/foo?x=1 gives tab apps, app foo
      // and data x=1, while bookmarks gives tab bookmarks and an empty remainder.
      String tab = command;
      if (command.indexOf("/") != -1) {
         tab = command.substring(0, command.indexOf("/"));
      }
      this.selectTabByName(tab);
      
      String remainingCommand = command.substring(tab.length());
      if (remainingCommand.startsWith("/")) {
         remainingCommand = remainingCommand.substring(1);
      }

      // Only the apps tab takes an app argument. Without a '?', data stays null and the whole
      // remainder is the app name.
      if (tab.equalsIgnoreCase("apps") && remainingCommand.length() > 0) {
         String app = remainingCommand;
         String data = null;

         if (remainingCommand.indexOf("?") != -1) {
            app = remainingCommand.substring(0, remainingCommand.indexOf("?"));
         }
         if (remainingCommand.indexOf("?") != -1) {
            data = remainingCommand.substring(remainingCommand.indexOf("?") + 1);
         }
         this.appsGrid.highlightApp(app, data);
      }
   }

   /**
    * 设置颜色
    */
   public void setColor(int color) {
      this.tabColor = color;
      // Masking with 0xAAFFFFFF keeps the RGB bits and limits alpha to 0xAA, so 0xFF336699 becomes
      // 0xAA336699.
      this.academyBar.setBackgroundColor(color & 0xAAFFFFFF);
   }

   /**
    * 设置墙纸路径
    */
   public void setWallpaperPath(Uri uri) {
      // wallpaperLoader exists only outside academy mode.
      this.wallpaperLoader.setWallpaperPath(uri);
   }

   /**
    * 恢复广告视图
    */
   public void showAds() {
      // showAds and stopAds only forward host resume and pause to an existing AdsView. resumeAds
      // and pauseAds also record adsActive and control the apps grid's refreshing.
      if (this.adsView != null) {
         this.adsView.onHostResume();
      }
   }

   /**
    * 恢复活动（启动广告并恢复应用刷新）
    */
   public void resumeAds(Activity activity) {
      this.adsActive = true;
      if (this.adsView != null) {
         this.adsView.start();
      }
      if (this.appsGrid != null) {
         this.appsGrid.resumeAllRefresh();
      }
   }

   /**
    * 暂停活动（停止广告并暂停应用刷新）
    */
   public void pauseAds() {
      this.adsActive = false;
      if (this.adsView != null) {
         this.adsView.stop();
      }
      if (this.appsGrid != null) {
         this.appsGrid.pauseAllRefresh();
      }
   }

   /**
    * 暂停广告视图
    */
   public void stopAds() {
      if (this.adsView != null) {
         this.adsView.onHostPause();
      }
   }

   @Override
   protected void onSizeChanged(int xNew, int yNew, int xOld, int yOld) {
      // Each size change registers another TabScrollLayoutListener, so its work waits for the
      // scroll view's next layout pass.
      this.tabScrollView.getViewTreeObserver().addOnGlobalLayoutListener(new TabScrollLayoutListener(this));
   }

   /**
    * 调整标签大小
    */
   public void resizeTabs(int oldWidth, int newWidth) {
      // The new width keeps each grid one page wide; the dividers keep their 1-pixel params.
      LinearLayout.LayoutParams tabLeft = new LinearLayout.LayoutParams(newWidth, ViewGroup.LayoutParams.MATCH_PARENT);

      if (this.favGrid != null) this.favGrid.setLayoutParams(tabLeft);
      if (this.topGrid != null) this.topGrid.setLayoutParams(tabLeft);
      if (this.discoverGrid != null) this.discoverGrid.setLayoutParams(tabLeft);
      if (this.appsGrid != null) this.appsGrid.setLayoutParams(tabLeft);

      if (this.popupWindow != null) {
         this.popupWindow.dismiss();
      }

      if (this.adsView != null) {
         this.adsView.resetAndShow();
      }
   }

   /**
    * 添加收藏夹
    */
   public void addFavorite(String url, String title) {
      this.favGrid.addFavoriteIfAbsent(url, title);
   }

   /**
    * 移除收藏夹
    */
   public void removeFavorite(String url) {
      this.favGrid.removeFavorite(url);
   }

   /**
    * 添加站点（带图标）
    */
   public void addSiteWithIcon(String url, String title, Bitmap icon) {
      // Updates the favicon of a matching favorite and passes the visit on to the most visited
      // grid.
      if (this.favGrid != null) {
         this.favGrid.updateFavicon(url, icon);
      }
      if (this.topGrid != null) {
         this.topGrid.onHistoryUpdated(url, title, icon);
      }
   }

   /**
    * Drops the favorites that sync pushed into the grid, for example when syncing is turned off.
    */
   public void clearSyncState() {
      if (this.favGrid != null) {
         FavGridView.clearPushedFavorites(this.favGrid);
      }
   }

   /**
    * Adds the speed-dial entries of imported bookmarks XML to the favorites.
    */
   public void parseBookmarkXml(String xml) {
      if (this.favGrid != null) {
         this.favGrid.parseBookmarks(xml);
      }
   }

   /**
    * 刷新热门网站
    */
   public void refreshTopSites() {
      if (this.topGrid != null) {
         this.topGrid.loadCursor();
      }
   }

   /**
    * 更新发现标签可见性
    */
   public void updateDiscoverVisibility() {
      // show_discover defaults to on only in the free edition. updateTabVisibility runs only when
      // the value differs from the cached flag.
      boolean discover = PreferenceManager.getDefaultSharedPreferences(this.getContext()).getBoolean("show_discover", LemonUtilities.isPuffinFree());
      if (this.discoverEnabled != discover) {
         this.discoverEnabled = discover;
         this.updateTabVisibility();
      }
   }

   /**
    * 设置发现标签可用性
    */
   public void setDiscoverAvailable(boolean discover) {
      if (this.discoverAvailable != discover) {
         this.discoverAvailable = discover;
         this.updateTabVisibility();
      }
   }

   /**
    * 更新标签可见性
    */
   private void updateTabVisibility() {
      // The discover tab, grid and divider share one visibility derived from both flags.
      int discover = this.discoverAvailable && this.discoverEnabled ? View.VISIBLE : View.GONE;

      this.discoverTab.setVisibility(discover);
      if (this.discoverGrid != null) {
         this.discoverGrid.setVisibility(discover);
      }
      
      // 分隔线位于发现网格之前
      for (int id = this.gridContainer.getChildCount() - 1; id >= 0; id--) {
         if (this.gridContainer.getChildAt(id) == this.discoverGrid) {
            this.gridContainer.getChildAt(id - 1).setVisibility(discover);
         }
      }

      // fetchFeed runs once, and only after discover is allowed and connection state 2 has been
      // reported; later hide and show cycles don't fetch again.
      if (!this.discoverInitialized && this.discoverAvailable && this.discoverEnabled && this.discoverTabShown && this.discoverGrid != null) {
         this.discoverInitialized = true;
         this.discoverGrid.fetchFeed();
      }
   }

   @Override
   public void setVisibility(int visibility) {
      super.setVisibility(visibility);

      if (this.discoverGrid != null) {
         // Hiding the page deactivates the discover grid even when discover is the current tab.
         this.discoverGrid.setActive(visibility == View.VISIBLE && this.currentTab == 2);
      }
   }

   /**
    * This page ignores the progress callbacks.
    */
   @Override
   public void onProgressChanged(int newProgress) {
   }

   @Override
   public void onProgressChanged(float newProgressPercent) {
   }

   @Override
   public void onProgressStarted() {
   }

   @Override
   public void onProgressFinished() {
   }

   @Override
   public void onProgressStopped() {
   }

   @Override
   public void onProgressReset() {
   }

   @Override
   public void onConnectionStateChanged(int state) {
      // Only state 2 is acted on; it lets updateTabVisibility fetch the discover feed.
      if (state == 2) {
         this.discoverTabShown = true;
         this.updateTabVisibility();
      }
   }

   @Override
   public void onTabChanged(int id) {
      Log.d("SpeedDailPage", "Switch to tab " + id);
      // Ids 0 and 1 map directly. Id 2 selects apps when discover is hidden, whereas selectTab
      // itself would fall back to most visited. Any other id selects apps.
      if (id == 0) {
         this.selectTab(0);
      } else if (id == 1) {
         this.selectTab(1);
      } else if (id == 2) {
         if (!this.discoverAvailable || !this.discoverEnabled) {
            this.selectTab(3);
         } else {
            this.selectTab(2);
         }
      } else {
         this.selectTab(3);
      }
   }

   @Override
   public boolean onDragStart(View view, int position) {
      // The favorites grid decides through trimChildViews, and the apps grid accepts only app
      // items. Drags from other views are allowed.
      boolean enabled = true;
      if (view == this.favGrid) {
         enabled = this.favGrid.trimChildViews(position);
      } else if (view == this.appsGrid) {
         enabled = this.appsGrid.isAppItem(position);
      }

      if (enabled) {
         // In academy mode the academy bar slides up into view. Otherwise the tab bar slides down
         // out of view while academyText slides up in its place. Each animation lasts 200 ms.
         if (LemonUtilities.isPuffinAcademy()) {
            AnimationSet animSet = new AnimationSet(true);
            TranslateAnimation anim = new TranslateAnimation(0, 0, this.academyBar.getHeight(), 0);
            anim.setDuration(200);
            animSet.addAnimation(anim);
            this.academyBar.clearAnimation();
            this.academyBar.startAnimation(animSet);
            this.academyBar.setVisibility(View.VISIBLE);
         } else {
            AnimationSet animSet = new AnimationSet(true);
            TranslateAnimation anim = new TranslateAnimation(0, 0, 0, this.tabBar.getHeight());
            anim.setDuration(200);
            animSet.addAnimation(anim);
            this.tabBar.clearAnimation();
            this.tabBar.startAnimation(animSet);
            this.tabBar.setVisibility(View.GONE);

            animSet = new AnimationSet(true);
            anim = new TranslateAnimation(0, 0, this.academyText.getHeight(), 0);
            anim.setDuration(200);
            animSet.addAnimation(anim);
            this.academyText.clearAnimation();
            this.academyText.startAnimation(animSet);
            this.academyText.setVisibility(View.VISIBLE);
         }

         // Disabling touch on the scroll view keeps a drag from being read as a swipe between
         // tabs; onDragEnd turns it back on.
         this.tabScrollView.touchEnabled = false;
      }

      return enabled;
   }

   @Override
   public boolean onDragMove(View view, float x, float y, int id) {
      // The apps grid decides through canStartDrag, most visited items never continue, and other
      // views continue.
      boolean enabled = true;
      if (view == this.appsGrid) {
         enabled = this.appsGrid.canStartDrag(x, y, id);
      } else if (view == this.topGrid) {
         enabled = false;
      }

      // A positive y marks the drop area: the bar turns semi-transparent red, and otherwise shows
      // the tab color again.
      if (y > 0) {
         this.academyBar.setBackgroundColor(0xAAFF0000);
      } else {
         this.academyBar.setBackgroundColor(this.tabColor & 0xAAFFFFFF);
      }

      return enabled;
   }

   @Override
   public boolean onDragEnd(View view, float x, float y, int id) {
      // Returns true only when the dragged item was removed.
      boolean enabled = false;

      if (view == this.favGrid) {
         this.favGrid.refreshViews();
      }

      this.academyBar.setBackgroundColor(this.tabColor & 0xAAFFFFFF);
      // Reverses the onDragStart animations, so the tab bar or academy bar state is restored after
      // every drag.
      if (LemonUtilities.isPuffinAcademy()) {
         AnimationSet animSet = new AnimationSet(true);
         TranslateAnimation anim = new TranslateAnimation(0, 0, 0, this.academyBar.getHeight());
         anim.setDuration(200);
         animSet.addAnimation(anim);
         this.academyBar.clearAnimation();
         this.academyBar.startAnimation(animSet);
         this.academyBar.setVisibility(View.GONE);
      } else {
         AnimationSet animSet = new AnimationSet(true);
         TranslateAnimation anim = new TranslateAnimation(0, 0, 0, this.tabBar.getHeight());
         anim.setDuration(200);
         animSet.addAnimation(anim);
         this.academyText.clearAnimation();
         this.academyText.startAnimation(animSet);
         this.academyText.setVisibility(View.GONE);

         animSet = new AnimationSet(true);
         anim = new TranslateAnimation(0, 0, this.tabBar.getHeight(), 0);
         anim.setDuration(200);
         animSet.addAnimation(anim);
         this.tabBar.clearAnimation();
         this.tabBar.startAnimation(animSet);
         this.tabBar.setVisibility(View.VISIBLE);
      }

      // A positive y removes the item by id from its source: apps through PuffinAppsManager,
      // favorites and most visited through their grids.
      if (y > 0) {
         enabled = true;
         if (view == this.appsGrid) {
            PuffinAppsManager.getInstance(this.getContext()).removeApp(id);
         } else if (view == this.favGrid) {
            this.favGrid.removeFavoriteAt(id);
         } else if (view == this.topGrid) {
            this.topGrid.removeItem(id);
         }
      }

      // Touch is re-enabled at every drag end, whether or not an item was removed.
      this.tabScrollView.touchEnabled = true;
      return enabled;
   }

   @Override
   public void onWallpaperLoaded(Bitmap bitmap) {
      this.wallpaperView.setImageBitmap(bitmap);
   }

   /**
    * 计算标签颜色
    */
   public static int computeTabColor(Bitmap bitmap, String url) {
      // Averages the colors of samples taken every 5 pixels in each direction.
      int red = 0, green = 0, blue = 0;
      int count = 0;

      if (bitmap != null) {
         for (int i = 0; i < bitmap.getWidth(); i += 5) {
            for (int j = 0; j < bitmap.getHeight(); j += 5) {
               int pix = bitmap.getPixel(i, j);
               // A zero (fully transparent) pixel is replaced by the first non-zero pixel of the
               // 5x5 block starting there, scanned column by column. If the whole block is zero,
               // the sample counts as white.
               if (pix == 0) {
                  for (int m = 0; m < 5 && i + m < bitmap.getWidth() && pix == 0; m++) {
                     for (int k = 0; k < 5 && j + k < bitmap.getHeight(); k++) {
                        pix = bitmap.getPixel(i + m, j + k);
                        if (pix != 0) {
                           break;
                        }
                     }
                  }
                  if (pix == 0) {
                     pix = 0xffffffff;
                  }
               }
               count++;
               // Channels are read from the ARGB int: blue is the low byte, green the next and red
               // the one above; alpha is ignored.
               blue += (pix >> 0) & 0xff;
               green += (pix >> 8) & 0xff;
               red += (pix >> 16) & 0xff;
            }
         }
      }

      // No samples means a null or empty bitmap. The URL hash then gives each channel (byte + 127)
      // / 2, a range of 63 to 191; a null URL hashes to 0 and gives 0xFF3F3F3F.
      if (count != 0) {
         red /= count;
         green /= count;
         blue /= count;
      } else {
         int hash = url != null ? url.hashCode() : 0;
         red = (((hash >> 16) & 0xff) + 127)/2;
         green = (((hash >> 8) & 0xff) + 127)/2;
         blue = (((hash >> 0) & 0xff) + 127)/2;
      }

      // Averages with all three channels above 0xE0 are lowered to 0xE0 gray. Only bitmap averages
      // can get here, since hash colors stay at or below 191.
      if (red > 0xe0 && green > 0xe0 && blue > 0xe0) {
         red = 0xe0;
         green = 0xe0;
         blue = 0xe0;
      }

      // The result is always opaque.
      return 0xff000000 | ((red << 16) & 0x00ff0000) | ((green << 8) & 0x0000ff00) | ((blue << 0) & 0x000000ff);
   }
}
