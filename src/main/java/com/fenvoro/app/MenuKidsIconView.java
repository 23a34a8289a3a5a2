/*
 * Shows the kids-mode menu as a list whose rows come from a MenuKidsIconAdapter built on the
 * main_menu_kid resource and given this view. runIconAction turns an enabled icon's id into
 * BrowserControlListener calls, so setBrowserController must precede it, and updateIconEnabled
 * decides each icon's enabled state.
 */
package com.fenvoro.app;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.ListView;

import com.fenvoro.lemon_java.ComboPuffinView;

import unnamed.Analytics;
import unnamed.MenuKidsIconAdapter;
import unnamed.MenuItemData;
import unnamed.MenuPosition;
import unnamed.MenuType;
import unnamed.BrowserControlListener;
import unnamed.AppHolder;

public class MenuKidsIconView extends ListView {
  private BrowserControlListener browserController;
  private LayoutInflater inflater;
  private MenuKidsIconAdapter adapter;

  public MenuKidsIconView(Context context) {
    super(context);
    inflater = LayoutInflater.from(context);
    adapter = new MenuKidsIconAdapter(this, context, R.menu.main_menu_kid);
    this.setAdapter(adapter);
    // A null divider and zero divider height remove row separators, and a cache color hint of 0
    // tells the list its background is not a solid color.
    this.setDivider(null);
    this.setCacheColorHint(0);
    this.setDividerHeight(0);
  }

  public void setBrowserController(BrowserControlListener controller) {
    this.browserController = controller;
  }

  /**
   * Only seven ids act; a disabled icon or any other id does nothing. Bookmarks and downloads open
   * a right-side panel and, like add-bookmark, leave the menu open, while the rest close it.
   */
  public void runIconAction(MenuIcon icon) {
    if (icon.isEnabled()) {
      MenuItemData menuItem;
      switch(icon.getId()) {
      case R.id.menu_item_home:
        Analytics.logEvent("Home", "MenuIconGridView");
        browserController.goHome();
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
      case R.id.menu_item_theater:
        Analytics.logEvent("Theater", "MenuIconGridView");
        browserController.enterTheaterMode();
        browserController.closeMenu();
        break;
      case R.id.menu_item_add_bookmark:
        Analytics.logEvent("AddBookmark", "MenuIconGridView");
        browserController.addBookmark();
        break;
      case R.id.menu_item_reload:
        Analytics.logEvent("Reload", "MenuIconGridView");
        browserController.reload();
        browserController.closeMenu();
        break;
      case R.id.menu_item_kids_mode:
        Analytics.logEvent("KidsMode", "MenuIconGridView");
        browserController.toggleKidsMode();
        browserController.closeMenu();
        break;
      }
    }
  }

  public void updateIconEnabled(MenuIcon icon) {
    switch (icon.getId()) {
    case R.id.menu_item_theater:
      ComboPuffinView webView = AppHolder.getInstance().getCurrentPuffinView();
      icon.setEnabled((webView == null || !webView.isTheaterModeAvailable()) ? false : true);
      break;
    case R.id.menu_item_add_bookmark:
    case R.id.menu_item_reload:
      String url = AppHolder.getInstance().getCurrentUrl();
      // Unlike the grid view's speed-dial check, this is a plain substring test, so a null URL or
      // any URL containing about:speeddial anywhere disables add-bookmark and reload.
      icon.setEnabled((url == null || url.contains("about:speeddial")) ? false : true);
      break;
    default:
      icon.setEnabled(true);
      break;
    }
  }
}
