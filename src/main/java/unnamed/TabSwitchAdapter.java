/*
 * Every call asks the TabManager singleton for the count and the tabs, and nothing is cached here,
 * so each bind shows the tabs as they are at that moment.
 */
package unnamed;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.fenvoro.app.TabSwitchView;
import com.fenvoro.puffin.TabManager;

/**
 * The tabs of the tab manager as rows of the tab switcher list. The switcher holds the list's
 * observer and tells it whenever the tabs change.
 */
public class TabSwitchAdapter extends BaseAdapter {
    private final TabSwitchView view;

    public TabSwitchAdapter(TabSwitchView view) {
        this.view = view;
    }

    @Override
    public int getCount() {
        return TabManager.get().getTabCount();
    }

    @Override
    public Object getItem(int position) {
        return TabManager.get().getTab(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position, so the ids after a closed tab shift down by one.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TabSwitchView.TabSwitchItemView item;
        // Only a TabSwitchItemView is reused; any other convertView gets a new item.
        if (convertView instanceof TabSwitchView.TabSwitchItemView) {
            item = (TabSwitchView.TabSwitchItemView) convertView;
        } else {
            item = new TabSwitchView.TabSwitchItemView(view, view.getContext());
        }
        item.setTab(TabManager.get().getTab(position));
        return item;
    }

    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
        super.registerDataSetObserver(observer);
        // The switcher keeps only the last observer registered.
        TabSwitchView.setObserver(view, observer);
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
        super.unregisterDataSetObserver(observer);
        // This clears the switcher's observer whichever observer is being removed.
        TabSwitchView.setObserver(view, null);
    }
}
