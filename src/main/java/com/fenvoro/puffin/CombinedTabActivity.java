/*
 * Hosts the bookmarks and history screens as two tabs, each running its own activity from an
 * intent. A child tab can choose the result returned when the whole tabbed screen finishes. The
 * resume and pause hooks keep BrowserClient's foreground and background state in step.
 */
package com.fenvoro.puffin;

import android.app.TabActivity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.Window;
import android.widget.TabHost;

import com.fenvoro.lemon_java.BrowserClient;

public class CombinedTabActivity extends TabActivity 
{
	private int mResultCode;
	private Intent mResultData;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.combined_tab_activity);

		TabHost tabHost = getTabHost();
		Resources res = getResources();

		Bundle bundle = getIntent().getExtras();

		Intent bookmarksIntent = new Intent(this, BookmarksActivity.class);
		// The bookmarks tab receives all extras the caller sent; the history tab receives none.
		bookmarksIntent.putExtras(bundle);
		String action = getIntent().getAction();
		// The add-bookmark action is forwarded so the bookmarks tab sees it; any other action is
		// dropped.
		if (action != null && action.equals("com.fenvoro.puffin.action.ADD_BOOKMARK")) {
			bookmarksIntent.setAction("com.fenvoro.puffin.action.ADD_BOOKMARK");
		}
		
		Intent historyIntent = new Intent(this, HistoryActivity.class);
		TabHost.TabSpec tabSpec;
		
		tabSpec = tabHost.newTabSpec("Bookmark")
			.setIndicator(res.getText(R.string.tab_bookmarks),
							res.getDrawable(R.drawable.browser_bookmark_tab))
			.setContent(bookmarksIntent);
		tabHost.addTab(tabSpec);

		tabHost = getTabHost();
		tabSpec = tabHost.newTabSpec("History")
			.setIndicator(res.getText(R.string.tab_history), 
							res.getDrawable(R.drawable.browser_history_tab))
			.setContent(historyIntent);
		tabHost.addTab(tabSpec);
	}

	@Override
    protected void onResume() {
        super.onResume();
        BrowserClient browserClient = BrowserClient.getInstance();
        // Pause posts an enter-background event. Resume cancels it if still pending, and calls
        // enterForeground only if the client has already gone to the background.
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
        if (BrowserClient.getInstance() != null) {
            BrowserClient.getInstance().postEnterBackground();
        }
    }
	
	/**
	 * Called from a tab's activity; the stored values are applied only when this activity
	 * finishes. If it is never called, finish returns code 0, which is RESULT_CANCELED, with null
	 * data.
	 */
	void setResultFromChild(int resultCode, Intent data) 
	{
		mResultCode = resultCode;
		mResultData = data;
	}

	@Override
	public void finish() 
	{
		setResult(mResultCode, mResultData);
		super.finish();
	}
}
