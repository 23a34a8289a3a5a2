/*
 * Form for adding or editing a bookmark or bookmark folder. setExtra fills the title and URL
 * fields, chooses the mode and starts LoadFoldersTask, while listener and task classes reach the
 * private state through the static accessors. A bookmarkId of -1 marks a new item, and a folderId
 * of 0 marks the top level. Once the bookmark cursor is set, selectCurrentFolder picks the spinner
 * entry and findFolderRange marks the rows that belong to an edited folder.
 */
package com.fenvoro.app;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.fenvoro.lemon_java.LemonUtilities;

import unnamed.BackClickListener;
import unnamed.BrowserControlListener;
import unnamed.DoneClickListener;
import unnamed.FolderAdapter;
import unnamed.LoadFoldersTask;
import unnamed.SaveClickListener;
import unnamed.TaskRunner;
import unnamed.TitleFocusListener;
import unnamed.UrlLookupTask;

public class EditBookmarkView extends LinearLayout {
    private TextView urlLabel;
    private EditText titleEdit, urlEdit;

    private String url;
    /**
     * A bookmarkId of -1 means the item has not been saved yet; a folderId of 0 maps to spinner
     * position 0.
     */
    private int bookmarkId = -1, folderId = 0;
    private boolean dataLoaded = false;

    private ImageView backButton, doneButton;
    private BrowserControlListener owner;
    private TextView saveButton;
    private Spinner folderSpinner;
    private FolderAdapter folderAdapter;

    private boolean isFolder;
    private Cursor bookmarkCursor, historyCursor;

    private int selectedIndex = -1;      // row of the edited folder in the bookmark cursor
    private int insertIndex = -1;        // first row after the edited folder's range

    public EditBookmarkView(Context context, BrowserControlListener control) {
        super(context);
        setClickable(true);
        LayoutInflater.from(context).inflate(2130903044, this);

        owner = control;
        saveButton = (TextView) findViewById(R.id.app_save);
        saveButton.setOnClickListener(new SaveClickListener(this));

        titleEdit = (EditText) findViewById(R.id.bookmark_title_for_edit_panel);
        urlEdit = (EditText) findViewById(R.id.bookmark_url_for_edit_panel);
        urlLabel = (TextView) findViewById(R.id.bookmark_url_label);

        // When LemonUtilities.isScootle() is true, the URL field is still shown but cannot be
        // edited or focused.
        if (LemonUtilities.isScootle()) {
            urlEdit.setKeyListener(null);
            urlEdit.setFocusable(false);
        }

        backButton = (ImageView) findViewById(R.id.bookmark_back);
        backButton.setOnClickListener(new BackClickListener(this));

        doneButton = (ImageView) findViewById(R.id.bookmark_done);
        doneButton.setOnClickListener(new DoneClickListener(this));

        folderAdapter = new FolderAdapter(this);
        folderSpinner = (Spinner) findViewById(R.id.bookmark_edit_folder_spinner);
        folderSpinner.setAdapter(folderAdapter);
        titleEdit.setOnFocusChangeListener(new TitleFocusListener(this));
    }

    /**
     * Flags above zero mark a folder, which hides the URL label and field (GONE). For a new item
     * the save button gets one of two labels depending on whether it is a folder, and a non-null
     * URL starts UrlLookupTask. dataLoaded is set before loadFolders starts the folder task.
     */
    public void setExtra(String title, String url, int id, int flags, int folder) {
        this.url = url;
        titleEdit.setText(title);
        urlEdit.setText(url);

        bookmarkId = id;
        folderId = folder;
        isFolder = flags > 0;
        if (isFolder) {
            urlLabel.setVisibility(8);
            urlEdit.setVisibility(8);
        } else {
            urlLabel.setVisibility(0);
            urlEdit.setVisibility(0);
        }

        titleEdit.requestFocus();
        if (bookmarkId == -1) {
            if (isFolder) {
                saveButton.setText(2131230887);
            } else {
                saveButton.setText(2131230872);
            }
            if (url != null) {
                TaskRunner.execute(new UrlLookupTask(this), url);
            }
        }
        dataLoaded = true;
        loadFolders();
    }

    /**
     * Closes only the bookmark cursor; historyCursor is not touched here.
     */
    public void closeCursor() {
        if (bookmarkCursor != null) {
            bookmarkCursor.close();
            bookmarkCursor = null;
        }
    }

    /**
     * Spinner position 0 stands for the top level, so a folder at cursor row i is shown at
     * position i + 1. Column 0 holds the row id, and because the loop has no break, a later
     * matching row would win.
     */
    private void selectCurrentFolder() {
        if (folderId == 0) {
            folderSpinner.setSelection(0);
        } else {
            for (int i = 0; i < bookmarkCursor.getCount(); i++) {
                bookmarkCursor.moveToPosition(i);
                if (bookmarkCursor.getInt(0) == folderId) {
                    folderSpinner.setSelection(i + 1);
                }
            }
        }
    }

    /**
     * Resets both indices and leaves them at -1 for bookmarks and unsaved folders. Otherwise it
     * finds the edited folder's row and then the first later row whose column 8 value is not
     * greater than the folder's. For column 8 values [0, 1, 2, 2, 1] with the folder at row 1,
     * rows 2 and 3 are greater and row 4 ends the range, so insertIndex is 4. If no row ends the
     * range, insertIndex is the row count.
     */
    private void findFolderRange() {
        selectedIndex = -1;
        insertIndex = -1;
        if (!isFolder || bookmarkId == -1) {
            return;
        }

        int editedOrder = 0;
        for (int i = 0; i < bookmarkCursor.getCount(); i++) {
            bookmarkCursor.moveToPosition(i);
            if (bookmarkCursor.getInt(0) == bookmarkId) {
                selectedIndex = i;
                editedOrder = bookmarkCursor.getInt(8);
            } else if (selectedIndex != -1 && insertIndex == -1 &&
                    editedOrder >= bookmarkCursor.getInt(8)) {
                insertIndex = i;
            }
        }

        if (selectedIndex != -1 && insertIndex == -1) {
            insertIndex = bookmarkCursor.getCount();
        }
    }

    private void loadFolders() {
        new LoadFoldersTask(this).execute();
    }

    /**
     * The static setters return their argument, so callers can store a value and use it in one
     * expression.
     */
    public static Cursor setHistoryCursor(EditBookmarkView view, Cursor cursor) {
        view.historyCursor = cursor;
        return cursor;
    }

    public static EditText getUrlEdit(EditBookmarkView view) {
        return view.urlEdit;
    }

    public static boolean setDataLoaded(EditBookmarkView view, boolean loaded) {
        view.dataLoaded = loaded;
        return loaded;
    }

    public static Cursor setBookmarkCursor(EditBookmarkView view, Cursor cursor) {
        view.bookmarkCursor = cursor;
        return cursor;
    }

    public static EditText getTitleEdit(EditBookmarkView view) {
        return view.titleEdit;
    }

    public static int getBookmarkId(EditBookmarkView view) {
        return view.bookmarkId;
    }

    public static boolean isFolder(EditBookmarkView view) {
        return view.isFolder;
    }

    public static BrowserControlListener getOwner(EditBookmarkView view) {
        return view.owner;
    }

    public static Spinner getFolderSpinner(EditBookmarkView view) {
        return view.folderSpinner;
    }

    public static void reloadFolders(EditBookmarkView view) {
        view.loadFolders();
    }

    public static String getUrl(EditBookmarkView view) {
        return view.url;
    }

    public static ImageView getDoneButton(EditBookmarkView view) {
        return view.doneButton;
    }

    public static Cursor getBookmarkCursor(EditBookmarkView view) {
        return view.bookmarkCursor;
    }

    public static Cursor getHistoryCursor(EditBookmarkView view) {
        return view.historyCursor;
    }

    public static void updateFolderRange(EditBookmarkView view) {
        view.findFolderRange();
    }

    public static FolderAdapter getFolderAdapter(EditBookmarkView view) {
        return view.folderAdapter;
    }

    public static boolean isDataLoaded(EditBookmarkView view) {
        return view.dataLoaded;
    }

    public static void selectFolder(EditBookmarkView view) {
        view.selectCurrentFolder();
    }

    public static int getInsertIndex(EditBookmarkView view) {
        return view.insertIndex;
    }

    public static int getSelectedIndex(EditBookmarkView view) {
        return view.selectedIndex;
    }
}
