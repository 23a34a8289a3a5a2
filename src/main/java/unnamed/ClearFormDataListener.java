package unnamed;

import android.content.DialogInterface;

import com.fenvoro.lemon_java.BrowserClient;
import com.fenvoro.puffin.SettingsItemView;

/**
 * OK of the clear-form-data confirmation: deletes the saved form entries (the engine's
 * autocomplete file).
 */
public class ClearFormDataListener implements DialogInterface.OnClickListener {
    private final SettingsItemView view;

    public ClearFormDataListener(SettingsItemView view) {
        this.view = view;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        BrowserClient.setAutoCompleteFile(view.getContext());
    }
}
