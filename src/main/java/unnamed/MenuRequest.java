package unnamed;

import android.os.Bundle;

/**
 * A request to open a menu on one side, at one of its panels, with the panel's arguments.
 */
public class MenuRequest {
    public final MenuSide side;
    public final MenuSource source;
    public final Bundle extras = new Bundle();

    public MenuRequest(MenuSide side, MenuSource source) {
        this.side = side;
        this.source = source;
    }

    public void putString(String key, String value) {
        extras.putString(key, value);
    }

    public void putInt(String key, int value) {
        extras.putInt(key, value);
    }
}
