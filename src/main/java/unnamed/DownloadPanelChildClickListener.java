package unnamed;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.Toast;

import com.fenvoro.puffin.DownloadListView;
import com.fenvoro.puffin.R;

import java.io.File;

/**
 * DownloadListView's child click listener: a completed file on the device opens in the app that
 * shows its type. Other rows do nothing.
 */
public class DownloadPanelChildClickListener implements ExpandableListView.OnChildClickListener {
    private final DownloadListView view;

    public DownloadPanelChildClickListener(DownloadListView view) {
        this.view = view;
    }

    @Override
    public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
        Cursor cursor = DownloadListView.getCursor(view);
        cursor.moveToPosition(DownloadListView.callAddGroupOffset(view, groupPosition, childPosition));
        String path = cursor.getString(2);
        boolean complete = DownloadStatus.COMPLETE.name().equals(cursor.getString(7));
        if (!complete || path == null || path.length() == 0 || !new File(path).exists()) {
            return false;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(new File(path)), cursor.getString(12));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            view.getContext().startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(view.getContext(), R.string.application_not_available, Toast.LENGTH_SHORT).show();
        }
        return true;
    }
}
