/*
 * Builds the main browser menu as a three-column grid of icons defined by a menu XML resource. The
 * constructor picks one resource by build flavor, loadMenuResource and parseMenuItems turn its
 * item tags into menuItems, and then one MenuIcon per entry is added to the grid with its enabled
 * state set by updateIconState. runIconAction maps an enabled icon's id to calls on the
 * BrowserControlListener, so setBrowserController has to run before any action does.
 * refreshIconStates re-checks every icon against the current tab and URL.
 */
package com.fenvoro.app;

import android.content.Context;
import android.content.res.TypedArray;
import android.content.res.XmlResourceParser;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Xml;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.fenvoro.lemon_java.BrowserClient;
import com.fenvoro.lemon_java.ComboPuffinView;
import com.fenvoro.lemon_java.LemonUtilities;
import com.fenvoro.lemon_java.PuffinWebView;

import java.io.IOException;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParserException;

import unnamed.Styleables;
import unnamed.Analytics;
import unnamed.TaskRunner;
import unnamed.MenuIconInfo;
import unnamed.MenuIconClickListener;
import unnamed.MenuIconRearrangeListener;
import unnamed.MenuIconDragListener;
import unnamed.AddBookmarkIconUpdater;
import unnamed.MenuItemData;
import unnamed.MenuPosition;
import unnamed.MenuType;
import unnamed.BrowserControlListener;
import unnamed.Tab;
import unnamed.AppHolder;

public class MenuIconView extends LinearLayout {
  /**
   * Parsed menu entries in resource order, minus the excluded ids; grid children are created from
   * it in the same order, and each loadMenuResource call appends without clearing.
   */
  public ArrayList<MenuIconInfo> menuItems;
  private LayoutInflater inflater;
  private DraggableCustomGridView gridView;
  private BrowserControlListener browserController;

  public MenuIconView(Context context) {
    super(context);
    menuItems = new ArrayList<MenuIconInfo>();
    this.setClickable(true);
    // The checks run in order and the first true one wins, so a build matching several flavor
    // checks gets the earliest menu listed; only when none match is main_menu used.
    if (LemonUtilities.isScootle()) {
      loadMenuResource(R.menu.main_menu_scootle);
    } else if (LemonUtilities.isPuffinFree()) {
      loadMenuResource(R.menu.main_menu_free);
    } else if (LemonUtilities.isPuffinAcademy()) {
      loadMenuResource(R.menu.main_menu_academy);
    } else {
      loadMenuResource(R.menu.main_menu);
    }

    // Inflating with this view as root attaches the layout's children here, which is what lets
    // findViewById below find grid_view.
    inflater = LayoutInflater.from(context);
    inflater.inflate(R.layout.menu_icon_view, this);

    gridView = (DraggableCustomGridView)findViewById(R.id.grid_view);
    // Icons flow into three columns, so for example eight entries fill two full rows and put two
    // icons in a third; height and padding are dimension resources truncated to whole pixels.
    gridView.setColCount(3);
    gridView.setItemHeight((int)getContext().getResources().getDimension(R.dimen.menu_icon_height));
    gridView.setItemPadding((int)getContext().getResources().getDimension(R.dimen.menu_icon_padding));
    // Dragging starts off, while the rearrange and drag listeners are still attached and each
    // receives this view.
    gridView.setDragEnabled(false);
    gridView.setOnItemClickListener(new MenuIconClickListener(this));
    gridView.setOnRearrangeListener(new MenuIconRearrangeListener(this));
    gridView.setOnDraggedListener(new MenuIconDragListener(this));

    // Each icon's view id is set to the menu item's id resource, which is the key that
    // updateIconState and runIconAction switch on; the state is set before the icon joins the
    // grid.
    for(int i = 0; i < menuItems.size(); i++) {
      MenuIcon item = new MenuIcon(getContext());
      MenuIconInfo menuItem = (MenuIconInfo)menuItems.get(i);
      item.setText(menuItem.title);
      item.setImage(menuItem.iconResId);
      item.setId(menuItem.id);
      updateIconState(item);
      gridView.addView(item);
    }
  }

  public void refreshGrid() {
    gridView.refreshLayout();
  }

  public void setBrowserController(BrowserControlListener controller) {
    this.browserController = controller;
  }

  /**
   * Walks the parser to END_DOCUMENT and hands each menu start tag to parseMenuItems, which
   * consumes that element's children. A parse or read error is printed and ends the walk, keeping
   * whatever entries were already added, and the parser is closed in every case.
   */
  public void loadMenuResource(int resId) {
    XmlResourceParser xml = getResources().getLayout(resId);
    // The attribute set follows the parser's current position, so reading it while the parser sits
    // on an item tag yields that item's attributes.
    AttributeSet attrs = Xml.asAttributeSet(xml);

    int type;
    try {
      type = xml.getEventType();
      while (type != XmlResourceParser.END_DOCUMENT) {
        if (type == XmlResourceParser.START_TAG) {
          if (xml.getName().equalsIgnoreCase("menu")) {
            parseMenuItems(xml, attrs);
          }
        }
        type = xml.next();
      }
    } catch (XmlPullParserException e) {
      e.printStackTrace();
    } catch (IOException e) {
      e.printStackTrace();
    } finally {
      xml.close();
    }
  }

  /**
   * Reads events after the menu start tag until an end tag at this level, adding a MenuIconInfo
   * for each kept item. After any start tag it skips ahead to the next end tag, so for a childless
   * item the cursor lands on that item's own end tag and the loop only stops at the closing menu
   * tag. Trace for a menu holding items A and B: A is read and its end tag skipped, B likewise,
   * then the next event is the menu end tag and the method returns.
   */
  private void parseMenuItems(XmlResourceParser xml, AttributeSet attrs) {
    int type;
    try {
      type = xml.next();
      while (type != XmlResourceParser.END_TAG) {
        if (type == XmlResourceParser.START_TAG) {
          if (xml.getName().equalsIgnoreCase("item")) {
            // MenuItem attributes: 0 = icon, 1 = id, 2 = title
            TypedArray a = getContext().obtainStyledAttributes(attrs, Styleables.MenuItem);
            boolean itemAvailable = true;
            // The print item is dropped only on SDK levels below 19.
            if ((Build.VERSION.SDK_INT < 19)
                && (a.getResourceId(1, -1) == R.id.menu_item_print)) {
              itemAvailable = false;
            }
            // Support and information items are dropped on every SDK level, so they never reach
            // menuItems or the grid.
            if (a.getResourceId(1, -1) == R.id.menu_item_support) {
              itemAvailable = false;
            }
            if (a.getResourceId(1, -1) == R.id.menu_item_information) {
              itemAvailable = false;
            }

            if (itemAvailable) {
              // Arguments are title, icon resource and id resource; a missing icon or id attribute
              // becomes -1.
              MenuIconInfo item = new MenuIconInfo(
                  a.getString(2),
                  a.getResourceId(
                      0, -1),
                  a.getResourceId(
                      1, -1));
              menuItems.add(item);
            }
            // The styled attributes are released after every item tag, whether or not the item was
            // kept.
            a.recycle();
          }

          // skip to the end tag of this element
          while (xml.next() != XmlResourceParser.END_TAG) {
            ;
          }
        }
        type = xml.next();
      }
    } catch (XmlPullParserException e) {
      e.printStackTrace();
    } catch (IOException e) {
      e.printStackTrace();
    }
  }

  /**
   * Sets whether an icon can be used from the current URL, tab and view held by AppHolder; the
   * CoreLogicFusion flavor enables every icon and skips all checks, and ids without a case stay
   * enabled.
   */
  private void updateIconState(MenuIcon icon) {
    if (LemonUtilities.isCoreLogicFusion())  {
      icon.setEnabled(true);
      return;
    }
    final String currentURL = AppHolder.getInstance().getCurrentUrl();
    switch (icon.getId()) {
    case R.id.menu_item_print:
    case R.id.menu_item_share:
    case R.id.menu_item_add_shortcut:
      // No current URL or a speed-dial page disables these three; any other page enables them.
      icon.setEnabled((currentURL == null || StartPage.isSpeedDialUrl(currentURL)) ? false : true);
      break;
    case R.id.menu_item_add_bookmark:
      // The image is reset to a fixed drawable on every update, and only when a URL exists does
      // TaskRunner get an AddBookmarkIconUpdater holding this view and the icon, together with
      // that URL.
      icon.setImage(2130837858);
      if (currentURL != null) {
        TaskRunner.execute(new AddBookmarkIconUpdater(this, icon), currentURL);
      }
      icon.setEnabled((currentURL == null || StartPage.isSpeedDialUrl(currentURL)) ? false : true);
      break;
    case R.id.menu_item_forward:
      Tab activeTab = AppHolder.getInstance().getCurrentTab();
      icon.setEnabled((activeTab == null || !activeTab.canGoForward()) ? false : true);
      break;
    case R.id.menu_item_theater:
      ComboPuffinView webView = AppHolder.getInstance().getCurrentPuffinView();
      icon.setEnabled((webView == null|| !webView.isTheaterModeAvailable()) ? false : true);
      break;
    case R.id.menu_item_setting:
      icon.setEnabled(GlobalGestureLayout.isBrowserClientConnected());
      break;
    case R.id.menu_item_find_in_page:
    case R.id.menu_item_add_ons:
      ComboPuffinView tabToHandleThisAction = AppHolder.getInstance().getCurrentPuffinView();
      // The current view counts as a Puffin view only when it exists and wraps a PuffinWebView; in
      // that case find-in-page and add-ons are disabled even on an ordinary page, and otherwise
      // they still need a URL that is not a speed-dial page.
      boolean isPuffinView = (tabToHandleThisAction != null) && (tabToHandleThisAction.getView() instanceof PuffinWebView);
      icon.setEnabled((currentURL == null || StartPage.isSpeedDialUrl(currentURL) || isPuffinView)
          ? false : true);
      break;
    case R.id.menu_item_reload:
      icon.setEnabled((currentURL == null || StartPage.isSpeedDialUrl(currentURL))
          ? false : true);
      break;
    case R.id.menu_item_refine_image:
      icon.setEnabled(BrowserClient.getInstance().isInstallReferrerEnabled());
      break;
    default:
      icon.setEnabled(true);
      break;
    }
  }

  /**
   * Does nothing for a disabled icon or an id with no case here, such as reload. Most actions call
   * closeMenu afterwards; bookmarks, downloads, history, add-ons, settings and share outside the
   * Academy flavor instead pass a right-side MenuItemData to showMenu and leave the menu open, as
   * do add-bookmark, exit and refine-image. Events are logged under the MenuIconGridView label.
   */
  private void runIconAction(MenuIcon icon) {
    if (icon.isEnabled()) {
      MenuItemData menuItem;
      switch (icon.getId()) {
        case R.id.menu_item_home:
          Analytics.logEvent("Home", "MenuIconGridView");
          browserController.goHome();
          browserController.closeMenu();
          break;
        case R.id.menu_item_empty_tab:
          Analytics.logEvent("AddTab", "MenuIconGridView");
          AppHolder.switchIncognitoMode( false);
          browserController.openNewTab( -1, null, -1);
          browserController.closeMenu();
          break;
        case R.id.menu_item_incognito_tab:
          // When not in incognito mode and no incognito tabs exist, it only switches into
          // incognito mode without opening a tab; otherwise it opens an incognito tab, and the
          // menu closes either way. No analytics event is logged for this case.
          if ( !AppHolder.incognitoMode && AppHolder.incognitoTabs.getTabCount() == 0) {
            AppHolder.switchIncognitoMode( true);
          }
          else {
            browserController.openIncognitoTab( -1, null, -1);
          }
          browserController.closeMenu();
          break;
        case R.id.menu_item_forward:
          Analytics.logEvent("Forward", "MenuIconGridView");
          browserController.goForward();
          browserController.closeMenu();
          break;
        case R.id.menu_item_bookmarks:
          Analytics.logEvent("Bookmarks", "MenuIconGridView");
          menuItem = new MenuItemData(MenuPosition.RIGHT_MENU,MenuType.BOOKMARK);
          browserController.showMenu(menuItem);
          break;
        case R.id.menu_item_downloads:
          Analytics.logEvent("Download", "MenuIconGridView");
          menuItem = new MenuItemData(MenuPosition.RIGHT_MENU,MenuType.DOWNLOAD);
          browserController.showMenu(menuItem);
          break;
        case R.id.menu_item_history:
          Analytics.logEvent("History", "MenuIconGridView");
          menuItem = new MenuItemData(MenuPosition.RIGHT_MENU,MenuType.HISTORY);
          browserController.showMenu(menuItem);
          break;
        case R.id.menu_item_theater:
          Analytics.logEvent("Theater", "MenuIconGridView");
          browserController.enterTheaterMode();
          browserController.closeMenu();
          break;
        case R.id.menu_item_find_in_page:
          Analytics.logEvent("Find", "MenuIconGridView");
          browserController.findInPage();
          browserController.closeMenu();
          break;
        case R.id.menu_item_add_bookmark:
          Analytics.logEvent("AddBookmark", "MenuIconGridView");
          browserController.addBookmark();
          break;
        case R.id.menu_item_share:
          Analytics.logEvent("Share", "MenuIconGridView");
          // The Academy flavor shares directly and closes the menu; every other flavor opens the
          // share panel.
          if (!LemonUtilities.isPuffinAcademy()) {
            menuItem = new MenuItemData(MenuPosition.RIGHT_MENU,MenuType.SHARE);
            browserController.showMenu(menuItem);
          } else {
            browserController.share();
            browserController.closeMenu();
          }
          break;
        case R.id.menu_item_reconnect:
          Analytics.logEvent("Reconnect", "MenuIconGridView");
          browserController.reconnect();
          browserController.closeMenu();
          break;
        case R.id.menu_item_print:
          Analytics.logEvent("Print", "MenuIconGridView");
          browserController.print();
          browserController.closeMenu();
          break;
        case R.id.menu_item_add_shortcut:
          Analytics.logEvent("AddShortcut", "MenuIconGridView");
          browserController.addShortcut();
          browserController.closeMenu();
          break;
        case R.id.menu_item_information:
          Analytics.logEvent("Information", "MenuIconGridView");
          browserController.showInformation();
          browserController.closeMenu();
          break;
        case R.id.menu_item_help:
          Analytics.logEvent("Help", "MenuIconGridView");
          browserController.showHelp();
          browserController.closeMenu();
          break;

        case R.id.menu_item_kids_mode:
          Analytics.logEvent("KidsMode", "MenuIconGridView");
          browserController.toggleKidsMode();
          browserController.closeMenu();
          break;
        case R.id.menu_item_network_diagnostics:
          Analytics.logEvent("NetworkDiagnostics", "MenuIconGridView");
          browserController.runNetworkDiagnostics();
          browserController.closeMenu();
          break;
        case R.id.menu_item_add_ons:
          Analytics.logEvent("AddOns", "MenuIconGridView");
          menuItem = new MenuItemData(MenuPosition.RIGHT_MENU,MenuType.ADDON);
          browserController.showMenu(menuItem);
          break;
        case R.id.menu_item_start_page:
          Analytics.logEvent("Start Page", "MenuIconGridView");
          browserController.loadUrl("about:startpage");
          browserController.closeMenu();
          break;
        case R.id.menu_item_setting:
          Analytics.logEvent("Setting", "MenuIconGridView");
          menuItem = new MenuItemData(MenuPosition.RIGHT_MENU,MenuType.SETTINGS);
          browserController.showMenu(menuItem);
          break;
        case R.id.menu_item_exit:
          Analytics.logEvent("Exit", "MenuIconGridView");
          browserController.exit();
          break;
        case R.id.menu_item_send_feedback:
          Analytics.logEvent("SendFeedback", "MenuIconGridView");
          browserController.sendFeedback();
          browserController.closeMenu();
          break;
        case R.id.menu_item_support:
          Analytics.logEvent("Support", "MenuIconGridView");
          browserController.showSupport();
          browserController.closeMenu();
          break;
        case R.id.menu_item_refine_image:
          Analytics.logEvent("RefineImage", "MenuIconGridView");
          browserController.refineImage();

          break;
      }
    }
  }

  public void refreshIconStates() {
    // Re-runs updateIconState for each grid child in order; each child is cast to MenuIcon, so the
    // grid must hold only MenuIcon views, as the constructor adds.
    for (int i = 0; i < gridView.getChildCount(); ++i) {
      MenuIcon item = (MenuIcon)gridView.getChildAt(i);
      updateIconState(item);
    }
  }

  public void refresh() {
    refreshIconStates();
  }
}
