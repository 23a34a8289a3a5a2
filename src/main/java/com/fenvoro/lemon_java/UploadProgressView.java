/*
 * Shows upload progress as a percentage label with a cancel control, both inflated from
 * upload_progress_view, and consumes every touch that reaches it. The cancel TextView gets a
 * CancelClickListener built with this view, while the listener from setOnCancelListener is kept
 * for the static accessor.
 */
package com.fenvoro.lemon_java;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.fenvoro.puffin.R;
import unnamed.CancelClickListener;
import unnamed.CancelListener;

public class UploadProgressView extends FrameLayout {
	private TextView progressText;
	private TextView cancelButton;
	/**
	 * Null until setOnCancelListener is called.
	 */
	private CancelListener onCancelListener = null;
	
	// Accessor for the cancel click listener.
	public static CancelListener getOnCancelListener(UploadProgressView view) {
		return view.onCancelListener;
	}
	
	public UploadProgressView(Context context) {
		super(context);
 		LayoutInflater.from(context).inflate(R.layout.upload_progress_view, this);
 		progressText = (TextView)findViewById(R.id.upload_progress_text);
 		cancelButton = (TextView)findViewById(R.id.upload_cancel);
 		cancelButton.setOnClickListener(new CancelClickListener(this));
	}
	
	public void setOnCancelListener(CancelListener listener) {
		onCancelListener = listener;
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {		
		// Returning true consumes every touch, so taps do not fall through to views underneath
		// while this is shown.
		return true;
	}
	
	/** Set progress % to ui  */
	public void setProgress(int progress) {
		// No clamping: 42 shows "42%", and values outside 0 to 100 are shown as given.
		progressText.setText(progress + "%");
	}
	
	/** Show unknown progress % in ui */
	public void setUnknownProgress() {
		progressText.setText("??%");
	}
}
