/*
 * Shows a form for editing a bookmark or a bookmark folder: title, address, and a spinner of
 * folders from BookmarksController.queryFolders. setExtra loads an item and then re-queries the
 * folders. A folderId of -1 means a new item, and a positive folder argument marks a folder. For
 * an existing folder, reloadCursor finds the folder's own row and the row where the block
 * following it ends. Click listeners and the spinner adapter receive this view and read its fields
 * through the static accessors.
 */
package com.fenvoro.puffin;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.fenvoro.lemon_java.LemonUtilities;

import unnamed.BookmarkDoneClickListener;
import unnamed.EditBookmarkTitleClickListener;
import unnamed.BrowserControlListener;
import unnamed.FolderSpinnerAdapter;

public class EditBookmarkView extends LinearLayout {
  private BrowserControlListener listener;

  private TextView titleLabel;
  private TextView addressLabel;
  private EditText titleEdit;
  private EditText addressEdit;
  private ImageView doneButton;
  private FolderSpinnerAdapter folderAdapter;
  private Spinner folderSpinner;
  private Cursor cursor;
  private int folderId = -1;
  private boolean isFolder;
  private int selectedPosition = -1;
  private int insertPosition = -1;

  public static BrowserControlListener getListener(EditBookmarkView view)
  {
    return view.listener;
  }

  public static EditText getTitleEdit(EditBookmarkView view)
  {
    return view.titleEdit;
  }

  public static EditText getAddressEdit(EditBookmarkView view)
  {
    return view.addressEdit;
  }

  public static Spinner getFolderSpinner(EditBookmarkView view)
  {
    return view.folderSpinner;
  }

  public static Cursor getCursor(EditBookmarkView view)
  {
    return view.cursor;
  }

  public EditBookmarkView(Context context, BrowserControlListener listener)
  {
    super(context);
    setClickable(true);
    LayoutInflater.from(context).inflate(R.layout.bookmark_edit_view, this);
    this.listener = listener;
    this.titleLabel = ((TextView)findViewById(R.id.edit_bookmark_title));
    this.titleLabel.setOnClickListener(new EditBookmarkTitleClickListener(this));
    this.titleEdit = ((EditText)findViewById(R.id.title));
    this.addressEdit = ((EditText)findViewById(R.id.address));
    this.addressLabel = ((TextView)findViewById(R.id.addressText));
    // When either LemonUtilities check is true, the address stays visible but cannot be edited or
    // focused.
    if ((LemonUtilities.isPuffinAcademy()) || (LemonUtilities.isScootle()))
    {
      this.addressEdit.setKeyListener(null);
      this.addressEdit.setFocusable(false);
    }
    this.doneButton = ((ImageView)findViewById(R.id.edit_done));
    this.doneButton.setOnClickListener(new BookmarkDoneClickListener(this));
    this.folderAdapter = new FolderSpinnerAdapter(this);
    this.folderSpinner = ((Spinner)findViewById(R.id.folder_selector));
    // The cursor is loaded before the adapter is attached. With folderId still -1, this step only
    // queries and notifies.
    reloadCursor();
    this.folderSpinner.setAdapter(this.folderAdapter);
  }

  public static int getFolderId(EditBookmarkView view)
  {
    return view.folderId;
  }

  public static boolean isFolder(EditBookmarkView view)
  {
    return view.isFolder;
  }

  public void setExtra(String title, String address, int folderId, int folder)
  {
    this.titleEdit.setText(title);
    this.addressEdit.setText(address);
    this.folderId = folderId;
    // Any positive folder value counts as a folder, and zero or a negative value means a bookmark.
    this.isFolder = folder > 0;
    if (this.isFolder)
    {
      this.addressLabel.setVisibility(View.GONE);
      this.addressEdit.setVisibility(View.GONE);
    }
    // Only new items change the heading, so an existing item keeps the layout's title text.
    if (this.folderId == -1)
    {
      if (this.isFolder)
        this.titleLabel.setText(R.string.new_folder);
      else
        this.titleLabel.setText(R.string.new_bookmark);
    }
    reloadCursor();
  }

  public static int getSelectedPosition(EditBookmarkView view)
  {
    return view.selectedPosition;
  }

  public static int getInsertPosition(EditBookmarkView view)
  {
    return view.insertPosition;
  }

  private void reloadCursor()
  {
    // The previous cursor is closed before the swap, so repeated setExtra calls do not leave
    // cursors open.
    if (this.cursor != null)
      this.cursor.close();
    this.cursor = BookmarksController.queryFolders();
    this.selectedPosition = -1;
    this.insertPosition = -1;
    // Example with column 8 values 0, 1, 2, 2, 1 and the edited folder on row 1: rows 2 and 3 hold
    // 2, which is larger than 1, so they are skipped; row 4 holds 1, so insertPosition becomes 4.
    // Rows before the folder are never candidates, because selectedPosition is still -1 when they
    // are read.
    if ((this.isFolder) && (this.folderId != -1))
    {
      int i = 0;
      for (int j = 0; this.cursor.getCount() > j; j++)
      {
        this.cursor.moveToPosition(j);
        if (this.cursor.getInt(0) == this.folderId)
        {
          this.selectedPosition = j;
          i = this.cursor.getInt(8);
        }
        else if ((this.selectedPosition != -1) && (this.insertPosition == -1) && (i >= this.cursor.getInt(8)))
        {
          this.insertPosition = j;
        }
      }
      // If no later row has a value at or below the folder's, the block runs to the end, so
      // insertPosition becomes the row count.
      if ((this.selectedPosition != -1) && (this.insertPosition == -1))
        this.insertPosition = this.cursor.getCount();
    }
    this.folderAdapter.notifyDataSetChanged();
  }
}
