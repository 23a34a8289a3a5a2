/*
 * Supplies URL suggestions for a list. Filtering calls runQueryOnBackgroundThread, which queries
 * BookmarksController with the constraint last stored by setConstraint, not with the filter's own
 * argument. Each row and each converted value is cursor column 1. The adapter keeps its own
 * reference to the current cursor so getSuggestionUrlAtPosition and closeCursor can read and
 * release it.
 */
package com.fenvoro.puffin;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.widget.ResourceCursorAdapter;
import android.widget.TextView;

public class UrlSuggestionAdapter extends ResourceCursorAdapter {

    public UrlSuggestionAdapter(Context context) {
        super(context, R.layout.url_suggestion, null);
        // The context must be a LemonActivity, or the cast throws ClassCastException.
        mContext = (LemonActivity) context;
    }

    public void closeCursor() {
        if (mCursor != null) {
            mCursor.close();
            mCursor = null;
        }
    }

    /**
     * Returns null when no cursor is held.
     */
    String getSuggestionUrlAtPosition(int position) {
        String url = null;
        if (mCursor != null) {
            mCursor.moveToPosition(position);
            url = convertToString(mCursor);
        }

        return url;
    }

    void setConstraint(String constraint) {
        mConstraint = constraint;
    }

    @Override
    public final String convertToString(Cursor cursor) {
        return cursor.getString(1);  // COL_URL = 1
    }

    @Override
    public final void bindView(View view, Context context, Cursor cursor) {
        if(view instanceof TextView) {
            ((TextView)view).setText(cursor.getString(1));  // COL_URL = 1
        }
    }

    @Override
    public void changeCursor(Cursor cursor) {
        super.changeCursor(cursor);

        // Keeps mCursor in step with the cursor handed to the adapter.
        if(mCursor != null) mCursor.close();
        mCursor = cursor;
    }

    @Override
    public Cursor runQueryOnBackgroundThread(CharSequence constraint) {
        // The passed constraint is ignored in favor of mConstraint, which starts as "".
        return BookmarksController.querySuggestion(mContext.getContentResolver(), mConstraint);
    }

    private final Context mContext;
    private Cursor mCursor;
    private String mConstraint = "";
}
