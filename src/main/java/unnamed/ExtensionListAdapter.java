package unnamed;

import android.content.Context;

import com.fenvoro.puffin.ExtensionActivity;

/**
 * The extensions screen's list: one row per installed extension, showing its name. Rows are
 * built here, so the resource given to the array adapter is never inflated.
 */
public class ExtensionListAdapter extends ExtensionAdapter {
    public ExtensionListAdapter(ExtensionActivity activity, Context context, int resource, String[] extensions) {
        super(context, resource, extensions);
    }
}
