package unnamed;

import android.content.Context;
import android.content.DialogInterface;

import com.fenvoro.puffin.SettingsItemView;

/**
 * OK of the clear-passwords confirmation: deletes the credentials the engine saved for sites
 * (preferences file "credential").
 */
public class ClearPasswordListener implements DialogInterface.OnClickListener {
    private final SettingsItemView view;

    public ClearPasswordListener(SettingsItemView view) {
        this.view = view;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        view.getContext().getSharedPreferences("credential", Context.MODE_PRIVATE).edit().clear().apply();
    }
}
