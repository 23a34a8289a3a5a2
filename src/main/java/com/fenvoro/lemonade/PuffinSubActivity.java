/*
 * Mirrors its own lifecycle into the shared static PuffinState and switches the browser client's
 * background mode. The state goes to RESUMED on resume, from RESUMED to PAUSED on pause, and from
 * PAUSED to STOPPED on stop, which is also when background mode turns on; onStart turns it off
 * again only if the state reads STOPPED. Because PuffinState is static, another activity's
 * transitions between this one's pause and stop change which branch runs.
 */
package com.fenvoro.lemonade;

import android.app.Activity;
import android.os.Bundle;

import unnamed.PuffinState;

public class PuffinSubActivity extends Activity {

    private static final String LOGTAG = PuffinSubActivity.class.getCanonicalName();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        new StringBuilder("PuffinSubActivity onCreate PuffinState.sAppState=").append(PuffinState.sAppState).append(" this=").append(this);

        // if browser client doesn't initialize, finish
        if (BrowserClient.getInstance() == null) {
            // The browser client is null here when it has not been initialized, and the activity
            // closes before doing anything else.
            finish();
            return;
        }
    }

    /*
     * Leave background mode when the app comes back from the stopped state.
     */
    @Override
    protected void onStart() {
        super.onStart();
        new StringBuilder("PuffinSubActivity onStart PuffinState.sAppState=").append(PuffinState.sAppState).append(" this=").append(this);
        if(PuffinState.sAppState == PuffinState.AppState.STOPPED) {
            if (BrowserClient.getInstance() != null) {
                BrowserClient.getInstance().setInBackground(false);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        new StringBuilder("PuffinSubActivity onResume PuffinState.sAppState=").append(PuffinState.sAppState).append(" this=").append(this);
        PuffinState.setState(PuffinState.AppState.RESUMED);
    }

    @Override
    protected void onPause() {
        super.onPause();
        new StringBuilder("PuffinSubActivity onPause PuffinState.sAppState=").append(PuffinState.sAppState).append(" this=").append(this);
        // Only a RESUMED state becomes PAUSED; any other value is left as it is, so the check in
        // onStop fails and background mode is not entered.
        if(PuffinState.sAppState == PuffinState.AppState.RESUMED)
            PuffinState.setState(PuffinState.AppState.PAUSED);
    }

    /*
     * Enter background mode when the app is stopped after a pause.
     */
    @Override
    protected void onStop() {
        super.onStop();
        new StringBuilder("PuffinSubActivity onStop PuffinState.sAppState=").append(PuffinState.sAppState).append(" this=").append(this);
        if(PuffinState.sAppState == PuffinState.AppState.PAUSED) {
            if (BrowserClient.getInstance() != null) {
                BrowserClient.getInstance().setInBackground(true);
            }
            PuffinState.setState(PuffinState.AppState.STOPPED);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        new StringBuilder("PuffinSubActivity onDestroy PuffinState.sAppState=").append(PuffinState.sAppState).append(" this=").append(this);
    }

}
