/*
 * Ties this activity's lifecycle to the shared BrowserClient singleton through the global
 * ActivityLifecycle state. Stopping after a pause puts the client in the background, suspends it
 * and records Stopped. Starting again from Stopped brings the client to the foreground and resumes
 * it. Pause and stop change the state only when the previous state matches, so it moves Resumed,
 * Paused, Stopped in that order.
 */
package com.fenvoro.lemon_java;

import android.app.Activity;
import android.os.Bundle;

import unnamed.ActivityLifecycle;
import unnamed.LifecycleState;

public class PuffinSubActivity extends Activity {

  @Override
  public void onCreate(Bundle b) {
    super.onCreate(b);
    // Nothing to show once the BrowserClient is gone
    if (BrowserClient.getInstance() == null) {
      finish();
    }
  }

  @Override
  protected void onStart() {
    super.onStart();

    // Restart BrowserClient
    if (ActivityLifecycle.state == LifecycleState.Stopped && BrowserClient.getInstance() != null) {
      BrowserClient.getInstance().setInBackground(false);
      BrowserClient.getInstance().resume();
    }
  }

  @Override
  protected void onResume() {
    super.onResume();
    ActivityLifecycle.setState(LifecycleState.Resumed);
  }

  @Override
  protected void onPause() {
    super.onPause();
    if (ActivityLifecycle.state == LifecycleState.Resumed) {
      ActivityLifecycle.setState(LifecycleState.Paused);
    }
  }

  @Override
  protected void onStop() {
    super.onStop();

    // Acts only when onPause ran first, so a stop seen in any other state changes nothing.
    if (ActivityLifecycle.state == LifecycleState.Paused) {

      if (BrowserClient.getInstance() != null) {
        BrowserClient.getInstance().setInBackground(true);

        // Suspend BrowserClient when there is no Activity referencing it
        BrowserClient.getInstance().suspendBrowser();
      }

      ActivityLifecycle.setState(LifecycleState.Stopped);
    }
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
  }

}
