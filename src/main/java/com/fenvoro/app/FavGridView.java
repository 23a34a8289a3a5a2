/*
 * A draggable speed-dial grid of favorite sites kept in the "speed_dial_fav" SharedPreferences.
 * Each favorite uses index-suffixed keys, and a stored count tracks how many there are. Children
 * stay in a fixed order: favorites at indexes 0 to favCount-1, then pushAdCount promoted items,
 * then the add button last. Most changes first remove the trailing views with removeFavoriteViews,
 * update the preferences and favorites, and then restore the trailing views with addAllChildViews.
 * Favorites also come from parseBookmarks (XML import) and addFavoriteIfAbsent. onPivotDataChanged
 * rewrites the promoted items when BrowserClient reports a higher version number.
 */
package com.fenvoro.app;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.Html;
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
import com.fenvoro.puffin.R;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.Locale;

import junit.framework.Assert;

import org.xmlpull.v1.XmlPullParser;

import unnamed.BrowserControlListener;
import unnamed.DialogBuilder;
import unnamed.EditDismissListener;
import unnamed.FavCancelClickListener;
import unnamed.FavEntry;
import unnamed.FavItemClickListener;
import unnamed.FavItemListener;
import unnamed.FavSuggestionClickListener;
import unnamed.FavUrlTextWatcher;
import unnamed.FaviconCache;
import unnamed.PushAdBookmarkTask;
import unnamed.RearrangeListener;
import unnamed.SaveClickListener;
import unnamed.SearchTagListener;
import unnamed.StartPageItemListener;
import unnamed.SuggestionAdapter;
import unnamed.TitleTextWatcher;

public class FavGridView extends DraggableCustomGridView implements SearchTagListener {
  private BrowserControlListener browserControlListener;
  private LayoutInflater inflater;
  private StartPageItemListener itemListener;
  private ImageView addButton;
  private EditText urlEdit, titleEdit;
  private Dialog editDialog;
  private int selectedIndex;
  private ListView suggestionList;
  private Button saveButton, cancelButton;
  private LinearLayout dialogLayout;
  private SuggestionAdapter suggestionAdapter;
  /**
   * Static accessors let the listener classes in the other package read and call private members.
   */
  public static int getSelectedIndex(FavGridView view) {
    return view.selectedIndex;
  }

  /**
   * Returns the value just assigned.
   */
  public static int setSelectedIndex(FavGridView view, int selectedIndex) {
    return view.selectedIndex = selectedIndex;
  }

  public static SharedPreferences getPrefs(FavGridView view) {
    return view.prefs;
  }

  public static String normalize(FavGridView view, String value) {
    return view.normalizeValue(value);
  }

  public static void appendFavorite(FavGridView view, int index, String title, String url) {
    view.addFavorite(index, title, url);
  }

  public static void storeFavoriteAt(FavGridView view, int index, FavEntry entry) {
    view.saveFavoriteAt(index, entry);
  }

  public static ImageView getAddButton(FavGridView view) {
    return view.addButton;
  }

  public static FavEntry readFavoriteAt(FavGridView view, int index) {
    return view.loadFavoriteAt(index);
  }

  public static void pushFavoriteAt(FavGridView view, int index, String title, String url) {
    view.insertFavoriteAt(index, title, url);
  }

  public static boolean containsUrl(FavGridView view, String url) {
    return view.hasUrl(url);
  }

  public static void openEditDialog(FavGridView view) {
    view.showEditDialog();
  }

  public static EditText getUrlEdit(FavGridView view) {
    return view.urlEdit;
  }

  public static EditText getTitleEdit(FavGridView view) {
    return view.titleEdit;
  }

  public static Dialog getEditDialog(FavGridView view) {
    return view.editDialog;
  }

  public static BrowserControlListener getBrowserControlListener(FavGridView view) {
    return view.browserControlListener;
  }

  public static SuggestionAdapter getSuggestionAdapter(FavGridView view) {
    return view.suggestionAdapter;
  }

  public static void clearPushedFavorites(FavGridView view) {
    view.removePushedFavorites();
  }
  /**
   * Read only by getMaxFavorites.
   */
  private static int maxFavorites = 5;
  /**
   * Mirrors the "speed_dial_fav_count" preference and also serves as the child index where the
   * promoted items begin.
   */
  private int favCount;
  private SharedPreferences prefs;
  private int pushAdCount;
  /**
   * The StartPagePushAdItem views, rebuilt by loadPushAdItems and added by addAllChildViews.
   */
  private ArrayList pushAdItems;
  /**
   * The order matters: prefs must exist before loadCounts, and the counts must be loaded before
   * the loop builds one view per stored favorite.
   */
  public FavGridView(Context context) {
    super(context);
    pushAdItems = new ArrayList();
    itemListener = new FavItemListener(this);
    inflater = LayoutInflater.from(context);

    setDragEnabled(true);
    BrowserClient.getInstance().addPivotDataListener(this);
    prefs = getContext().getSharedPreferences("speed_dial_fav", Context.MODE_PRIVATE);
    loadCounts();

    // Screen layouts larger than normal use the large item dimensions.
    if (LemonUtilities.getDeviceLayoutSize() > Configuration.SCREENLAYOUT_SIZE_NORMAL) {
      setItemWidth((int) getContext().getResources().getDimension(R.dimen.fav_grid_view_large_item_width));
      setItemHeight((int) getContext().getResources().getDimension(R.dimen.fav_grid_view_large_item_height));
    } else {
      setItemWidth((int) getContext().getResources().getDimension(R.dimen.fav_grid_view_small_item_width));
      setItemHeight((int) getContext().getResources().getDimension(R.dimen.fav_grid_view_small_item_height));
    }
    setItemPadding((int) (getContext().getResources().getDimension(R.dimen.speed_dial_padding)));
    setOnItemClickListener(new FavItemClickListener(this));
    setOnRearrangeListener(new RearrangeListener(this));

    // Favorites are added in index order, so child i shows favorite i. updateFavicon and
    // removeFavoriteAt rely on this.
    for (int i = 0; i < favCount; i++) {
      StartPageItem item = new StartPageItem(getContext(), itemListener);
      FavEntry entry = loadFavoriteAt(i);
      item.setTitle(entry.title);
      item.setUrl(entry.url);
      item.setColor(entry.color);
      addView(item);
    }
    loadPushAdItems();
    addAllChildViews();
  }

  /**
   * Each stored URL gains country, platform and device query parameters, for example
   * ?country=US&platform=Android&device=Tablet on a large or bigger screen. The rewritten URL is
   * not saved back, so the parameters are added afresh on each load.
   */
  private void loadPushAdItems() {
    pushAdItems.clear();
    for (int i = 0; i < pushAdCount; i++) {
      StartPagePushAdItem item = new StartPagePushAdItem(getContext());
      FavEntry entry = loadPushAdItemAt(i);

      final Uri.Builder builder = Uri.parse(entry.url).buildUpon();

      builder.appendQueryParameter("country", Locale.getDefault().getCountry());
      builder.appendQueryParameter("platform", "Android");
      builder.appendQueryParameter("device", (LemonUtilities.getDeviceLayoutSize() >= Configuration.SCREENLAYOUT_SIZE_LARGE) ? "Tablet": "Smartphone");

      entry.url = builder.toString();

      item.setUrl(entry.url);
      item.setTitle(entry.title);
      item.setIcon(entry.icon);
      pushAdItems.add(i, item);
    }
  }

  /**
   * The add button is created once and reused, so callers must remove it first (through
   * removeFavoriteViews). Otherwise addView would throw, because the button still has a parent.
   */
  private void addAllChildViews() {
    for (int i = 0; i < pushAdCount; i++) {
      addView((View)pushAdItems.get(i));
    }
    if (addButton == null) {
      addButton = new ImageView(getContext());
      addButton.setBackgroundResource(R.drawable.speed_dial_btn_background);
      addButton.setImageResource(R.drawable.speed_dial_add_icon);
    }
    addView(addButton);
  }

  /**
   * Removes from index favCount+pushAdCount down to favCount, which covers the promoted items and
   * the add button. With 3 favorites and 2 promoted items, indexes 5, 4 and 3 go. The null check
   * skips indexes past the end.
   */
  private void removeFavoriteViews() {
    for (int i = favCount + pushAdCount; i >= favCount; i--) {
      if (getChildAt(i) != null)
        removeViewAt(i);
    }
  }

  public void setOnBrowserControlListener(BrowserControlListener listener) {
    this.browserControlListener = listener;
  }

  /**
   * Returns the value unchanged; null stays null.
   */
  private String normalizeValue(String value) {
    if (value == null) return null;
    return value;
  }

  private void loadCounts() {
    favCount = prefs.getInt("speed_dial_fav_count", 0);
    pushAdCount = prefs.getInt("push_ad_bookmark_count", 0);
  }

  /**
   * Writes the title, URL, color and pushed flag under keys that end with the index. apply()
   * commits asynchronously.
   */
  private void saveFavoriteAt(int index, FavEntry entry) {
    SharedPreferences.Editor editor = prefs.edit();
    editor.putString("speed_dial_fav_title" + index, entry.title);
    editor.putString("speed_dial_fav_url" + index, entry.url);
    editor.putInt("speed_dial_fav_color" + index, entry.color);
    editor.putBoolean("speed_dial_fav_is_pushed" + index, entry.pushed);
    editor.apply();
  }

  private FavEntry loadFavoriteAt(int index) {
    FavEntry entry = new FavEntry(this);
    entry.title = prefs.getString("speed_dial_fav_title" + index, "");
    entry.url = prefs.getString("speed_dial_fav_url" + index, "");
    // If no color is stored, the default is computed from a null bitmap and an empty URL.
    entry.color = prefs.getInt("speed_dial_fav_color" + index, StartPage.computeTabColor((Bitmap) null, ""));
    entry.pushed = prefs.getBoolean("speed_dial_fav_is_pushed" + index, false);
    return entry;
  }

  /**
   * Promoted items use their own key prefix and store an icon in place of a color and pushed flag.
   */
  private FavEntry loadPushAdItemAt(int index) {
    FavEntry entry = new FavEntry(this);
    entry.title = prefs.getString("push_ad_bookmark_title" + index, "");
    entry.url = prefs.getString("push_ad_bookmark_url" + index, "");
    entry.icon = prefs.getString("push_ad_bookmark_icon" + index, "");
    return entry;
  }

  private void addFavorite(int index, String title, String url) {
    // The check fails, and throws AssertionFailedError, unless index equals favCount+pushAdCount.
    // The new entry itself is written at slot favCount.
    Assert.assertTrue(index == favCount + pushAdCount);
    SharedPreferences.Editor editor = prefs.edit();
    StartPageItem item = new StartPageItem(getContext(), itemListener);
    item.setTitle(title);
    item.setUrl(url);
    // The trailing views are removed so the new item lands at child index favCount, just after the
    // existing favorites. The promoted items and the add button are then added back. No color is
    // stored, so loadFavoriteAt falls back to its default.
    removeFavoriteViews();
    addView(item);
    addAllChildViews();
    editor.putString("speed_dial_fav_title" + favCount, title);
    editor.putString("speed_dial_fav_url" + favCount, url);
    editor.putBoolean("speed_dial_fav_is_pushed" + favCount, false);
    editor.putInt("speed_dial_fav_count", ++favCount);
    editor.apply();
  }
  public static int getMaxFavorites() {
    return maxFavorites;
  }

  /**
   * Both URLs get a trailing slash and are compared by scheme-specific part, ignoring case. So
   * http and https versions of the same address match, as do URLs that differ only in a final
   * slash or letter case. A null url throws.
   */
  private boolean hasUrl(String url) {
    if (!url.endsWith("/")) url += "/";
    Uri uri = Uri.parse(url);
    for (int i = favCount - 1; i >= 0; --i) {
      String item = prefs.getString("speed_dial_fav_url" + i, "");
      if (!item.endsWith("/")) item += "/";
      Uri normalizedUri = Uri.parse(item);
      if (normalizedUri.getSchemeSpecificPart().equalsIgnoreCase(uri.getSchemeSpecificPart())) {
        return true;
      }
    }
    return false;
  }

  /**
   * Each later entry moves down one slot. The last step copies defaults from slot favCount, which
   * lies outside the count once it is decremented. The child view at the same index is removed to
   * keep views and preferences aligned.
   */
  public void removeFavoriteAt(int index) {
    SharedPreferences.Editor editor = prefs.edit();
    for (int i = index; i < favCount; i++) {
      saveFavoriteAt(i, loadFavoriteAt(i + 1));
    }
    editor.putInt("speed_dial_fav_count", --favCount);
    editor.apply();
    removeViewAt(index);
  }

  /**
   * Removes every favorite whose URL matches url as hasUrl compares them.
   */
  public void removeFavorite(String url) {
    // Walking downward means a removal shifts only entries that were already checked.
    if (!url.endsWith("/")) url += "/";
    Uri uri = Uri.parse(url);
    for (int i = favCount - 1; i >= 0; --i) {
      String item = prefs.getString("speed_dial_fav_url" + i, "");
      if (!item.endsWith("/")) item += "/";
      if (Uri.parse(item).getSchemeSpecificPart().equalsIgnoreCase(uri.getSchemeSpecificPart())) {
        removeFavoriteAt(i);
      }
    }
  }
  /**
   * Null bitmaps are ignored. The icon goes into FaviconCache. Each favorite whose normalized URL
   * matches gets a color recomputed from its own stored URL, and that color is applied to child i
   * and persisted.
   */
  public void updateFavicon(String url, Bitmap bitmap) {
    if (bitmap == null)
      return;

    SharedPreferences.Editor editor = prefs.edit();
    int color = StartPage.computeTabColor(bitmap, url);
    saveFavicon(getContext(), url, bitmap);
    for (int i = 0; i < favCount; i++) {
      FavEntry entry = loadFavoriteAt(i);
      if (FaviconCache.normalizeUrl(entry.url).equalsIgnoreCase(FaviconCache.normalizeUrl(url))) {
        color = StartPage.computeTabColor(bitmap, entry.url);
        StartPageItem item = (StartPageItem) getChildAt(i);
        item.setFavBitmap(bitmap);
        item.setColor(color);
        editor.putInt("speed_dial_fav_color" + i, color);
        editor.apply();
      }
    }
  }

  private static void saveFavicon(Context context, String url, Bitmap bitmap) {
    FaviconCache chrome = FaviconCache.getInstance();
    chrome.saveFavicon(url, bitmap);
  }

  /**
   * The new favorite is placed after the existing ones through insertFavoriteAt, which marks it as
   * pushed.
   */
  public void addFavoriteIfAbsent(String url, String title) {
    if (!hasUrl(url)) {
      insertFavoriteAt(favCount, title, url);
    }
  }

  /**
   * Starts one past the last favorite and walks downward, removing every entry whose pushed flag
   * is set.
   */
  private void removePushedFavorites() {
    for (int i = favCount; i >= 0; i--) {
      if (prefs.getBoolean("speed_dial_fav_is_pushed" + i, false)) {
        removeFavoriteAt(i);
      }
    }
  }

  /**
   * Copying from the top slot down to index opens a gap at index without overwriting unread
   * entries. The new entry is stored with pushed true and no color.
   */
  private void insertFavoriteAt(int index, String title, String url) {
    for (int i = favCount; i >= index; i--) {
      saveFavoriteAt(i + 1, loadFavoriteAt(i));
    }
    SharedPreferences.Editor editor = prefs.edit();
    StartPageItem item = new StartPageItem(getContext(), itemListener);
    editor.putString("speed_dial_fav_title" + index, title);
    editor.putString("speed_dial_fav_url" + index, url);
    editor.putBoolean("speed_dial_fav_is_pushed" + index, true);
    editor.putInt("speed_dial_fav_count", ++favCount);
    editor.apply();

    // Builds the new child order with the item inserted: children [A, B, C, +] with index 1 become
    // [A, new, B, C, +]. The list is then handed to rearrangeViews.
    ArrayList list = new ArrayList();
    item.setTitle(title);
    item.setUrl(url);
    for (int i = 0; i < getChildCount() + 1; i++) {
      if (i == index) {
        list.add(item);
      } else if (i > index){
        list.add(getChildAt(i - 1));
      } else {
        list.add(getChildAt(i));
      }
    }
    rearrangeViews(list);
  }

  /**
   * The dialog and its listeners are built once and cached. Its layout is sized 20 pixels smaller
   * than the grid in each dimension. Every call resets the suggestion query to empty strings.
   */
  private void showEditDialog() {
    if (editDialog == null) {
      View dialogView = LayoutInflater.from(getContext()).inflate(R.layout.dialog_add_fav, null);

      dialogLayout = (LinearLayout)dialogView.findViewById(R.id.layout_add_fav);
      titleEdit = (EditText)dialogView.findViewById(R.id.add_fav_item_title);
      urlEdit = (EditText)dialogView.findViewById(R.id.add_fav_item_url);
      suggestionList = (ListView)dialogView.findViewById(R.id.suggestion_list);
      saveButton = (Button)dialogView.findViewById(R.id.speeddial_add_save_button);
      cancelButton = (Button)dialogView.findViewById(R.id.cancel_button);

      if (suggestionAdapter == null) {
        suggestionAdapter = new SuggestionAdapter(this, null);
      }
      suggestionList.setAdapter(suggestionAdapter);
      dialogLayout.setMinimumHeight(getHeight() - 20);
      dialogLayout.setMinimumWidth(getWidth() - 20);

      urlEdit.addTextChangedListener(new FavUrlTextWatcher(this));
      titleEdit.addTextChangedListener(new TitleTextWatcher(this));
      suggestionList.setOnItemClickListener(new FavSuggestionClickListener(this));

      saveButton.setOnClickListener(new SaveClickListener(this));
      cancelButton.setOnClickListener(new FavCancelClickListener(this));

      editDialog = new DialogBuilder(getContext())
                         .setIcon(null)
                         .setTitle(R.string.message_speed_dial_input_title)
                         .setView(dialogView)
                         .setCancelable(true)
                         .create();
      editDialog.setOnDismissListener(new EditDismissListener(this));
    }
    SuggestionAdapter.updateQuery(suggestionAdapter, "", "");
  }

  /**
   * Descends only into folder elements titled "Bookmarks" (case-insensitive). A folder tag with no
   * title attribute throws a NullPointerException, which the catch logs, ending the parse.
   */
  public void parseBookmarks(String xmlString) {
    try {
      XmlPullParser parser = Xml.newPullParser();
      parser.setInput(new StringReader(xmlString));
      int eventType = parser.getEventType();
      while(eventType != XmlPullParser.END_DOCUMENT){
        if(eventType == XmlPullParser.START_TAG) {
          if (parser.getName().equalsIgnoreCase("folder") &&
            parser.getAttributeValue(null, "title").equalsIgnoreCase("Bookmarks")) {
            parseFolder(parser);
          }
        }
        eventType = parser.next();
      }
    } catch (Exception e) {
      Log.e("FavGridView", "XmlPullParser exception", e);
    }
  }

  /**
   * Recurses into nested folders. An entry counts as a speed-dial item only if it has a
   * "speeddial" attribute, and it is appended at favCount+pushAdCount, which satisfies the check
   * in addFavorite. The inner loop skips ahead to the next end tag.
   */
  private void parseFolder(XmlPullParser parser) {
    try {
      String title, url;
      int event = parser.next();
      while (event != XmlPullParser.END_TAG) {
        if (event == XmlPullParser.START_TAG) {
          if (parser.getName().equalsIgnoreCase("folder")) {
            parseFolder(parser);
            event = parser.getEventType();
          } else if (parser.getName().equalsIgnoreCase("entry") && parser.getAttributeValue(null, "speeddial") != null) {
            title = parser.getAttributeValue(null, "title");
            url = parser.getAttributeValue(null, "url");
            addFavorite(favCount + pushAdCount, title, url);
          }
          while (event != XmlPullParser.END_TAG) {
            event = parser.next();
          }
        }
        event = parser.next();
      }
    } catch (Exception e) {
      Log.e("FavGridView", "XmlPullParser exception", e);
    }
  }

  public static LayoutInflater getInflater(FavGridView view) {
    return view.inflater;
  }

  /**
   * When n is below favCount, removes the promoted items and the add button (not the favorites)
   * and returns true. refreshViews adds them back.
   */
  public boolean trimChildViews(int n){
    boolean trimBool = false;
    if (n >= favCount) {
      trimBool = false;
    } else {
      removeFavoriteViews();
      trimBool = true;
    }
    return trimBool;
  }

  public void refreshViews(){
    addAllChildViews();
  }

  /**
   * Each record is a tab-separated list of key=value pairs whose values are HTML-decoded. Icon
   * URLs get the grid item width and height as query parameters. A part with no "=" makes
   * substring throw.
   */
  private void updatePushAdBookmarks(String latestVersion) {
    final SharedPreferences.Editor editor = prefs.edit();
    editor.putString("push_ad_bookmark_version", latestVersion);
    final String[] pushAdItems = BrowserClient.getInstance().getPuffinDetails("push_ad_bookmark");
    editor.putInt("push_ad_bookmark_count", pushAdItems.length);
    for (int i = 0; i < pushAdItems.length; i++) {
      final String pushAdItem = pushAdItems[i];
      final String[] parts = pushAdItem.split("\t");
      for (int j = 0; j < parts.length; j++) {
        String key = parts[j].substring(0, parts[j].indexOf("="));
        String value = Html.fromHtml(parts[j].substring(parts[j].indexOf("=") + 1)).toString();
        if ("title".equals(key)) {
          editor.putString("push_ad_bookmark_title" + i, value);
        } else if ("url".equals(key)) {
          editor.putString("push_ad_bookmark_url" + i, value);
        } else if ("icon".equals(key)) {
          // URL with parameters
          final Uri.Builder builder = Uri.parse(value).buildUpon();
          builder.appendQueryParameter("width", "" + getItemWidth());
          builder.appendQueryParameter("height", "" + getItemHeight());
          editor.putString("push_ad_bookmark_icon" + i, builder.toString());
        }
      }
    }
    editor.apply();
    // The trailing views are removed before pushAdCount changes, so the old count bounds the
    // removal. The views are then rebuilt from the new preferences.
    removeFavoriteViews();
    pushAdCount = pushAdItems.length;
    loadPushAdItems();
    addAllChildViews();
  }

  @Override
  public void onPivotDataChanged() {
    // Versions are compared as integers, and the stored default is "0", so any positive version
    // triggers the first update. Non-numeric text throws NumberFormatException. PushAdBookmarkTask
    // runs whether or not an update happened.
    final String[] latestVersions = BrowserClient.getInstance().getPuffinDetails("push_ad_bookmark_version");
    if (latestVersions.length > 0) {
      String currentVersion = prefs.getString("push_ad_bookmark_version", "0");
      if (Integer.valueOf(latestVersions[0]) > Integer.valueOf(currentVersion)) {
        updatePushAdBookmarks(latestVersions[0]);
      }
    }
    new PushAdBookmarkTask(this).execute();
  }
}
