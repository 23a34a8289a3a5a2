/*
 * A full-screen panel that lists bookmarks, with folder navigation, an edit mode for
 * multi-selection and a sort order kept in preferences. The constructor inflates the main layout,
 * finds its child views, reads the sort resources and the theme's list item height, then starts a
 * background BookmarkLoadTask and attaches click, touch and long-click listeners that each take
 * this view. Those helper classes read and write most of the state (cursors, folder ids,
 * navigation level, search query, popup) through the static get, set and call methods, so this
 * class mainly holds state shared with them. Moving between folders always sets folderId first and
 * then reloads.
 */
package com.fenvoro.app;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import unnamed.BookmarkBackClickListener;
import unnamed.BookmarkDeleteClickListener;
import unnamed.BookmarkFolderAdapter;
import unnamed.BookmarkItemClickListener;
import unnamed.BookmarkItemLongClickListener;
import unnamed.BookmarkListAdapter;
import unnamed.BookmarkListTouchListener;
import unnamed.BookmarkLoadTask;
import unnamed.BookmarkTitleClickListener;
import unnamed.BrowserControlListener;

public class BookmarksListView extends RelativeLayout {
    
    private LinearLayout contentView;
    private ListView listView;
    
    private TextView titleView;
    private ImageView backButton;
    private ImageView deleteButton;
    private ProgressBar progressBar;
    
    private String[] sortTitles;
    private String[] sortValues;
    
    private BrowserControlListener dataSource;
    private BookmarkListAdapter listAdapter;
    private BookmarkFolderAdapter folderAdapter;
    
    /**
     * True between enterEditMode and exitEditMode; the back key checks it before folder
     * navigation.
     */
    private boolean editMode;
    
    /**
     * Set through setCursor; closeCursor closes it and clears it. filteredCursor is a separate
     * field and closeCursor does not touch it.
     */
    private Cursor cursor;
    
    /**
     * Nonzero means the view is inside a folder. navigateTo and goBack leave it unchanged; only
     * setNavLevel writes it.
     */
    private int navLevel = 0;
    /**
     * The folder whose bookmarks are loaded; goBack sets it to 0.
     */
    private int folderId = 0;
    /**
     * Staged by setPendingFolderId and only applied when refreshFolder copies it into folderId.
     */
    private int pendingFolderId = 0;
    private int lastPosition = 0;
    
    private int itemHeight;
    
    private Handler handler = new Handler();

    private PopupWindow popupWindow;

    private Cursor filteredCursor;

    private String searchQuery;

    /**
     * Read from the "sorting" preference in the constructor, then changed through setSortOrder.
     */
    private int sortOrder;

    /**
     * Each static set method stores the value in the given view and returns that same value, so a
     * caller can use it inline in an expression.
     */
    public static int setSortOrder(BookmarksListView view, int sortOrder) {
        view.sortOrder = sortOrder;
        return sortOrder;
    }

    public static Cursor setFilteredCursor(BookmarksListView view, Cursor filteredCursor) {
        view.filteredCursor = filteredCursor;
        return filteredCursor;
    }

    public static PopupWindow setPopupWindow(BookmarksListView view, PopupWindow popupWindow) {
        view.popupWindow = popupWindow;
        return popupWindow;
    }

    public static String setSearchQuery(BookmarksListView view, String searchQuery) {
        view.searchQuery = searchQuery;
        return searchQuery;
    }

    /**
     * The static get methods give the listener, adapter and task classes read access to private
     * fields.
     */
    public static BrowserControlListener getDataSource(BookmarksListView view) {
        return view.dataSource;
    }

    public static Cursor setCursor(BookmarksListView view, Cursor cursor) {
        view.cursor = cursor;
        return cursor;
    }

    /**
     * The static call methods let those helper classes run this view's private navigation,
     * edit-mode and refresh logic.
     */
    public static void callNavigateTo(BookmarksListView view, int folderId) {
        view.navigateTo(folderId);
    }

    public static boolean isEditMode(BookmarksListView view) {
        return view.editMode;
    }

    public static int setLastPosition(BookmarksListView view, int lastPosition) {
        view.lastPosition = lastPosition;
        return lastPosition;
    }

    public static void callExitEditMode(BookmarksListView view) {
        view.exitEditMode();
    }

    public static int setNavLevel(BookmarksListView view, int navLevel) {
        view.navLevel = navLevel;
        return navLevel;
    }

    public static BookmarkFolderAdapter getFolderAdapter(BookmarksListView view) {
        return view.folderAdapter;
    }

    public static int setPendingFolderId(BookmarksListView view, int pendingFolderId) {
        view.pendingFolderId = pendingFolderId;
        return pendingFolderId;
    }

    public static PopupWindow getPopupWindow(BookmarksListView view) {
        return view.popupWindow;
    }

    public static String[] getSortValues(BookmarksListView view) {
        return view.sortValues;
    }

    public static void callEnterEditMode(BookmarksListView view) {
        view.enterEditMode();
    }

    public static int getNavLevel(BookmarksListView view) {
        return view.navLevel;
    }

    public static int getSortOrder(BookmarksListView view) {
        return view.sortOrder;
    }

    public static ListView getListView(BookmarksListView view) {
        return view.listView;
    }

    public static int callGetNavDepth(BookmarksListView view) {
        return view.getNavDepth();
    }

    public static Cursor getCursor(BookmarksListView view) {
        return view.cursor;
    }

    public static void callRefreshFolder(BookmarksListView view) {
        view.refreshFolder();
    }

    public static int getFolderId(BookmarksListView view) {
        return view.folderId;
    }

    public static String getSearchQuery(BookmarksListView view) {
        return view.searchQuery;
    }

    public static int getLastPosition(BookmarksListView view) {
        return view.lastPosition;
    }

    public static Cursor getFilteredCursor(BookmarksListView view) {
        return view.filteredCursor;
    }

    public static ProgressBar getProgressBar(BookmarksListView view) {
        return view.progressBar;
    }

    public static BookmarkListAdapter getListAdapter(BookmarksListView view) {
        return view.listAdapter;
    }

    public static String[] getSortTitles(BookmarksListView view) {
        return view.sortTitles;
    }

    public static int getItemHeight(BookmarksListView view) {
        return view.itemHeight;
    }
    
    public BookmarksListView(Context context, BrowserControlListener dataSource) {
        super(context);
        setClickable(true);
        
        // Setup view
        contentView = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.bookmark_main_layout, null);
        addView(contentView, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, 
                RelativeLayout.LayoutParams.MATCH_PARENT));
        
        listView = (ListView) contentView.findViewById(R.id.bookmarks_list);
        titleView = (TextView) contentView.findViewById(R.id.bookmarks_title);
        backButton = (ImageView) contentView.findViewById(R.id.bookmarks_back);
        deleteButton = (ImageView) contentView.findViewById(R.id.bookmarks_delete);
        progressBar = (ProgressBar) contentView.findViewById(R.id.bookmarks_progressbar);
        
        // Resource
        sortTitles = getContext().getResources().getStringArray(R.array.sort_order_title);
        sortValues = getContext().getResources().getStringArray(R.array.sort_order_value);
        
        // Grab the height for bookmark items from current theme attribute
        TypedValue outValue = new TypedValue();
        DisplayMetrics dm = new DisplayMetrics();
        ((Activity)getContext()).getWindowManager().getDefaultDisplay().getMetrics(dm);
        // Resolves the theme's list item height, and getDimension converts it to pixels using the
        // display metrics; for example, a 64dp value at density 2.0 gives 128.
        getContext().getTheme().resolveAttribute(android.R.attr.listPreferredItemHeight, outValue, true);
        itemHeight = (int) outValue.getDimension(dm);
        
        // Settings
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getContext());
        // Falls back to 0 when the preference has never been stored.
        sortOrder = settings.getInt("sorting", 0);
        
        // Load bookmarks
        loadBookmarks();
        
        // Save data source
        this.dataSource = dataSource;
        
        // Setup title
        titleView.setOnClickListener(new BookmarkTitleClickListener(this));
        
        // Setup list adapter
        listAdapter = new BookmarkListAdapter(this);
        folderAdapter = new BookmarkFolderAdapter(this);
        
        // Setup back button
        backButton.setOnClickListener(new BookmarkBackClickListener(this));
        
        // Setup delete button
        deleteButton.setOnClickListener(new BookmarkDeleteClickListener(this));
        
        // Show list view
        listView.setAdapter(listAdapter);
        listView.setOnTouchListener(new BookmarkListTouchListener(this));
        listView.setOnItemClickListener(new BookmarkItemClickListener(this));
        listView.setOnItemLongClickListener(new BookmarkItemLongClickListener(this));
    }
    
    /**
     * Reduces navLevel to 0 or 1; for example, navLevel 3 gives 1.
     */
    private int getNavDepth() {
        if(navLevel != 0) {
            return 1;
        }
        return 0;
    }
    
    /**
     * Key event dispatcher.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // The back key is consumed when it leaves edit mode or goes back a folder. At navLevel 0
        // outside edit mode, and for every other key, the result comes from super.onKeyUp.
        boolean handled = true;
        switch(keyCode) {
        case KeyEvent.KEYCODE_BACK:
            if (editMode) {
                exitEditMode();
            } else if(navLevel != 0) {
                goBack();    
            } else {
                handled = super.onKeyUp(keyCode, event);
            }
            break;
        default:
            handled = super.onKeyUp(keyCode, event);
            break;
        }
        return handled;
    }

    public void closeCursor() {
        // Setting cursor to null after closing it makes a second call do nothing.
        if(cursor != null) {
            cursor.close();
            cursor = null;
        }
    }

    public void focusList() {
        listView.requestFocus();
    }
    
    private void enterEditMode() {
        editMode = true;
        deleteButton.setVisibility(View.VISIBLE);
        backButton.setImageResource(R.drawable.bookmark_done_btn);
        // Multiple choice lets several rows be checked. The loop then unchecks every position, and
        // the adapter notification redraws the rows in the new mode.
        listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        // Clear selection
        for(int i = 0; i < listView.getCount(); i++) {
            listView.setItemChecked(i, false);
        }
        listAdapter.notifyDataSetChanged();
    }
    
    /**
     * Restores the back icon and hides delete, but leaves the list's choice mode and checked items
     * as they are; the next enterEditMode clears them.
     */
    private void exitEditMode() {
        backButton.setImageResource(R.drawable.bookmark_back_btn);
        deleteButton.setVisibility(View.GONE);
        editMode = false;
        listAdapter.notifyDataSetChanged();
    }
    
    public void loadBookmarks() {
        // Query bookmarks in background
        progressBar.setVisibility(View.VISIBLE);
        // Each call creates a new BookmarkLoadTask, so repeated navigation starts one load per
        // call.
        BookmarkLoadTask loadTask = new BookmarkLoadTask(this);
        loadTask.execute();
    }
    
    private void navigateTo(int folderId) {
        // Set new folder id
        this.folderId = folderId;
        
        // Show back btn
        backButton.setVisibility(View.VISIBLE);

        //load bookmarks
        loadBookmarks();
        
        // Scroll to top
        listView.setSelection(0);
    }
    
    private void goBack() {
        // Moves to folder 0 through the same path as any other navigation.
        navigateTo(0);
    }
    
    /**
     * Switch to the pending folder and reload bookmarks.
     */
    private void refreshFolder() {
        // Unlike navigateTo, it does not reset the scroll position.
        backButton.setVisibility(View.VISIBLE);
        // Change folder id here
        this.folderId = pendingFolderId;
        // Reload bookmarks
        loadBookmarks();
    }
    
}
