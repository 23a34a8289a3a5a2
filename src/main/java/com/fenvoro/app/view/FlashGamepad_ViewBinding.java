/*
 * Wires a FlashGamepad's view fields to children of a source view, looked up by resource id, and
 * clears them again on unbind. The four face buttons are gathered into mButtons in left, top,
 * right, bottom order. unbind nulls the same fields and drops the target first, so it works only
 * once per binding.
 */
package com.fenvoro.app.view;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;

import com.fenvoro.puffin.R;

import unnamed.ViewFinder;

public class FlashGamepad_ViewBinding implements Unbinder {
  private FlashGamepad target;

  public FlashGamepad_ViewBinding(FlashGamepad target) {
    // The target serves as its own search root, which works because FlashGamepad is passed as a
    // View here.
    this(target, target);
  }

  public FlashGamepad_ViewBinding(FlashGamepad target, View source) {
    this.target = target;

    target.mDPad = ViewFinder.findRequiredView(source, R.id.flashGamepadDPadLarge, "field 'mDPad'", TextView.class);
    target.mInnerDPad = ViewFinder.findRequiredView(source, R.id.innerDPad, "field 'mInnerDPad'");
    target.mSettingButton = ViewFinder.findRequiredView(source, R.id.flashGamepadSetting, "field 'mSettingButton'", TextView.class);
    // The array order fixes each button's index in mButtons: 0 left, 1 top, 2 right, 3 bottom.
    target.mButtons = ViewFinder.listOf(new TextView[]{
        ViewFinder.findRequiredView(source, R.id.flashGamepadLeftButton, "field 'mButtons'", TextView.class),
        ViewFinder.findRequiredView(source, R.id.flashGamepadTopButton, "field 'mButtons'", TextView.class),
        ViewFinder.findRequiredView(source, R.id.flashGamepadRightButton, "field 'mButtons'", TextView.class),
        ViewFinder.findRequiredView(source, R.id.flashGamepadBottomButton, "field 'mButtons'", TextView.class)});
  }

  @Override
  public void unbind() {
    FlashGamepad target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mDPad = null;
    target.mInnerDPad = null;
    target.mSettingButton = null;
    target.mButtons = null;
  }
}
