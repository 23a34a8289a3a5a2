/*
 * Host stand-in: Robolectric hands Activity.startActivityIfNeeded to its activity-manager stub,
 * which answers "started" for any intent and keeps no record of it. This shadow does what the
 * platform does: an intent that no installed activity handles throws ActivityNotFoundException;
 * any other is started the way startActivity does, so it is recorded like any started activity.
 * Everything else is Robolectric's activity shadow.
 */
package hoststub;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;

@Implements(Activity.class)
public class ShadowStartingActivity extends ShadowActivity {
    @RealObject
    private Activity activity;

    @Implementation
    protected boolean startActivityIfNeeded(Intent intent, int requestCode, Bundle options) {
        if (activity.getPackageManager().resolveActivity(intent, 0) == null) {
            throw new ActivityNotFoundException("No Activity found to handle " + intent);
        }
        activity.startActivityForResult(intent, requestCode, options);
        return true;
    }
}
