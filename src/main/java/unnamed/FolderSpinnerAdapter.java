package unnamed;

import android.database.Cursor;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.fenvoro.puffin.BookmarksDatabaseHelper;
import com.fenvoro.puffin.EditBookmarkView;
import com.fenvoro.puffin.R;

import java.util.ArrayList;
import java.util.List;

/**
 * EditBookmarkView's folder spinner adapter. Position 0 is the root ("Bookmarks", id 0); the other
 * positions are the rows of the view's folder cursor (folders in tree order) after row 0, the
 * read-only device folder. While an existing folder is edited, the folder itself and its subtree
 * (rows selectedPosition up to insertPosition) are left out, so a folder cannot be moved into
 * itself. Item ids are folder ids; the drop-down indents each folder by its level.
 */
public class FolderSpinnerAdapter extends BaseAdapter {
    private final EditBookmarkView view;

    public FolderSpinnerAdapter(EditBookmarkView view) {
        this.view = view;
    }

    /** Cursor rows shown after the root, in order. */
    private List<Integer> rows() {
        List<Integer> rows = new ArrayList<Integer>();
        Cursor cursor = EditBookmarkView.getCursor(view);
        if (cursor == null || cursor.isClosed()) {
            return rows;
        }
        int selected = EditBookmarkView.getSelectedPosition(view);
        int insert = EditBookmarkView.getInsertPosition(view);
        for (int row = 1; row < cursor.getCount(); row++) {
            if (selected != -1 && row >= selected && row < insert) {
                continue;
            }
            rows.add(row);
        }
        return rows;
    }

    @Override
    public int getCount() {
        return 1 + rows().size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        if (position == 0) {
            return BookmarksDatabaseHelper.ROOT_FOLDER_ID;
        }
        Cursor cursor = EditBookmarkView.getCursor(view);
        cursor.moveToPosition(rows().get(position - 1));
        return cursor.getInt(BookmarksDatabaseHelper.COLUMN_ID_INDEX);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return getView(position, convertView, 5, false);
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return getView(position, convertView, 15, true);
    }

    private View getView(int position, View convertView, int paddingDp, boolean indent) {
        TextView textView = convertView instanceof TextView ? (TextView) convertView : new TextView(view.getContext());
        int padding = (int) (paddingDp * view.getResources().getDisplayMetrics().density);
        textView.setPadding(padding, padding, padding, padding);
        textView.setEllipsize(TextUtils.TruncateAt.START);
        textView.setSingleLine(true);
        if (position == 0) {
            textView.setText(view.getContext().getString(R.string.bookmarks));
        } else {
            Cursor cursor = EditBookmarkView.getCursor(view);
            cursor.moveToPosition(rows().get(position - 1));
            StringBuilder text = new StringBuilder();
            int level = indent ? cursor.getInt(BookmarksDatabaseHelper.COLUMN_FOLDER_LEVEL_INDEX) : 0;
            for (int i = 0; i < level; i++) {
                text.append("  ");
            }
            text.append(cursor.getString(BookmarksDatabaseHelper.COLUMN_TITLE_INDEX));
            textView.setText(text);
        }
        return textView;
    }
}
