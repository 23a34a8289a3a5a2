/*
 * Shows a browsable list of bookmarks and bookmark folders, and returns the chosen address to the
 * caller as the action of a result intent. The list adapter reads from one of two cursors, picked
 * by mCurrentParentId. mBookmarkCursor serves ordinary folders and is reloaded through
 * refreshQuery after each navigation, sort change or edit. mDeviceBookmarkCursor serves folder 1;
 * it is loaded once on a background thread and guarded by the activity's monitor. Row 0 of the
 * list is a header, so every other list position maps to cursor row position minus one, and the
 * add, edit and new-folder dialogs are built once, cached, refilled before each show and write
 * their changes through BookmarksController.
 */
package com.fenvoro.puffin;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

public class BookmarksActivity extends Activity {

	private final static String LOGTAG = "lemon_java";
	/**
	 * Preference key under which the index of the chosen sort order is stored in this activity's
	 * private preferences.
	 */
	private final static String PREF_SORT = "sorting";

	private ListView mListView;
	private BookmarksAdapter mBookmarkAdapter;
	private FoldersAdapter mFolderAdapter;
	
	private ImageView mDeleteButton;
	private View mDeleteView;

	/**
	 * Rows of the current folder, or null while the device folder (id 1) is shown; refreshQuery
	 * closes and replaces it.
	 */
	private Cursor mBookmarkCursor;
	/**
	 * Written by the loader thread and read by the adapter and click handler, so each read and
	 * write of it goes through a lock on the activity.
	 */
	private Cursor mDeviceBookmarkCursor;
	/**
	 * Folder rows for the spinner in the bookmark dialog; FoldersAdapter reads it, so
	 * refreshQueryFolder has to run before the adapter is queried.
	 */
	private Cursor mFolderCursor;
	/**
	 * Set under the activity lock in onDestroy, so a device-bookmark load that finishes later
	 * closes its own cursor instead of keeping it.
	 */
	private boolean mDestroyed;
	
	private Dialog mNewFolderDialog;
	private EditText mNewFolderName;

	private Dialog mAddBookmarkDialog;
	private EditText mAddBookmarkTitle;
	private EditText mAddBookmarkUrl;
	private Spinner mAddBookmarkFolderSpinner;

	private LayoutInflater mFactory;

	/**
	 * Id of the folder being shown: 0 is the root and 1 the read-only device folder, which
	 * switches the adapter to the device cursor and its column layout.
	 */
	private int mCurrentParentId = 0;
	/**
	 * While true, taps only toggle row checks, and the delete bar is visible.
	 */
	private boolean mDeleteMode;
	/**
	 * Sort choice picked in the open sorting dialog, -1 until the user picks one.
	 */
	private int mWhichButton;

	/**
	 * Id passed to the latest dialog builder call and read when that dialog's OK button is
	 * pressed; -1 asks the controller to create a new entry.
	 */
	private int mEditingId;

	private String mUrl;
	private String mTitle;


	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);

		requestWindowFeature(Window.FEATURE_NO_TITLE);

		mUrl = getIntent().getStringExtra("url");
		mTitle = getIntent().getStringExtra("title");
		
		mFactory = LayoutInflater.from(this);
		// Runs before the adapter exists; refreshQuery skips its notify in that case, so the first
		// cursor is ready when the adapter is attached.
		refreshQuery();

		View root = LayoutInflater.from(this).inflate(
				R.layout.bookmark_list_view, null);
		mListView = (ListView) root.findViewById(R.id.bookmark_list);
		mDeleteButton = (ImageView) root.findViewById(R.id.delete_button);
		mDeleteView = root.findViewById(R.id.delete_view);
		
		LinearLayout addBookmarkView = (LinearLayout) root.findViewById(R.id.add_bookmark_view);
		addBookmarkView.setVisibility(View.VISIBLE); // the layout, shared with the side panel's list, keeps it gone
		TextView addBookmarkUrl = (TextView) root.findViewById(R.id.add_bookmark_url);
		addBookmarkUrl.setText(mUrl);
		addBookmarkView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Folder 1 holds the read-only device bookmarks
				if(mCurrentParentId == 1) {
					Toast.makeText(BookmarksActivity.this, R.string.read_only_folder, Toast.LENGTH_LONG)
						.show();
				} else {
					// Passes -1 as the id, so OK adds a new bookmark with the page's title and
					// address.
					Dialog dialog = getEditBookmarkDialog(mTitle, mUrl, BookmarksController.queryFolderId(mCurrentParentId), -1);
					dialog.show();
					leaveDeleteMode();
				}
			}});
		
		mDeleteButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Only yields ids because BookmarksAdapter reports stable ids; the header row's id
				// is -1.
				long[] ids = mListView.getCheckedItemIds();
				BookmarksController.removeFromBookmarks(ids);
				leaveDeleteMode();
			}
		});
		mFolderAdapter = new FoldersAdapter();
		mBookmarkAdapter = new BookmarksAdapter();

		mListView.setAdapter(mBookmarkAdapter);

		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View v,
					int position, long id) {
				if (!mDeleteMode) {
					// Shift past the header: list position 3 reads cursor row 2, and position 0
					// becomes -1.
					position--;
					if (position == -1) {
						// The first position opens the export tool at the root, otherwise moves up one level.
						if (mCurrentParentId == 0) {
							Intent intent = new Intent().setAction(getString(R.string.bookmark_export_url));
							setResultToParent(RESULT_OK, intent);
							finish();
						} else {
							moveToUpperFolder();
						}
					} else {
						Cursor cursor;
						// Locked because the loader thread may be assigning the device cursor at
						// the same time.
						synchronized(BookmarksActivity.this) {
							if (mCurrentParentId == 1) {
								cursor = mDeviceBookmarkCursor;
							} else {
								cursor = mBookmarkCursor;
							}
						}
						cursor.moveToPosition(position);
						// Column 6 is 1 for folder rows in ordinary folders; in the device folder
						// that column holds a favicon, so device rows are always treated as links.
						if (mCurrentParentId != 1 &&
								cursor.getInt(6) == 1) {
							// Descending takes the folder id from column 0 and reloads, staying in
							// this activity.
							mCurrentParentId = cursor.getInt(0);
							refreshQuery();
						} else {
							// A link row returns its column 1 address as the intent action and
							// closes the screen.
							Intent intent = new Intent().setAction(cursor.getString(1));
							setResultToParent(RESULT_OK, intent);
							finish();
						}
					}
				}
			}
		});

		mListView
				.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
					public boolean onItemLongClick(AdapterView<?> parent,
							View v, final int position, final long id) {
						LayoutInflater mInflater = LayoutInflater
								.from(BookmarksActivity.this);
						View view = mInflater.inflate(
								R.layout.bookmark_longpress_view, null);
						final TextView editView = (TextView) view
								.findViewById(R.id.edit_bookmark);
						final TextView deleteView = (TextView) view
								.findViewById(R.id.delete_bookmark);
						// Returning false for the header row, the row with id 1 and any row inside
						// the device folder leaves those rows without the edit/delete menu.
						if (position - 1 != -1 && id != 1 && mCurrentParentId != 1) {
							mBookmarkCursor.moveToPosition(position - 1);
							String title;
							// Folders show their column 5 name as the menu title, links their
							// address.
							if (mBookmarkCursor.getInt(6) == 1) {
								title = mBookmarkCursor.getString(5);
							} else {
								title = mBookmarkCursor.getString(1);
							}
							final int pos = position - 1;
							final AlertDialog dialog = new AlertDialog.Builder(
									BookmarksActivity.this).setTitle(title)
									.setView(view).show();
							editView.setOnClickListener(new View.OnClickListener() {
										public void onClick(View v) {
											// Repositions the cursor, because drawing rows may
											// have moved it since the long press.
											mBookmarkCursor.moveToPosition(pos);
											if (mBookmarkCursor.getInt(6) == 1) {
												Dialog editFolderDialog = getEditFolderDialog(
																mBookmarkCursor
																		.getString(5),
																mBookmarkCursor
																		.getInt(0));
												editFolderDialog.show();
												dialog.dismiss();
											} else {
												// The row's column 0 id is passed, so OK updates
												// this bookmark instead of adding a new one.
												Dialog editBookmarkDialog = getEditBookmarkDialog(
																mBookmarkCursor
																		.getString(5),
																mBookmarkCursor
																		.getString(1),
																BookmarksController
																		.queryFolderId(mCurrentParentId),
																mBookmarkCursor
																		.getInt(0));
												editBookmarkDialog.show();
												dialog.dismiss();
											}
										}
							});
							deleteView
									.setOnClickListener(new View.OnClickListener() {
										public void onClick(View v) {
											// Deletes by the adapter id, which is the row's column
											// 0 id.
											BookmarksController.removeFromBookmarks((int) id);
											refreshQuery();
											dialog.dismiss();
										}
									});
							return true;
						}
						return false;
					}
				});
		setContentView(root);
		
		// Load device bookmarks in another thread
		new Thread(new Runnable() {
			public void run() {
				synchronized(BookmarksActivity.this) {
					mDeviceBookmarkCursor = BookmarksController.queryBookmarks(
							getContentResolver(), getSortingMethod(), 1);
					// Activity already destroyed: close the fresh cursor here, because onDestroy
					// found nothing to close.
					if (mDestroyed) {
						if (mDeviceBookmarkCursor != null) {
							mDeviceBookmarkCursor.close();
							mDeviceBookmarkCursor = null;
						}
						return;
					}
				}
				if(mCurrentParentId == 1) {
					mHandler.post(new Runnable() {
						public void run() {
							mBookmarkAdapter.notifyDataSetChanged();
						}
					});
				}
			}
		}).start();

		String action = getIntent().getAction();
		// A request to add a bookmark opens the edit dialog straight away, filled with the title
		// and address from the intent.
		if (action != null
				&& action
						.equals(getPackageName() + ".action.ADD_BOOKMARK")) {
			String title = getIntent().getStringExtra("title");
			String url = getIntent().getStringExtra("url");
			Dialog dialog = getEditBookmarkDialog(title, url, BookmarksController
					.queryFolderId(mCurrentParentId), -1);
			dialog.show();
		}
	}

	@Override
	public boolean onKeyUp(int key, KeyEvent event) {
		switch (key) {
		case KeyEvent.KEYCODE_BACK:
			// Back first leaves delete mode, then jumps from any subfolder straight to the root,
			// and only at the root lets the activity handle the key.
			if (mDeleteMode) {
				leaveDeleteMode();
				return true;
			} else if (mCurrentParentId != 0) {
				moveToRootFolder();
				return true;
			}
			break;
		}
		return super.onKeyUp(key, event);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mBookmarkCursor != null) {
			mBookmarkCursor.close();
			mBookmarkCursor = null;
		}
		// Shares the lock with the loader thread, so the device cursor is closed exactly once
		// whichever side finishes last.
		synchronized(this) {
			mDestroyed = true;
			if(mDeviceBookmarkCursor != null) {
				mDeviceBookmarkCursor.close();
				mDeviceBookmarkCursor = null;
			}
		}
		if (mFolderCursor != null) {
			mFolderCursor.close();
			mFolderCursor = null;
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.bookmarks, menu);
		return true;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);
		MenuItem deleteItem = menu.findItem(R.id.delete);
		MenuItem newFolderItem = menu.findItem(R.id.new_folder);
		// The device folder is read-only, so the delete and new-folder actions are hidden there.
		if(mCurrentParentId == 1) {
			deleteItem.setVisible(false);
			newFolderItem.setVisible(false);
		} else {
			deleteItem.setVisible(true);
			newFolderItem.setVisible(true);
		}
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = true;
		switch (item.getItemId()) {
		case R.id.delete: {
			enterDeleteMode();
			break;
		}
		case R.id.sorting: {
			// Reset, so pressing OK without touching a choice keeps the stored sort order and
			// skips the reload.
			mWhichButton = -1;
			new AlertDialog.Builder(
					BookmarksActivity.this).setTitle(R.string.sorting)
					.setSingleChoiceItems(R.array.sort_bookmarks_by,
							getSortingMethod(),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									mWhichButton = whichButton;
								}
							}).setPositiveButton(R.string.alert_dialog_ok,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									if (mWhichButton != -1) {
										setSortingMethod(mWhichButton);
										refreshQuery();
									}
								}
							}).setNegativeButton(android.R.string.cancel, null)
					.show();
			break;
		}
		case R.id.new_folder: {
			// Passing -1 as the id makes the controller create a folder under the current one.
			Dialog dialog = getEditFolderDialog("", -1);
			dialog.show();
			break;
		}
		default:
			handled = false;
		}
		return handled;
	}

	/**
	 * Shows a header row followed by one row per cursor row of the current folder, drawing
	 * folders, links and device bookmarks from different columns.
	 */
	class BookmarksAdapter extends BaseAdapter {

		@Override
		public boolean hasStableIds() {
			// Needed by ListView.getCheckedItemIds, which the delete button relies on.
			return true;
		}

		public int getCount() {
			final Cursor cursor;
			synchronized(BookmarksActivity.this) {
				if(mCurrentParentId == 1) {
					cursor = mDeviceBookmarkCursor;
				} else {
					cursor = mBookmarkCursor;
				}
			}
			// Adds one for the header; with no cursor yet (device folder still loading) the list
			// is empty, header included.
			return cursor == null ? 0 : cursor.getCount() + 1;
		}

		public Object getItem(int position) {
			return null;
		}

		public long getItemId(int position) {
			position--;
			// The header row gets id -1, so it never matches a bookmark id.
			if (position == -1)
				return -1;
			
			final Cursor cursor;
			synchronized(BookmarksActivity.this) {
				if(mCurrentParentId == 1) {
					cursor = mDeviceBookmarkCursor;
				} else {
					cursor = mBookmarkCursor;
				}
			}
			long itemId = 0;
			if(cursor != null) {
				cursor.moveToPosition(position);
				itemId = cursor.getInt(0);
			}
			return itemId;
		}

		@Override
		public int getViewTypeCount() {
			return 2;
		}

		@Override
		public int getItemViewType(int position) {
			// The first item in the list uses its own header view
			return position == 0 ? -1 : 1;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			final Cursor cursor;
			synchronized(BookmarksActivity.this) {
				if(mCurrentParentId == 1) {
					cursor = mDeviceBookmarkCursor;
				} else {
					cursor = mBookmarkCursor;
				}
			}
			if (cursor == null)
				return null;

			position--;
			if (convertView == null) {
				if (position == -1) {
					// Header and bookmark rows use different view classes; a recycled view keeps
					// the class it was built with.
					convertView = mFactory.inflate(R.layout.bookmark_homepage, null);
				} else {
					convertView = new BookmarkItemView(BookmarksActivity.this);
				}
			}
			if (position == -1) {
				TextView cpView = (TextView) convertView.findViewById(R.id.url);
				TextView tvView = (TextView) convertView.findViewById(R.id.title);
				ImageView ivView = (ImageView) convertView.findViewById(R.id.bookmark_first_item_icon);
				
				// Below the root, the header shows the folder path and moves up one level on tap;
				// at the root it offers the export tool.
				if (mCurrentParentId != 0) {
					tvView.setText("folder hierarchy");
					tvView.setTextColor(0xFF999999);
					cpView.setVisibility(View.GONE);
					
					// icon for moving up one level
					ivView.setImageResource(R.drawable.bookmark_up_level);
					
					// build the path from the root down to the current folder
					int folderId = mCurrentParentId;
					String caption = " \uFF0F " + BookmarksController.queryBookmarkName(mCurrentParentId);
					// Walks up the parents until id 0, prepending each name; for folder 7 named C
					// inside folder 4 named B at the root, the caption becomes separator B
					// separator C.
					while((folderId = BookmarksController.queryParentId(folderId)) != 0) {
						caption = " \uFF0F " + BookmarksController.queryBookmarkName(folderId) + caption;
					}
					tvView.setText(caption);
				} else {
					tvView.setText(R.string.bookmark_export_tool);
					tvView.setTextColor(0xffffffff);
					cpView.setVisibility(View.VISIBLE);
					cpView.setText(R.string.bookmark_export_url);
					
					ivView.setImageResource(R.drawable.bookmark_export_tool);
				}
			} else {
				cursor.moveToPosition(position);
				// Device rows are never folders, matching the click handler.
				boolean isFolder = mCurrentParentId != 1 &&
					cursor.getInt(6) == 1;
				TextView cpView = (TextView) convertView.findViewById(R.id.url);
				ImageView ivView = (ImageView) convertView.findViewById(R.id.bookmark_icon);
				TextView tvView = (TextView) convertView.findViewById(R.id.title);
				
				String title = cursor.getString(5);
				String url = cursor.getString(1);
				tvView.setText(title);
				cpView.setText(url);

				BookmarkItemView itemView = ((BookmarkItemView) convertView);

				// In delete mode, checkboxes appear on every row except the one with id 1.
				if (mDeleteMode && cursor.getInt(0) != 1)
					itemView.setEditable(true);
				else
					itemView.setEditable(false);

				if (isFolder) {
					cpView.setVisibility(View.GONE);

					// use folder image
					ivView.setImageResource(R.drawable.bookmark_folder);
				} else {
					cpView.setVisibility(View.VISIBLE);

					// decode the favicon blob into a bitmap
					Bitmap bitmap = BookmarksDatabaseHelper.convertBlobToBitmap(cursor
							.getBlob(mCurrentParentId == 1 ? 6 : 11));
					if (bitmap != null) {
						ivView.setImageBitmap(bitmap);
					} else {
						ivView.setImageResource(R.drawable.bookmark_icon);
					}
				}
			}
			return convertView;
		}
	}
	
	/**
	 * Feeds the folder spinner in the bookmark dialog from mFolderCursor, with position 0 standing
	 * for the top-level bookmarks with id 0.
	 */
	class FoldersAdapter extends BaseAdapter {

		public int getCount() {
			return BookmarksController.queryFolderCount();
		}

		public Object getItem(int position) {
			return null;
		}

		public long getItemId(int position) {
			// Position 0 maps to folder id 0; every other position uses the column 0 id of the
			// cursor row at that same position, which the dialog's OK handler passes on as the
			// target folder.
			if (position == 0)
				return 0;
			mFolderCursor.moveToPosition(position);
			int folderId = mFolderCursor.getInt(0);
			return folderId;
		}

		@Override
		public int getViewTypeCount() {
			return 1;
		}

		@Override
		public int getItemViewType(int position) {
			// Only one view type to show the folder
			return 0;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			return getView(position, convertView, 5, false);
		}
		
		@Override
		public View getDropDownView (int position, View convertView, ViewGroup parent) {
			// The dropdown list uses wider padding and indents each folder by its depth, while the
			// closed spinner shows the name unindented.
			return getView(position, convertView, 15, true);
		}
		
		private View getView(int position, View convertView, int paddingBase, boolean isFlattening) {
			if (convertView == null)
				convertView = new TextView(BookmarksActivity.this);

			float density = getResources().getDisplayMetrics().density;
			// Padding is given in dp: base 5 at density 2.0 gives 10 px, and base 15 at density
			// 1.5 gives 22 px after truncation.
			int padding = (int) (paddingBase * density);

			TextView view = (TextView) convertView;
			view.setPadding(padding, padding, padding, padding);
			view.setTextAppearance(BookmarksActivity.this,
					android.R.style.TextAppearance_Small);
			view.setTextColor(0xff000000);
			// Truncating at the start keeps the end of a long, deeply indented name visible.
			view.setEllipsize(TextUtils.TruncateAt.START);

			if (position == 0) {
				view.setText(getString(R.string.bookmarks));
			} else {
				mFolderCursor.moveToPosition(position);
				// Column 8 holds the folder depth; depth 2 puts four spaces before the column 5
				// name.
				int folderLevel = isFlattening ? mFolderCursor.getInt(8) : 0;
				String flattenMark = "";
				for(int i = 0; i < folderLevel; i++) {
					flattenMark += "  ";
				}
				flattenMark += mFolderCursor.getString(5);
				view.setText(flattenMark);
			}
			return convertView;
		}
	}
	
	/**
	 * Closes the old cursor before replacing it; in the device folder the ordinary cursor is left
	 * null, because rows come from mDeviceBookmarkCursor instead.
	 */
	private void refreshQuery() {
		if (mBookmarkCursor != null) {
			mBookmarkCursor.close();
		}
		if(mCurrentParentId != 1) {
			int sortingIndex = getSortingMethod();
			mBookmarkCursor = BookmarksController.queryBookmarks(
					getContentResolver(), sortingIndex, mCurrentParentId);
		} else {
			mBookmarkCursor = null;
		}
		if (mBookmarkAdapter != null) {
			mBookmarkAdapter.notifyDataSetChanged();
		}
	}
	
	private void refreshQueryFolder() {
		if (mFolderCursor != null) {
			mFolderCursor.close();
		}
		mFolderCursor = BookmarksController.queryFolders();
	}

	private void moveToRootFolder() {
		mCurrentParentId = 0;
		refreshQuery();
	}

	private void moveToUpperFolder() {
		// Moves up one level by asking the controller for the current folder's parent.
		mCurrentParentId = BookmarksController.queryParentId(mCurrentParentId);
		refreshQuery();
	}

	/**
	 * Builds the add/edit dialog on first use and reuses it afterwards, refreshing its fields and
	 * folder list on each call; id -1 means a new bookmark.
	 */
	private Dialog getEditBookmarkDialog(String title, String url, int folderSelection, final int id) {
		// Create the custom dialog for editing bookmark
		mEditingId = id;
		if (mAddBookmarkDialog == null) {
			View root = LayoutInflater.from(this).inflate(
					R.layout.bookmark_edit_dialog, null);
			mAddBookmarkTitle = (EditText) root.findViewById(R.id.title);
			mAddBookmarkUrl = (EditText) root.findViewById(R.id.address);
			mAddBookmarkFolderSpinner = (Spinner) root
					.findViewById(R.id.folder_selector);

			// Must come before setAdapter, because FoldersAdapter reads its rows from
			// mFolderCursor.
			refreshQueryFolder();
			mAddBookmarkFolderSpinner.setAdapter(mFolderAdapter);

			mAddBookmarkDialog = new AlertDialog.Builder(
					BookmarksActivity.this).setTitle(R.string.add_bookmark)
					.setView(root).setPositiveButton(R.string.alert_dialog_ok,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									// Reads mEditingId at click time, so the id from the latest
									// call decides between adding and updating; the spinner's
									// selected item id is the target folder.
									BookmarksController 
											.editBookmark(BookmarksActivity.this,
													mAddBookmarkUrl.getText()
															.toString(),
													mAddBookmarkTitle.getText()
															.toString(),
													null,
													true,
													true,
													(int) mAddBookmarkFolderSpinner
															.getSelectedItemId(),
													mEditingId);
									refreshQuery();
								}
							}).setNegativeButton(R.string.alert_dialog_cancel,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
								}
							}).create();
		} else {
			// Later calls reload the folders, so ones created since the dialog was built appear in
			// the spinner.
			refreshQueryFolder();
			mFolderAdapter.notifyDataSetChanged();
		}
		// Preselects the spinner from the current folder.
		mAddBookmarkFolderSpinner.setSelection(BookmarksController.queryFolderId(mCurrentParentId));	
		mAddBookmarkTitle.setText(title, TextView.BufferType.EDITABLE);
		mAddBookmarkUrl.setText(url, TextView.BufferType.EDITABLE);
		return mAddBookmarkDialog;
	}

	/**
	 * Builds the folder-name dialog once and reuses it; id -1 creates a folder under the current
	 * one, and any other id renames that folder.
	 */
	private Dialog getEditFolderDialog(String folderName, final int id) {
		// Create the custom dialog for editing folders
		mEditingId = id;
		if (mNewFolderDialog == null) {
			View root = LayoutInflater.from(this).inflate(
					R.layout.bookmark_new_folder_dialog, null);
			mNewFolderName = (EditText) root.findViewById(R.id.folder_name);
			mNewFolderDialog = new AlertDialog.Builder(BookmarksActivity.this)
					.setTitle(R.string.new_folder).setView(root).setPositiveButton(
							R.string.alert_dialog_ok,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									// An empty name does nothing and the dialog just closes.
									if (mNewFolderName.getText().toString().length() > 0) {
										BookmarksController.editFolder(mNewFolderName.getText()
												.toString(), mCurrentParentId, mEditingId);
										refreshQuery();
									}
								}
							}).setNegativeButton(R.string.alert_dialog_cancel,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
								}
							}).create();
		}
        mNewFolderName.setText(folderName);
        return mNewFolderDialog;
	}

	private void enterDeleteMode() {
		if (!mDeleteMode) {
			mDeleteMode = true;
			mDeleteView.setVisibility(View.VISIBLE);
			mDeleteView.startAnimation(AnimationUtils.loadAnimation(this,
					R.anim.bookmark_push_up_in));
			mBookmarkAdapter.notifyDataSetChanged();
			// Multiple choice lets taps toggle checks, which the delete button later collects.
			mListView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		}
	}

	private void leaveDeleteMode() {
		if (mDeleteMode) {
			mDeleteMode = false;
			mDeleteView.setVisibility(View.GONE);
			mDeleteView.startAnimation(AnimationUtils.loadAnimation(this,
					R.anim.tab_push_up_out));
			// The reload drops deleted rows and redraws the rest without checkboxes.
			refreshQuery();
			mListView.setChoiceMode(ListView.CHOICE_MODE_NONE);
		}
	}

	private int getSortingMethod() {
		// Defaults to sort index 0 when nothing has been stored.
		int ret = getPreferences(MODE_PRIVATE).getInt(PREF_SORT, 0);
		return ret;
	}

	private void setSortingMethod(int method) {
		SharedPreferences.Editor editor = getPreferences(MODE_PRIVATE).edit();
		editor.putInt(PREF_SORT, method);
		// commit writes before returning, so the refreshQuery that follows reads the new order.
		editor.commit();
	}
	
	/**
	 * Get the home page set in browser settings
	 * @return The value of the home page preference
	 */
	public String getHomepage() {
        // Falls back to the default_homepage string when the user has set none.
        SharedPreferences p = PreferenceManager.getDefaultSharedPreferences(this);
        return p.getString("set_home_page", getString(R.string.default_homepage));
    }
	
	/**
	 * Set up result code and intent to parent. This is a coverage for combined activity
	 * which acts as a tab host as parent of single activity.
	 */
	private void setResultToParent(int code, Intent intent) {
		// When this activity runs inside a parent, the result is handed to that parent as a
		// CombinedTabActivity; otherwise it is set on this activity as usual.
		Activity parent = getParent();
		if(parent == null) {
			setResult(code, intent);
		} else {
			((CombinedTabActivity) parent).setResultFromChild(code, intent);
		}
	}
	
	/**
	 * Created while the activity is constructed on the main thread, so runnables the loader thread
	 * posts here run on the UI thread.
	 */
	private Handler mHandler = new Handler();
}
