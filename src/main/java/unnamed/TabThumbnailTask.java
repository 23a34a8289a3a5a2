package unnamed;

import android.graphics.Bitmap;
import android.os.AsyncTask;

import com.fenvoro.app.TabSwitchView;
import com.fenvoro.puffin.TabManager;

/**
 * Gets the thumbnail of one tab for a tab switcher row. The current tab is captured from its view
 * on the main thread before the task runs; any other tab's stored thumbnail is read off the main
 * thread. The row gets it only if it still shows that tab.
 */
public class TabThumbnailTask extends AsyncTask<Void, Void, Bitmap> {
    private final TabSwitchView view;
    private final int tabId;
    private final TabSwitchView.TabSwitchItemView item;
    private Bitmap captured;

    public TabThumbnailTask(TabSwitchView view, int tabId, TabSwitchView.TabSwitchItemView item) {
        this.view = view;
        this.tabId = tabId;
        this.item = item;
    }

    @Override
    protected void onPreExecute() {
        if (tabId == TabManager.get().getActivePosition()) {
            captured = TabManager.get().getScreenShot(tabId, TabSwitchView.itemWidth, TabSwitchView.itemHeight);
        }
    }

    @Override
    protected Bitmap doInBackground(Void... unused) {
        if (captured != null) {
            return captured;
        }
        return TabManager.get().getScreenShot(tabId, TabSwitchView.itemWidth, TabSwitchView.itemHeight);
    }

    @Override
    protected void onPostExecute(Bitmap thumbnail) {
        TabSwitchView.getPendingTasks(view).remove(this);
        if (thumbnail != null && TabSwitchView.TabSwitchItemView.getTabOf(item).mPosition == tabId) {
            item.setThumbnail(thumbnail);
        }
    }
}
