/*
 * Shows the speed-dial grid: one draggable tile per saved favorite, followed by a final add tile.
 * Each favorite's title, URL, color and pushed flag live in private shared preferences under keys
 * suffixed by its slot index, next to a count key. Tile order in the view and slot order in
 * preferences move together, so inserts and removals shift both. New favorites get a favicon from
 * FaviconCache and are then appended through updateFavorite or inserted through
 * insertFavoriteTile. onFaviconReceived refreshes every tile whose URL maps to the same cache key,
 * and the static accessors at the end expose private state and steps to the listener, callback and
 * task classes.
 */
package com.fenvoro.puffin;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.Log;
import android.util.Xml;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.fenvoro.lemon_java.BrowserClient;
import com.fenvoro.lemon_java.LemonUtilities;

import java.io.File;
import java.io.StringReader;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;

import unnamed.AddressTextWatcher;
import unnamed.BrowserControlListener;
import unnamed.CancelClickListener;
import unnamed.DismissListener;
import unnamed.FavEntry;
import unnamed.FavItemClickListener;
import unnamed.FavRearrangeListener;
import unnamed.FaviconCache;
import unnamed.FaviconFetchCallback;
import unnamed.FaviconLoadCallback;
import unnamed.GridCallback;
import unnamed.InsertTileRunnable;
import unnamed.LoadFavoritesTask;
import unnamed.OkClickListener;
import unnamed.ReferenceAdapter;
import unnamed.ReferenceItemClickListener;
import unnamed.ThemedDialogBuilder;
import unnamed.TitleTextWatcher;

public class FavGridView extends DraggableCustomGridView implements GridCallback {
   private ReferenceAdapter referenceAdapter;
   private SharedPreferences prefs;
   private BrowserControlListener browserController;
   private EditText addressEditText;
   private EditText titleEditText;
   private ListView referenceListView;
   private Button okButton;
   private Button cancelButton;
   private LayoutInflater inflater;
   private Dialog addDialog;
   private LinearLayout addLayout;
   /**
    * Number of saved favorites. The add tile sits at this child index, and preference slots 0 to
    * favoriteCount-1 hold the favorites.
    */
   private int favoriteCount;
   /**
    * Static, so every grid sees the same value; other classes read it through getMaxFavorites.
    */
   private static int maxFavorites = 5;
   private int pendingIndex;

   public FavGridView(Context context) {
      super(context);
      this.inflater = LayoutInflater.from(context);
      this.setDragEnabled(true);
      // Registers this grid as the client's GridCallback, the hook through which reloadFavorites
      // is reached.
      BrowserClient.getInstance().setGridCallback(this);
      // Mode 0 is Context.MODE_PRIVATE; the same name is reused below for the favicon directory.
      this.prefs = this.getContext().getSharedPreferences("speed_dial_fav", 0);
      this.loadFavoriteCount();
      if(LemonUtilities.getDeviceLayoutSize() > 2) {
         this.setItemWidth((int)this.getContext().getResources().getDimension(R.dimen.speed_dial_tile_tablet_width));
         this.setItemHeight((int)this.getContext().getResources().getDimension(R.dimen.speed_dial_tile_tablet_height));
      } else {
         this.setItemWidth((int)this.getContext().getResources().getDimension(R.dimen.speed_dial_tile_phone_width));
         this.setItemHeight((int)this.getContext().getResources().getDimension(R.dimen.speed_dial_tile_phone_height));
      }

      this.setItemPadding((int)this.getContext().getResources().getDimension(R.dimen.speed_dial_tile_default_padding));
      this.setOnItemClickListener(new FavItemClickListener(this));
      this.setOnRearrangeListener(new FavRearrangeListener(this));

      // One tile per favorite, followed by the "add" tile.
      for(int i = 0; i < this.favoriteCount + 1; ++i) {
         if(i == this.favoriteCount) {
            ImageView idx = new ImageView(this.getContext());
            idx.setBackgroundResource(R.drawable.fav_add_bg);
            idx.setImageResource(R.drawable.fav_add);
            this.addView(idx);
         } else {
            StartPageItem item = new StartPageItem(this.getContext());
            FavEntry fav = this.loadFavorite(i);
            item.setTitle(fav.title);
            item.setUrl(fav.url);
            item.setColor(fav.color);
            File dir = this.getContext().getDir("speed_dial_fav", 0);
            File file = new File(dir, "favicon_" + i + ".png");
            // A favicon file favicon_<index>.png in the app-private directory is moved into
            // FaviconCache once and then deleted, so later runs read the cache instead. For
            // example, favicon_2.png feeds tile 2 and is gone once this constructor has run.
            if(file.exists()) {
               Bitmap favicon = BitmapFactory.decodeFile(file.getPath());
               item.setFavBitmap(favicon);
               cacheFavicon(this.getContext(), fav.url, favicon);
               file.delete();
            } else {
               item.setFavBitmap(FaviconCache.getInstance().getFavicon(fav.url));
            }

            this.addView(item);
         }
      }

   }

   public void setOnBrowserControlListener(BrowserControlListener controller) {
      this.browserController = controller;
   }

   private String normalizeUrl(String url) {
      return url == null?null:url;
   }

   private void loadFavoriteCount() {
      this.favoriteCount = this.prefs.getInt("speed_dial_fav_count", 0);
   }

   /**
    * Writes all four fields of one slot in a single apply(). Keys are the prefix plus the index,
    * e.g. speed_dial_fav_url3 for slot 3.
    */
   private void saveFavorite(int index, FavEntry entry) {
      SharedPreferences.Editor editor = this.prefs.edit();
      editor.putString("speed_dial_fav_title" + index, entry.title);
      editor.putString("speed_dial_fav_url" + index, entry.url);
      editor.putInt("speed_dial_fav_color" + index, entry.color);
      editor.putBoolean("speed_dial_fav_is_pushed" + index, entry.pushed);
      editor.apply();
   }

   /**
    * Missing keys give an empty title and URL, the color computed for no favicon and an empty URL,
    * and pushed false, so reading an empty slot yields a blank entry rather than failing.
    */
   private FavEntry loadFavorite(int index) {
      FavEntry fav = new FavEntry(this);
      fav.title = this.prefs.getString("speed_dial_fav_title" + index, "");
      fav.url = this.prefs.getString("speed_dial_fav_url" + index, "");
      fav.color = this.prefs.getInt("speed_dial_fav_color" + index, StartPage.getTileColor((Bitmap)null, ""));
      fav.pushed = this.prefs.getBoolean("speed_dial_fav_is_pushed" + index, false);
      return fav;
   }

   private static void cacheFavicon(Context context, String url, Bitmap favicon) {
      FaviconCache.getInstance().putFavicon(url, favicon);
   }

   /**
    * Starts loadFavicon with a callback and at once passes whatever bitmap came back, possibly
    * null, to updateFavorite for the same slot. With index equal to favoriteCount, this appends a
    * new tile.
    */
   private void fetchFavicon(int index, String title, String url) {
      FaviconLoadCallback callback = new FaviconLoadCallback(this, index, title, url);
      Bitmap favicon = FaviconCache.getInstance().loadFavicon(callback, url);
      this.updateFavorite(favicon, index, title, url);
   }

   /**
    * Handles two cases. When index equals favoriteCount, a new tile goes before the add tile and
    * the count grows by one. Otherwise the existing tile is updated only if it still shows the
    * same URL, ignoring case; if not, the method returns without saving anything.
    */
   private void updateFavorite(Bitmap favicon, int index, String title, String url) {
      SharedPreferences.Editor editor = this.prefs.edit();
      int color = StartPage.getTileColor(favicon, url);
      if(index == this.favoriteCount) {
         StartPageItem item = new StartPageItem(this.getContext());
         item.setTitle(title);
         item.setUrl(url);
         item.setColor(color);
         item.setFavBitmap(favicon);
         // The add tile is detached and appended again after the new item so it stays last. For
         // example, children [A,B,+] become [A,B,new,+] and the count goes from 2 to 3.
         View addCard = this.getChildAt(this.favoriteCount);
         this.removeViewAt(this.favoriteCount);
         this.addView(item);
         this.addView(addCard);
         ++this.favoriteCount;
         editor.putInt("speed_dial_fav_count", this.favoriteCount);
      } else {
         StartPageItem v = (StartPageItem)this.getChildAt(index);
         if(!v.getUrl().equalsIgnoreCase(url)) {
            return;
         }

         v.setTitle(title);
         v.setUrl(url);
         v.setColor(color);
         v.setFavBitmap(favicon);
      }

      editor.putString("speed_dial_fav_title" + index, title);
      editor.putString("speed_dial_fav_url" + index, url);
      // Entries saved here are marked not pushed, unlike those from insertFavoriteTile, so
      // removePushedFavorites leaves them alone.
      editor.putBoolean("speed_dial_fav_is_pushed" + index, false);
      editor.putInt("speed_dial_fav_color" + index, color);
      editor.apply();
   }

   private boolean containsUrl(String url) {
      if(!url.endsWith("/")) {
         url = url + "/";
      }

      Uri targetUri = Uri.parse(url);

      for(int i = this.favoriteCount - 1; i >= 0; --i) {
         String favUrl = this.prefs.getString("speed_dial_fav_url" + i, "");
         if(!favUrl.endsWith("/")) {
            favUrl = favUrl + "/";
         }

         if(Uri.parse(favUrl).getSchemeSpecificPart().equalsIgnoreCase(targetUri.getSchemeSpecificPart())) {
            return true;
         }
      }

      return false;
   }

   /**
    * Copies each later slot down by one in preferences, then lowers the count and drops the view
    * at index. For example, with 3 favorites, removing 0 copies slot 1 to 0 and slot 2 to 1, slot
    * 2 takes whatever slot 3 holds, and the count becomes 2.
    */
   public void removeFavorite(int index) {
      SharedPreferences.Editor editor = this.prefs.edit();

      for(int i = index; i < this.favoriteCount; ++i) {
         this.saveFavorite(i, this.loadFavorite(i + 1));
      }

      --this.favoriteCount;
      editor.putInt("speed_dial_fav_count", this.favoriteCount);
      editor.apply();
      this.removeViewAt(index);
   }

   /**
    * Ignores a null bitmap. Otherwise it caches the bitmap, and for every favorite whose URL gives
    * the same FaviconCache key ignoring case, it sets the bitmap and recomputed color on that tile
    * and saves the color. Child i is cast to StartPageItem for each i below the count.
    */
   public void onFaviconReceived(String url, Bitmap favicon) {
      if(favicon != null) {
         SharedPreferences.Editor editor = this.prefs.edit();
         StartPage.getTileColor(favicon, url);
         cacheFavicon(this.getContext(), url, favicon);
         int i = 0;

         while(true) {
            if(i >= this.favoriteCount) {
               break;
            }

            FavEntry entry = this.loadFavorite(i);
            if(FaviconCache.getUrlKey(entry.url).equalsIgnoreCase(FaviconCache.getUrlKey(url))) {
               int color = StartPage.getTileColor(favicon, entry.url);
               StartPageItem item = (StartPageItem)this.getChildAt(i);
               item.setFavBitmap(favicon);
               item.setColor(color);
               editor.putInt("speed_dial_fav_color" + i, color);
               editor.apply();
            }

            ++i;
         }
      }

   }

   /**
    * Appends at slot favoriteCount only when containsUrl finds no match, so a duplicate URL is
    * dropped with no notice.
    */
   public void addFavorite(String url, String title) {
      if(!this.containsUrl(url)) {
         this.fetchAndInsertFavorite(this.favoriteCount, title, url);
      }
   }

   /**
    * Walks from the top slot down, so a removal, which shifts later slots down, cannot skip a slot
    * that has not been checked yet.
    */
   private void removePushedFavorites() {
      for(int i = this.favoriteCount; i >= 0; --i) {
         if(this.prefs.getBoolean("speed_dial_fav_is_pushed" + i, false)) {
            this.removeFavorite(i);
         }
      }

   }

   /**
    * Inserts the tile right away only when the cache hands back a bitmap at once; with null,
    * nothing is inserted here. The FaviconFetchCallback built here carries the index, title and
    * URL.
    */
   private void fetchAndInsertFavorite(int index, String title, String url) {
      FaviconFetchCallback callback = new FaviconFetchCallback(this, index, title, url);
      Bitmap favicon = FaviconCache.getInstance().loadFavicon(callback, url);
      if(favicon != null) {
         this.insertFavoriteTile(favicon, index, title, url);
      }

   }

   private void insertFavoriteTile(Bitmap favicon, int index, String title, String url) {
      if(index >= this.getChildCount()) {
         // The grid is not populated up to this index yet; try again shortly.
         this.handler.postDelayed(new InsertTileRunnable(this, favicon, index, title, url), 100L);
      } else {
         // Copies from the top slot downward so each slot is read before it is overwritten. For
         // example, with 3 favorites and index 1, slots 3→4, 2→3 and 1→2 are copied before slot 1
         // gets the new entry.
         for(int i = this.favoriteCount; i >= index; --i) {
            this.saveFavorite(i + 1, this.loadFavorite(i));
         }

         SharedPreferences.Editor editor = this.prefs.edit();
         StartPageItem item = new StartPageItem(this.getContext());
         int color = StartPage.getTileColor(favicon, url);
         editor.putString("speed_dial_fav_title" + index, title);
         editor.putString("speed_dial_fav_url" + index, url);
         editor.putInt("speed_dial_fav_color" + index, color);
         // Marked pushed, which makes this entry a target for removePushedFavorites until
         // updateFavorite rewrites the slot.
         editor.putBoolean("speed_dial_fav_is_pushed" + index, true);
         ++this.favoriteCount;
         editor.putInt("speed_dial_fav_count", this.favoriteCount);
         editor.apply();
         ArrayList item_list = new ArrayList();
         item.setTitle(title);
         item.setUrl(url);
         item.setColor(color);
         item.setFavBitmap(favicon);

         // Builds one more entry than there are children: the new tile goes at index and each
         // later child moves one place on. For example, [A,B,+] with index 1 becomes [A,new,B,+].
         for(int i = 0; i < this.getChildCount() + 1; ++i) {
            if(i == index) {
               item_list.add(item);
            } else if(i > index) {
               item_list.add(this.getChildAt(i - 1));
            } else {
               item_list.add(this.getChildAt(i));
            }
         }

         this.replaceChildren(item_list);
      }

   }

   /**
    * Inflates the dialog and wires its fields and listeners only on the first call; later calls
    * reuse the same views. Every call resets the reference list by applying an empty filter.
    */
   private void showAddDialog() {
      if(this.addDialog == null) {
         View v = LayoutInflater.from(this.getContext()).inflate(R.layout.speed_dial_add_dialog, null);
         this.addLayout = (LinearLayout)v.findViewById(R.id.add_layout);
         this.titleEditText = (EditText)v.findViewById(R.id.title);
         this.addressEditText = (EditText)v.findViewById(R.id.address);
         this.referenceListView = (ListView)v.findViewById(R.id.reference_list_view);
         this.okButton = (Button)v.findViewById(R.id.speed_add_ok);
         this.cancelButton = (Button)v.findViewById(R.id.speed_add_cancel);
         if(this.referenceAdapter == null) {
            this.referenceAdapter = new ReferenceAdapter(this, null);
         }

         this.referenceListView.setAdapter(this.referenceAdapter);
         // Minimum size is the grid's current size less 20 pixels each way, taken when the dialog
         // is first built.
         this.addLayout.setMinimumHeight(this.getHeight() - 20);
         this.addLayout.setMinimumWidth(this.getWidth() - 20);
         this.addressEditText.addTextChangedListener(new AddressTextWatcher(this));
         this.titleEditText.addTextChangedListener(new TitleTextWatcher(this));
         this.referenceListView.setOnItemClickListener(new ReferenceItemClickListener(this));
         this.okButton.setOnClickListener(new OkClickListener(this));
         this.cancelButton.setOnClickListener(new CancelClickListener(this));
         this.addDialog = (new ThemedDialogBuilder(this.getContext())).setIcon(null).setTitle(R.string.add_favorite).setView(v).setCancelable(true).create();
         this.addDialog.setOnDismissListener(new DismissListener(this));
      }

      ReferenceAdapter.applyFilter(this.referenceAdapter, "", "");
   }

   /**
    * Imports each start tag named folder, in any case, whose title is Bookmarks; event types 1 and
    * 2 are XmlPullParser.END_DOCUMENT and START_TAG. Any exception ends the import and is logged.
    */
   public void importBookmarks(String bookmarks) {
      try {
         XmlPullParser parser = Xml.newPullParser();
         parser.setInput(new StringReader(bookmarks));

         for(int eventType = parser.getEventType(); eventType != 1; eventType = parser.next()) {
            if(eventType == 2 && parser.getName().equalsIgnoreCase("folder") && parser.getAttributeValue((String)null, "title").equalsIgnoreCase("Bookmarks")) {
               this.importFolder(parser);
            }
         }
      } catch (Exception e) {
         Log.e("lemon_java", "XmlPullParser exception", e);
      }

   }

   /**
    * Reads up to the end tag (type 3, END_TAG) that closes this folder and recurses into nested
    * folders. Each entry that carries a speeddial attribute, whatever its value, is appended as a
    * favorite through fetchFavicon at the current count.
    */
   private void importFolder(XmlPullParser parser) {
      try {
         for(int eventType = parser.next(); eventType != 3; eventType = parser.next()) {
            if(eventType == 2) {
               if(parser.getName().equalsIgnoreCase("folder")) {
                  this.importFolder(parser);
                  // After the recursive call, the parser sits on the nested folder's end tag, so
                  // the skip loop below does not advance past it.
                  eventType = parser.getEventType();
               } else if(parser.getName().equalsIgnoreCase("entry")) {
                  String title = parser.getAttributeValue((String)null, "title");
                  String url = parser.getAttributeValue((String)null, "url");
                  String speeddial = parser.getAttributeValue((String)null, "speeddial");
                  if(speeddial != null) {
                     this.fetchFavicon(this.favoriteCount, title, url);
                  }
               }

               // Skip to the end tag of the current element.
               while(eventType != 3) {
                  eventType = parser.next();
               }
            }
         }
      } catch (Exception e) {
         Log.e("lemon_java", "XmlPullParser exception", e);
      }

   }

   /**
    * Returns false when index is the add tile's position, which equals the count.
    */
   public boolean removeTile(int index) {
      if(index == this.favoriteCount) {
         return false;
      } else {
         this.removeViewAt(this.favoriteCount);
         return true;
      }
   }

   public void addAddTile() {
      ImageView addCard = new ImageView(this.getContext());
      addCard.setBackgroundResource(R.drawable.fav_add_bg);
      addCard.setImageResource(R.drawable.fav_add);
      this.addView(addCard);
   }

   /**
    * Runs LoadFavoritesTask. This is the GridCallback method the constructor registered this grid
    * for.
    */
   @Override
   public void reloadFavorites() {
      (new LoadFavoritesTask(this)).execute(new Void[0]);
   }

   // Accessors used by the listener, callback and task classes.
   public static int setPendingIndex(FavGridView x0, int x1) {
      return x0.pendingIndex = x1;
   }

   public static String normalizeUrl(FavGridView x0, String x1) {
      return x0.normalizeUrl(x1);
   }

   public static BrowserControlListener getBrowserController(FavGridView x0) {
      return x0.browserController;
   }

   public static void fetchFavicon(FavGridView x0, int x1, String x2, String x3) {
      x0.fetchFavicon(x1, x2, x3);
   }

   public static void saveFavorite(FavGridView x0, int x1, FavEntry x2) {
      x0.saveFavorite(x1, x2);
   }

   public static void updateFavorite(FavGridView x0, Bitmap x1, int x2, String x3, String x4) {
      x0.updateFavorite(x1, x2, x3, x4);
   }

   public static FavEntry loadFavorite(FavGridView x0, int x1) {
      return x0.loadFavorite(x1);
   }

   public static void showAddDialog(FavGridView x0) {
      x0.showAddDialog();
   }

   public static void fetchAndInsertFavorite(FavGridView x0, int x1, String x2, String x3) {
      x0.fetchAndInsertFavorite(x1, x2, x3);
   }

   public static void insertFavoriteTile(FavGridView x0, Bitmap x1, int x2, String x3, String x4) {
      x0.insertFavoriteTile(x1, x2, x3, x4);
   }

   public static boolean containsUrl(FavGridView x0, String x1) {
      return x0.containsUrl(x1);
   }

   public static EditText getAddressEditText(FavGridView x0) {
      return x0.addressEditText;
   }

   public static EditText getTitleEditText(FavGridView x0) {
      return x0.titleEditText;
   }

   public static Dialog getAddDialog(FavGridView x0) {
      return x0.addDialog;
   }

   public static ReferenceAdapter getReferenceAdapter(FavGridView x0) {
      return x0.referenceAdapter;
   }

   public static int getPendingIndex(FavGridView x0) {
      return x0.pendingIndex;
   }

   public static SharedPreferences getPrefs(FavGridView x0) {
      return x0.prefs;
   }

   public static int getMaxFavorites() {
      return maxFavorites;
   }

   public static void removePushedFavorites(FavGridView x0) {
      x0.removePushedFavorites();
   }

   public static LayoutInflater getInflater(FavGridView x0) {
      return x0.inflater;
   }
}
