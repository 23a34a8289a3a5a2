package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.fenvoro.puffin.ExtensionListView;

/**
 * ExtensionListView's list adapter: one row per extension, showing its name. Rows are built here
 * with the context's inflater, so the resource given to the array adapter is never inflated.
 */
public class ExtensionAdapter extends ArrayAdapter<String> {
    public ExtensionAdapter(ExtensionListView view, Context context, int resource, String[] extensions) {
        this(context, resource, extensions);
    }

    protected ExtensionAdapter(Context context, int resource, String[] extensions) {
        super(context, resource, extensions);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(android.R.layout.simple_list_item_1, parent, false);
            ((TextView) convertView).setTextColor(0xFFFFFFFF);
        }
        ((TextView) convertView.findViewById(android.R.id.text1)).setText(getItem(position));
        return convertView;
    }
}
