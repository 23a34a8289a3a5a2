package unnamed;

import android.view.View;
import android.widget.AdapterView;

import com.fenvoro.lemon_java.PuffinView;

/**
 * Item click in a single-choice select popup: sends the chosen index to the page and closes the
 * popup.
 */
public class PopupMenuSingleClickListener implements AdapterView.OnItemClickListener {
    private final PuffinView view;

    public PopupMenuSingleClickListener(PuffinView view) {
        this.view = view;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
        view.nativeSelectIndex(position);
        PuffinView.getPopupMenuDialog(view).dismiss();
        PuffinView.setPopupMenuDialog(view, null);
    }
}
