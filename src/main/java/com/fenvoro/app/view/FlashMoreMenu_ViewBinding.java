/*
 * Assigns each @BindView field of a FlashMoreMenu to the child with the matching id in a source
 * view, and nulls every one of them on unbind. ButterKnife.bind(this) in the menu's constructor
 * finds this class by its name and uses the menu itself as the source. As a result, the fields are
 * set before the constructor's listeners and layout code use them.
 */
package com.fenvoro.app.view;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.Unbinder;

import com.fenvoro.puffin.R;

import unnamed.ViewFinder;

public class FlashMoreMenu_ViewBinding implements Unbinder {
  private FlashMoreMenu target;

  public FlashMoreMenu_ViewBinding(FlashMoreMenu target) {
    // Searches the menu's own view tree, the same source ButterKnife.bind(this) supplies.
    this(target, target);
  }

  public FlashMoreMenu_ViewBinding(FlashMoreMenu target, View source) {
    this.target = target;

    target.mFlashQualityTextView = ViewFinder.findRequiredView(source, R.id.flashQualityTextView, "field 'mFlashQualityTextView'", TextView.class);
    target.mFlashQualitySeekBarLayout = ViewFinder.findRequiredView(source, R.id.flashQualitySeekBarLayout, "field 'mFlashQualitySeekBarLayout'", LinearLayout.class);
    target.mFlashQualityLayout = ViewFinder.findRequiredView(source, R.id.flashQualityLayout, "field 'mFlashQualityLayout'", LinearLayout.class);
    target.mFlashButtonLayout = ViewFinder.findRequiredView(source, R.id.flashButtonLayout, "field 'mFlashButtonLayout'", LinearLayout.class);
    target.mFlashQualitySeekBar = ViewFinder.findRequiredView(source, R.id.flashQualitySeekBar, "field 'mFlashQualitySeekBar'", SeekBar.class);
    target.mFlashMirrorCameraButton = ViewFinder.findRequiredView(source, R.id.flashMirrorCameraButton, "field 'mFlashMirrorCameraButton'", TextView.class);
    target.mFlashFlipCameraButton = ViewFinder.findRequiredView(source, R.id.flashFlipCameraButton, "field 'mFlashFlipCameraButton'", TextView.class);
    target.mFlashKeyboardButton = ViewFinder.findRequiredView(source, R.id.flashKeyboardButton, "field 'mFlashKeyboardButton'", TextView.class);
    target.mFlashMouseButton = ViewFinder.findRequiredView(source, R.id.flashMouseButton, "field 'mFlashMouseButton'", TextView.class);
    target.mFlashGamepadButton = ViewFinder.findRequiredView(source, R.id.flashGamepadButton, "field 'mFlashGamepadButton'", TextView.class);
    target.mFlashExitButton = ViewFinder.findRequiredView(source, R.id.flashExitButton, "field 'mFlashExitButton'", TextView.class);
    // These two are looked up without a class argument because their fields are plain View.
    target.mBackground = ViewFinder.findRequiredView(source, R.id.flashMoreMenuBackground, "field 'mBackground'");
    target.mMenu = ViewFinder.findRequiredView(source, R.id.flashMoreMenuValidArea, "field 'mMenu'");
  }

  @Override
  public void unbind() {
    FlashMoreMenu target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing the reference before the fields makes a repeated unbind throw instead of clearing
    // twice.
    this.target = null;

    target.mFlashQualityTextView = null;
    target.mFlashQualitySeekBarLayout = null;
    target.mFlashQualityLayout = null;
    target.mFlashButtonLayout = null;
    target.mFlashQualitySeekBar = null;
    target.mFlashMirrorCameraButton = null;
    target.mFlashFlipCameraButton = null;
    target.mFlashKeyboardButton = null;
    target.mFlashMouseButton = null;
    target.mFlashGamepadButton = null;
    target.mFlashExitButton = null;
    target.mBackground = null;
    target.mMenu = null;
  }
}
