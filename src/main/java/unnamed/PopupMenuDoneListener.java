package unnamed;

import android.content.DialogInterface;

import com.fenvoro.lemon_java.PuffinView;

/**
 * "Done" button of a multiple-choice select popup: sends the checked indices to the page and
 * closes the popup.
 */
public class PopupMenuDoneListener implements DialogInterface.OnClickListener {
    private final PuffinView view;

    public PopupMenuDoneListener(PuffinView view) {
        this.view = view;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        view.nativeSelectIndices(PuffinView.getCheckedIndices(view));
        dialog.dismiss();
        PuffinView.setPopupMenuDialog(view, null);
    }
}
