/*
 * Host stand-in: Robolectric hands Activity.startActivityIfNeeded to its activity-manager stub,
 * which answers "started" but keeps no record of the intent. This shadow starts the intent the way
 * startActivity does, so it is recorded like any other started activity, and answers that it was
 * started; everything else is Robolectric's activity shadow.
 */
package hoststub;

import android.app.Activity;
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
        activity.startActivityForResult(intent, requestCode, options);
        return true;
    }
}
