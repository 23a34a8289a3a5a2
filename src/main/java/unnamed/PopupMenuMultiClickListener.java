package unnamed;

import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;

import com.fenvoro.lemon_java.PuffinView;

/**
 * Item click in a multiple-choice select popup: copies the list's new checked state of the item
 * into the checked array the view shares with the page; "Done" sends it.
 */
public class PopupMenuMultiClickListener implements AdapterView.OnItemClickListener {
    private final PuffinView view;

    public PopupMenuMultiClickListener(PuffinView view) {
        this.view = view;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
        boolean[] checked = PuffinView.getPopupMenuChecked(view);
        checked[position] = ((AbsListView) parent).isItemChecked(position);
    }
}
