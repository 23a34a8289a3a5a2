package unnamed;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.fenvoro.puffin.ExtensionActivity;

/**
 * The extensions screen's list: one row per installed extension, showing its name. Rows are
 * built here, so the resource given to the array adapter is never inflated.
 */
public class ExtensionListAdapter extends ArrayAdapter<String> {
    private final ExtensionActivity activity;

    public ExtensionListAdapter(ExtensionActivity activity, Context context, int resource, String[] extensions) {
        super(context, resource, extensions);
        this.activity = activity;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = activity.getLayoutInflater().inflate(android.R.layout.simple_list_item_1, parent, false);
        }
        ((TextView) convertView.findViewById(android.R.id.text1)).setText(getItem(position));
        return convertView;
    }
}
