package unnamed;

import android.content.Context;
import android.widget.ArrayAdapter;

import com.fenvoro.lemon_java.TextControl;

/**
 * Suggestions for a text control's field: the values saved for its autocomplete key, most recent
 * first, shown in the framework's one-line drop-down rows and filtered by prefix as the user
 * types.
 */
public class AutoCompleteAdapter extends ArrayAdapter<String> {
    private final TextControl control;

    public AutoCompleteAdapter(TextControl control, Context context, String[] values) {
        super(context, android.R.layout.simple_dropdown_item_1line, values);
        this.control = control;
    }
}
