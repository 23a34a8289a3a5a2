package unnamed;

import android.view.View;
import android.widget.AdapterView;

import com.fenvoro.puffin.UpgradeView;

/**
 * An upgrade tapped on the upgrade page: the browser starts its upgrade.
 */
public class UpgradeItemClickListener implements AdapterView.OnItemClickListener {
    private final UpgradeView view;

    public UpgradeItemClickListener(UpgradeView view) {
        this.view = view;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
        UpgradeView.getController(view).showUpgrade();
    }
}
