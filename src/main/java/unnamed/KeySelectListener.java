package unnamed;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.fenvoro.lemon_java.GamePadView;
import com.fenvoro.puffin.R;

/**
 * Key list of the button pad's menu: the chosen key becomes the label of the button picked last,
 * is stored under that button's preference key, and the labels are shown again.
 */
public class KeySelectListener implements DialogInterface.OnClickListener {
    private final GamePadView view;

    public KeySelectListener(GamePadView view) {
        this.view = view;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        int button = GamePadView.getSelectedButton(view);
        String key = view.getResources().getStringArray(R.array.gamepad_keys)[which];
        GamePadView.getButtonLabels()[button] = key;
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(view.getContext());
        preferences.edit().putString(GamePadView.getPrefKeys()[button], key).commit();
        GamePadView.updateLabelsOf(view);
    }
}
