package unnamed;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.View;

import com.fenvoro.lemon_java.BrowserFrameView;
import com.fenvoro.lemon_java.PuffinView;

/**
 * "Copy" in a frame's selection menu: puts the selected text, as the page last reported it, on
 * the device clipboard and ends the selection.
 */
public class CopySelectionListener implements View.OnClickListener {
    private final BrowserFrameView frame;

    public CopySelectionListener(BrowserFrameView frame) {
        this.frame = frame;
    }

    @Override
    public void onClick(View v) {
        PuffinView puffinView = frame.getParentPuffinView();
        String text = puffinView == null ? null : PuffinView.getHighlightText(puffinView);
        if (text != null && text.length() > 0) {
            ClipboardManager clipboard =
                    (ClipboardManager) frame.getContext().getSystemService(Context.CLIPBOARD_SERVICE);
            clipboard.setPrimaryClip(ClipData.newPlainText(text, text));
        }
        frame.hideSelectionIcons();
    }
}
