package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.fenvoro.puffin.ExtensionActivity;

/**
 * An extension tapped on the extensions screen: it goes back to the browser as the result's
 * action, and the browser runs it on the current page.
 */
public class ExtensionItemClickListener implements AdapterView.OnItemClickListener {
    private final ExtensionActivity activity;

    public ExtensionItemClickListener(ExtensionActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        String extension = ExtensionActivity.getExtensions(activity)[position];
        activity.setResult(Activity.RESULT_OK, new Intent().setAction(extension));
        activity.finish();
    }
}
