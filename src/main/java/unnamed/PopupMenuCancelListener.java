package unnamed;

import android.content.DialogInterface;

import com.fenvoro.lemon_java.PuffinView;

/**
 * Cancel (back key or outside touch) of a select popup: tells the page that nothing was chosen
 * (index -1) and forgets the dialog.
 */
public class PopupMenuCancelListener implements DialogInterface.OnCancelListener {
    private final PuffinView view;

    public PopupMenuCancelListener(PuffinView view) {
        this.view = view;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        view.nativeSelectIndex(-1);
        PuffinView.setPopupMenuDialog(view, null);
    }
}
