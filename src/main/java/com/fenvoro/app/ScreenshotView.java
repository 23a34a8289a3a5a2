/*
 * Fills a LinearLayout from the screenshot layout when it is built and adds no behaviour of its
 * own.
 */
package com.fenvoro.app;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

public class ScreenshotView extends LinearLayout {

	public ScreenshotView(Context context) {
		super(context);
		LayoutInflater inflater = LayoutInflater.from(context);
		inflater.inflate(R.layout.screenshot, this);
	}
}
