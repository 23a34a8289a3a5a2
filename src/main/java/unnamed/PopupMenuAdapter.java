package unnamed;

import android.content.Context;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.fenvoro.lemon_java.PuffinView;

/**
 * Rows of a page's select popup: one check row per option (check boxes for a multiple select,
 * radio buttons otherwise). Options the page disabled are shown disabled and cannot be picked,
 * and each row follows the option's text direction (0 default, 1 left-to-right, 2
 * right-to-left).
 */
public class PopupMenuAdapter extends ArrayAdapter<String> {
    private static final int TEXT_DIRECTION_LTR = 1;
    private static final int TEXT_DIRECTION_RTL = 2;

    private final boolean[] enabled;
    private final int[] textDirection;

    public PopupMenuAdapter(PuffinView view, Context context, String[] items, boolean[] enabled,
            int[] textDirection, boolean multiple) {
        super(context, multiple ? android.R.layout.select_dialog_multichoice
                : android.R.layout.select_dialog_singlechoice, items);
        this.enabled = enabled;
        this.textDirection = textDirection;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = super.getView(position, convertView, parent);
        row.setEnabled(enabled[position]);
        TextView text = (TextView) row;
        int direction = textDirection[position];
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            if (direction == TEXT_DIRECTION_RTL) {
                text.setTextDirection(View.TEXT_DIRECTION_RTL);
            } else if (direction == TEXT_DIRECTION_LTR) {
                text.setTextDirection(View.TEXT_DIRECTION_LTR);
            } else {
                text.setTextDirection(View.TEXT_DIRECTION_INHERIT);
            }
        } else {
            text.setGravity(Gravity.CENTER_VERTICAL
                    | (direction == TEXT_DIRECTION_RTL ? Gravity.RIGHT : Gravity.LEFT));
        }
        return row;
    }

    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        return enabled[position];
    }
}
