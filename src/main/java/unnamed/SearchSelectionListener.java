package unnamed;

import android.view.View;

import com.fenvoro.lemon_java.BrowserFrameView;
import com.fenvoro.lemon_java.PuffinView;

/**
 * "Search" in a frame's selection menu: ends the selection and loads the selected text in the
 * page, which searches for text that is not an address.
 */
public class SearchSelectionListener implements View.OnClickListener {
    private final BrowserFrameView frame;

    public SearchSelectionListener(BrowserFrameView frame) {
        this.frame = frame;
    }

    @Override
    public void onClick(View v) {
        PuffinView puffinView = frame.getParentPuffinView();
        String text = puffinView == null ? null : PuffinView.getHighlightText(puffinView);
        frame.hideSelectionIcons();
        if (text != null && text.length() > 0) {
            puffinView.loadUrl(text);
        }
    }
}
