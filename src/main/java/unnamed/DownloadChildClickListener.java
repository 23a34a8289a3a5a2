/*
 * Opens the file of a finished download when its row is tapped, in either of two lists that lay
 * out the downloads cursor the same way. The constructor used sets exactly one of the two fields,
 * and onChildClick takes the context, the cursor and the row offset from whichever is set. It
 * returns true only when it tried to open a file.
 */
package unnamed;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.fenvoro.puffin.DownloadListView;
import com.fenvoro.puffin.DownloadManagerActivity;
import com.fenvoro.puffin.R;

import java.io.File;

/**
 * A download tapped in the download manager or the menu's downloads panel: a completed file on
 * the device opens in the app that shows its type, which gets to read it through the app's file
 * provider. Other rows do nothing.
 */
public class DownloadChildClickListener implements ExpandableListView.OnChildClickListener {
    private final DownloadManagerActivity activity;
    private final DownloadListView view;

    public DownloadChildClickListener(DownloadManagerActivity activity) {
        this.activity = activity;
        this.view = null;
    }

    public DownloadChildClickListener(DownloadListView view) {
        this.activity = null;
        this.view = view;
    }

    @Override
    public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
        Context context;
        Cursor cursor;
        // The view branch is tested first; with the field it finds null, the activity branch
        // supplies the cursor.
        if (view != null) {
            context = view.getContext();
            cursor = DownloadListView.getCursor(view);
            cursor.moveToPosition(DownloadListView.callAddGroupOffset(view, groupPosition, childPosition));
        } else {
            context = activity;
            cursor = DownloadManagerActivity.getCursor(activity);
            cursor.moveToPosition(DownloadManagerActivity.getBucketOffset(activity, groupPosition, childPosition));
        }
        // Column indexes follow DownloadDatabase.COLUMNS: 2 is filepath, 7 status, 12 mimetype.
        String path = cursor.getString(2);
        boolean complete = DownloadStatus.COMPLETE.name().equals(cursor.getString(7));
        // Returning false leaves the tap to the list, so unfinished rows and rows whose file is
        // gone do nothing.
        if (!complete || path == null || path.length() == 0 || !new File(path).exists()) {
            return false;
        }
        // The authority must match the app's declared provider; FileProvider throws
        // IllegalArgumentException for a path outside its configured roots.
        Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", new File(path));
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, cursor.getString(12));
        // NEW_TASK lets a non-activity context such as the view's start it; the read grant lets
        // the receiving app open the content URI.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // The tap still counts as handled, so true is returned after the toast.
            Toast.makeText(context, R.string.application_not_available, Toast.LENGTH_SHORT).show();
        }
        return true;
    }
}
