package unnamed;

import com.fenvoro.puffin.DownloadListView;

/**
 * DownloadListView's delete button long-click listener: shows what the button does.
 */
public class DownloadDeleteLongClickListener extends BookmarkDeleteLongClickListener {
    public DownloadDeleteLongClickListener(DownloadListView view) {
        super(view);
    }
}
