package unnamed;

import com.fenvoro.app.SwitchTabListView;

/**
 * How a row of the tab switcher list is drawn this frame: shifted sideways by offset pixels and
 * faded to alpha (0-255).
 */
public class ItemDrawState {
    public int offset;
    public int alpha = 255;

    public ItemDrawState(SwitchTabListView list) {
    }
}
