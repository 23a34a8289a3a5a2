/*
 * List of menu icons built by MenuIconAdapter from the icon_menu_kids menu resource, with dividers
 * and the cache color hint cleared. The adapter reaches the two private steps through the static
 * accessors. refreshIconState enables or disables an icon from the current browser state.
 * dispatchMenuClick turns a tap on an enabled icon into a call on the browser controller, which
 * must be set through setBrowserController before any tap.
 */
package com.fenvoro.puffin;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.ListView;

import com.fenvoro.lemon_java.ComboPuffinView;
import com.fenvoro.lemon_java.LemonUtilities;

import unnamed.BrowserControlListener;
import unnamed.BrowserState;
import unnamed.MenuIconAdapter;
import unnamed.NavigationRequest;
import unnamed.PanelTab;
import unnamed.PanelType;

public class MenuKidsIconView extends ListView {
   private LayoutInflater inflater;
   private MenuIconAdapter adapter;
   private BrowserControlListener browserController;

   public MenuKidsIconView(Context context) {
      super(context);
      this.inflater = LayoutInflater.from(context);
      this.adapter = new MenuIconAdapter(this, context, R.menu.icon_menu_kids);
      this.setAdapter(this.adapter);
      this.setDivider(null);
      this.setCacheColorHint(0);
      this.setDividerHeight(0);
   }

   public void setBrowserController(BrowserControlListener controller) {
      this.browserController = controller;
   }

   /**
    * Taps on disabled icons do nothing. Each action logs the press first. The UI-mode switch,
    * theater, home and reload also call hideMenu, while the downloads and bookmarks panels and
    * add-bookmark do not. Ids not listed fall through with no effect.
    */
   private void handleIconClick(MenuIcon icon) {
      if(icon.isEnabled()) {
         switch(icon.getId()) {
         case R.id.ui_mode_menu_id:
            LemonUtilities.logButtonPress("KidsMode", "MenuIconGridView");
            this.browserController.switchUiMode();
            this.browserController.hideMenu();
            break;
         case R.id.downloads_menu_id:
            LemonUtilities.logButtonPress("Download", "MenuIconGridView");
            NavigationRequest download_request = new NavigationRequest(PanelType.RIGHT_MENU, PanelTab.DOWNLOAD);
            this.browserController.openPanel(download_request);
            break;
         case R.id.bookmarks_menu_id:
            LemonUtilities.logButtonPress("Bookmarks", "MenuIconGridView");
            NavigationRequest bookmark_request = new NavigationRequest(PanelType.RIGHT_MENU, PanelTab.BOOKMARK);
            this.browserController.openPanel(bookmark_request);
            break;
         case R.id.theater_menu_id:
            LemonUtilities.logButtonPress("Theater", "MenuIconGridView");
            this.browserController.enterTheaterMode();
            this.browserController.hideMenu();
            break;
         case R.id.home_menu_id:
            LemonUtilities.logButtonPress("Home", "MenuIconGridView");
            this.browserController.goHome();
            this.browserController.hideMenu();
            break;
         case R.id.reload_menu_id:
            LemonUtilities.logButtonPress("Reload", "MenuIconGridView");
            this.browserController.reload();
            this.browserController.hideMenu();
            break;
         case R.id.add_bookmark_menu_id:
            LemonUtilities.logButtonPress("AddBookmark", "MenuIconGridView");
            this.browserController.addBookmark();
         }
      }

   }

   /**
    * Theater needs a current view that supports it. Add-bookmark and reload are off when there is
    * no current URL or the URL contains about:speeddial. Every other icon is enabled.
    */
   private void updateIconState(MenuIcon icon) {
      switch(icon.getId()) {
      case R.id.theater_menu_id:
         ComboPuffinView view = BrowserState.getInstance().getCurrentView();
         icon.setEnabled(view != null && view.supportsTheaterMode());
         break;
      case R.id.add_bookmark_menu_id:
      case R.id.reload_menu_id:
         String url = BrowserState.getInstance().getCurrentUrl();
         icon.setEnabled(url == null || url.contains("about:speeddial")?false:true);
         break;
      default:
         icon.setEnabled(true);
         break;
      }

   }

   // Accessors used by the menu adapter.
   public static void dispatchMenuClick(MenuKidsIconView x0, MenuIcon x1) {
      x0.handleIconClick(x1);
   }

   public static void refreshIconState(MenuKidsIconView x0, MenuIcon x1) {
      x0.updateIconState(x1);
   }
}
