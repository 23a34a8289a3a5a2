/*
 * Panel that shows the bookmarks of one folder from a cursor, with a new-folder button, a delete
 * button and an edit mode for picking several rows. refreshList closes the current cursor, queries
 * the folder held in folderId and tells the adapter to redraw. openFolder, goUp and the back key
 * all change folderId and then go through refreshList. Listener, adapter and loader objects built
 * in the constructor receive the view itself and reach its private state only through the static
 * accessors. Apart from refreshList replacing a cursor, only closeCursors closes them.
 */
package com.fenvoro.puffin;

import android.content.Context;
import android.database.Cursor;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.DateSorter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import unnamed.BookmarkTitleClickListener;
import unnamed.BookmarkDeleteClickListener;
import unnamed.BookmarkDeleteLongClickListener;
import unnamed.BookmarkNewFolderClickListener;
import unnamed.BookmarkNewFolderLongClickListener;
import unnamed.BookmarkItemClickListener;
import unnamed.BookmarkItemLongClickListener;
import unnamed.BookmarkLoaderRunnable;
import unnamed.BookmarkListAdapter;
import unnamed.BrowserControlListener;

public class BookmarksListView extends RelativeLayout {
  
  private boolean editMode;
  /**
   * Built with the no-argument constructor, so it posts to the looper of the thread that creates
   * the view.
   */
  private Handler handler = new Handler();

  // 0 is root
  private int folderId = 0;
  private LinearLayout container;
  
  private TextView titleView;
  private ImageView newFolderButton;
  private ImageView deleteButton;
  private ListView listView;
  private BookmarkListAdapter listAdapter;
  
  private Cursor cursor;
  /**
   * Set and read only through the static accessors. closeCursors closes it when it is non-null.
   */
  private Cursor previousCursor;

  private DateSorter dateSorter;
  
  private BrowserControlListener callback;

  /**
   * Static accessors for the listener, adapter and loader classes.
   */
  public static BrowserControlListener getCallback(BookmarksListView view) {
    return view.callback;
  }

  public static Cursor getCursor(BookmarksListView view) {
    return view.cursor;
  }

  public static int getFolderId(BookmarksListView view) {
    return view.folderId;
  }

  public static boolean isEditMode(BookmarksListView view) {
    return view.editMode;
  }

  public static ListView getListView(BookmarksListView view) {
    return view.listView;
  }

  public static Handler getHandler(BookmarksListView view) {
    return view.handler;
  }

  public static BookmarkListAdapter getListAdapter(BookmarksListView view) {
    return view.listAdapter;
  }

  public static void setCursor(BookmarksListView view, Cursor cursor) {
    view.cursor = cursor;
  }

  public static Cursor getPreviousCursor(BookmarksListView view) {
    return view.previousCursor;
  }

  public static void setPreviousCursor(BookmarksListView view, Cursor cursor) {
    view.previousCursor = cursor;
  }

  public static void callEnterEditMode(BookmarksListView view) {
    view.enterEditMode();
  }

  public static void callExitEditMode(BookmarksListView view) {
    view.exitEditMode();
  }

  public static void callOpenFolder(BookmarksListView view, int folderId) {
    view.openFolder(folderId);
  }

  public static void callGoUp(BookmarksListView view) {
    view.goUp();
  }

  public BookmarksListView(Context context, BrowserControlListener callback) {
    super(context);

    setClickable(true);

    container = (LinearLayout) LayoutInflater.from(context).inflate(
              R.layout.bookmark_list_view, null);
    addView(container, new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                                                       LayoutParams.MATCH_PARENT));
    
    listView = (ListView) container.findViewById(R.id.bookmark_list);
    titleView = (TextView) container.findViewById(R.id.bookmark_title);
    deleteButton = (ImageView) container.findViewById(R.id.delete_button);
    newFolderButton = (ImageView) container.findViewById(R.id.new_folder_button);

    // Runs before listAdapter exists, which is why refreshList checks the adapter for null.
    refreshList();
    
    this.callback = callback;

    titleView.setOnClickListener(new BookmarkTitleClickListener(this));
    deleteButton.setOnClickListener(new BookmarkDeleteClickListener(this));
    deleteButton.setOnLongClickListener(new BookmarkDeleteLongClickListener(this));
    newFolderButton.setOnClickListener(new BookmarkNewFolderClickListener(this));
    newFolderButton.setOnLongClickListener(new BookmarkNewFolderLongClickListener(this));

    dateSorter = new DateSorter(context);
    
    listAdapter = new BookmarkListAdapter(this);
    listView.setAdapter(listAdapter);
    listView.setOnItemClickListener(new BookmarkItemClickListener(this));
    listView.setOnItemLongClickListener(new BookmarkItemLongClickListener(this));
    
    // Started last, after every field the loader can reach through the accessors has been set.
    new Thread(new BookmarkLoaderRunnable(this)).start();
  }
  
  @Override
  public boolean onKeyUp(int keyCode, KeyEvent event) {
    boolean ret = true;
    switch (keyCode) {
    case KeyEvent.KEYCODE_BACK:
      // Back leaves edit mode first. In a subfolder it jumps straight to the root rather than one
      // level up, and only at the root in normal mode does the default handling run. Example: in
      // edit mode inside folder 7, one press leaves editing and a second press reaches folder 0.
      if (editMode) {
        exitEditMode();
      } else if (folderId != 0) {
        goToRoot();
      } else {
        ret = super.onKeyUp(keyCode, event);
      }
      break;
    default:
      ret = super.onKeyUp(keyCode, event);
      break;
    }
    return ret;
  }

  /**
   * Either cursor may be null, and each non-null one is closed.
   */
  public void closeCursors() {
    if (previousCursor != null) {
      previousCursor.close();
    }
    if (cursor != null) {
      cursor.close();
    }
  }

  /**
   * Swaps the button icons, turns on multiple choice and unchecks every row before redrawing, so
   * no selection carries over from an earlier edit session.
   */
  private void enterEditMode() {
    editMode = true;
    newFolderButton.setImageResource(R.drawable.content_undo);
    deleteButton.setImageResource(R.drawable.ic_action_done);
    listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
    for (int i=0; i<listView.getCount(); ++i) {
      listView.setItemChecked(i, false);
    }
    refreshList();
  }
  
  private void exitEditMode() {
    editMode = false;
    newFolderButton.setImageResource(R.drawable.new_folder);
    deleteButton.setImageResource(R.drawable.ic_action_delete);
    refreshList();
  }

  public void refreshList() {
    // The old cursor is closed before it is replaced, so no caller may keep using it after this
    // returns.
    if (cursor != null) {
      cursor.close();
    }

    // Folder 1 is never queried: the cursor becomes null and both buttons are hidden. Any other
    // id, including root 0, is queried with a first argument of 0.
    if (folderId != 1) {
      cursor = BookmarksController.queryBookmarks(getContext().getContentResolver(), 0, folderId);
    } else {
      cursor = null;
    }

    // Null only during the constructor's first call.
    if (listAdapter != null) {
      listAdapter.notifyDataSetChanged();
    }

    deleteButton.setVisibility((folderId == 1 ? View.GONE : View.VISIBLE));
    newFolderButton.setVisibility((folderId != 1 ? View.VISIBLE : View.GONE));
  }

  private void openFolder(int folderId) {
    this.folderId = folderId;
    refreshList();
    // Scrolls back to the first row after the new folder is loaded.
    listView.setSelection(0);
  }
  
  private void goToRoot() {
    openFolder(0);
  }

  private void goUp() {
    // Takes the parent id from BookmarksController. Unlike openFolder, it does not reset the
    // scroll position.
    folderId = BookmarksController.queryParentId(folderId);
    refreshList();
  }
}
