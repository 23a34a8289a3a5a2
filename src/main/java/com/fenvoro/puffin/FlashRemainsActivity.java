/*
 * Shows a dialog-style screen with the remaining trial time as text and as a progress bar. Two
 * buttons finish the screen and hand a requested action string back to the caller through the
 * activity result. initResourceRefs binds the views, sizes the window on large screens and wires
 * the buttons. It runs after each setContentView, on create and on every orientation change. A
 * checkbox records whether the prompt should appear again, saved on each pause.
 */
package com.fenvoro.puffin;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.fenvoro.lemon_java.BrowserClient;
import com.fenvoro.lemon_java.LemonUtilities;

/**
 * Shows the remaining days of the flash trial, with buttons to extend
 * the trial or to enter a referral code.
 */
public class FlashRemainsActivity extends Activity
{
	private static final String LOGTAG = "lemon_java";
	
	/* Layout Objects */
	private Button mExtendButton;
	private Button mEnterButton;
	private Button mCloseButton;
	private ProgressBar mProgressBar;
	private TextView mRemainText;
	private CheckBox mRemember;

	private int mOrientation;

    private void initResourceRefs()
    {
    	// On large screens the window takes 65% of the display along one side with a 4:3 shape. In
    	// landscape, a 1000-pixel-high display gives height 650 and width (650/3)*4 = 216*4 = 864.
    	// In portrait the width comes first and the height is derived the same way.
    	if (LemonUtilities.getDeviceLayoutSize() >= Configuration.SCREENLAYOUT_SIZE_LARGE) {
	    	Display display = getWindowManager().getDefaultDisplay();
	    	WindowManager.LayoutParams params = getWindow().getAttributes();
			if (mOrientation == Configuration.ORIENTATION_LANDSCAPE) {
				params.height = (int) (display.getHeight() * 0.65);
				params.width = (params.height/3)*4;
			} else {
				params.width = (int) (display.getWidth() * 0.65);
				params.height = (params.width/3)*4;
			}
	    	getWindow().setAttributes(params);
    	}

		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(FlashRemainsActivity.this);

		mRemember = (CheckBox) findViewById(R.id.flash_remains_prompt_remember);
		// The box is ticked when the stored preference says not to show the prompt. With no stored
		// value the preference defaults to showing, so the box starts unticked.
		mRemember.setChecked(!pref.getBoolean("show_flash_remains_prompt", true));

		mProgressBar = (ProgressBar)findViewById(R.id.flash_remain_days_progress);
		mRemainText = (TextView) findViewById(R.id.flash_remain_days_text);

		String text = getString(R.string.remaining_trial_day);
		// The string resource holds the placeholder 0-0-0, which is swapped for the expiry date
		// when BrowserClient has one; otherwise the text is shown unchanged.
		if (BrowserClient.sFlashExpiredDate != null) {
			text = text.replace("0-0-0", BrowserClient.sFlashExpiredDate);
		}
		mRemainText.setText(text);

		if (BrowserClient.sFlashExpiredTimeStamp != 0) {
			int trialDays = 14;
			double now = (double)System.currentTimeMillis();
			// The timestamp is in milliseconds, like currentTimeMillis. The difference becomes
			// days, then a percentage of a 14-day trial, plus 0.5 so the int cast rounds. Seven
			// days left gives 7/14*100 + 0.5 = 50.5, shown as 50; more than 14 days is capped at
			// 100.
			double progress = (((BrowserClient.sFlashExpiredTimeStamp - now) / 1000.0 / 60.0 / 60.0 / 24.0) / trialDays *100.0) + 0.5;
			mProgressBar.setProgress(progress > 100 ? 100 : (int)progress);
		} else {
			mProgressBar.setProgress(0);
		}

		mExtendButton = (Button) findViewById(R.id.extend_trial);
		mEnterButton = (Button) findViewById(R.id.enter_promo_code);
		mCloseButton = (Button) findViewById(R.id.close);

		mExtendButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Both action buttons return RESULT_OK with the requested address as the intent
				// action. The close button sets no result, so the caller gets RESULT_CANCELED.
				Intent intent = new Intent().setAction("http://www.browser-vendor.example/promo/extend_flash_trial/");
				setResult(Activity.RESULT_OK, intent);
				finish();
			}
		});

		mEnterButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent().setAction("http://www.browser-vendor.example/promo/enter_referral_code/");
				setResult(Activity.RESULT_OK, intent);
				finish();
			}
		});

		mCloseButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// Referral entry is offered only while BrowserClient reports no referral used.
		mEnterButton.setEnabled(!BrowserClient.sReferralUsed);
    }

	private void saveDoNotShowPreference()
	{
		SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this).edit();
		editor.putBoolean("show_flash_remains_prompt", !mRemember.isChecked());
		editor.commit();
	}

	@Override
    public void onCreate(Bundle savedInstanceState)
    {
    	// The translucent, title-less theme for smaller screens is set before super.onCreate,
    	// before any view exists.
    	if (LemonUtilities.getDeviceLayoutSize() < Configuration.SCREENLAYOUT_SIZE_LARGE) {
    		setTheme(android.R.style.Theme_Translucent_NoTitleBar);
    	}

        super.onCreate(savedInstanceState);
        // Inflate the correct layout based on the current orientation
	    Configuration config = getResources().getConfiguration();
	    mOrientation = config.orientation;
	    if (mOrientation == Configuration.ORIENTATION_LANDSCAPE) {
	    	setContentView(R.layout.flash_remain_dialog_landscape);
	    } else {
	    	setContentView(R.layout.flash_remain_dialog);
	    }
		initResourceRefs();
    }

	@Override
    protected void onResume() {
        super.onResume();
        BrowserClient browserClient = BrowserClient.getInstance();
        if (browserClient != null) {
            // Cancel any pending enter background_event
            browserClient.cancelEnterBackground();
            if (browserClient.isBackground()) {
            	browserClient.enterForeground();
            }
        }
    }

	@Override
    protected void onPause() {
        super.onPause();
		saveDoNotShowPreference();
        if (BrowserClient.getInstance() != null) {
            BrowserClient.getInstance().postEnterBackground();
        }
    }

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
	    super.onConfigurationChanged(newConfig);
	    // Only a real orientation change rebuilds the layout. setContentView replaces every view,
	    // so initResourceRefs must run again to rebind the fields, reattach the listeners and
	    // resize the window.
	    if (mOrientation != newConfig.orientation) {
	    	mOrientation = newConfig.orientation;
	    	// Change orientation
	    	if (mOrientation == Configuration.ORIENTATION_LANDSCAPE) {
	    		setContentView(R.layout.flash_remain_dialog_landscape);
	    	} else {
	    		setContentView(R.layout.flash_remain_dialog);
	    	}
			initResourceRefs();
	    }
	}
}
