package unnamed;

import android.app.AlertDialog;
import android.content.Context;

/**
 * The engine's name for AlertDialog.Builder.
 */
public class DialogBuilder extends AlertDialog.Builder {
    public DialogBuilder(Context context) {
        super(context);
    }
}
