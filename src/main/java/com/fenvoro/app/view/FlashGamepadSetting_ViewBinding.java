/*
 * Binds the three views of FlashGamepadSetting: the constructor looks each one up by id in source
 * and assigns it to the matching field of the target. unbind drops the target reference, and a
 * second call throws IllegalStateException.
 */
package com.fenvoro.app.view;

import android.view.View;
import android.widget.NumberPicker;
import android.widget.TextView;

import butterknife.Unbinder;

import com.fenvoro.puffin.R;

import unnamed.BindingUtils;

public class FlashGamepadSetting_ViewBinding implements Unbinder {
  private FlashGamepadSetting target;

  /**
   * A view is its own root, so the target also serves as the source to search.
   */
  public FlashGamepadSetting_ViewBinding(FlashGamepadSetting target) {
    this(target, target);
  }

  public FlashGamepadSetting_ViewBinding(FlashGamepadSetting target, View source) {
    this.target = target;

    target.mCategoryPicker = BindingUtils.findRequiredViewAsType(source, R.id.flashGamepadSettingCategory, "field 'mCategoryPicker'", NumberPicker.class);
    target.mItemPicker = BindingUtils.findRequiredViewAsType(source, R.id.flashGamepadSettingItem, "field 'mItemPicker'", NumberPicker.class);
    target.mDone = BindingUtils.findRequiredViewAsType(source, R.id.flashGamepadSettingDone, "field 'mDone'", TextView.class);
  }

  @Override
  public void unbind() {
    FlashGamepadSetting target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;
  }
}
