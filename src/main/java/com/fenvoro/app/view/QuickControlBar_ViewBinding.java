/*
 * Binds QuickControlBar's child views and click handlers: the constructor looks up each required
 * view by id in source, assigns it to the matching field and attaches a listener that calls the
 * bar's handler with the clicked view. It keeps its own reference to each clicked view so unbind()
 * can detach the listeners later. unbind() may run once; it clears the target's fields, removes
 * every listener and drops those references.
 */
package com.fenvoro.app.view;

import android.view.View;

import butterknife.Unbinder;

import com.fenvoro.puffin.R;

import unnamed.ViewClickListener;
import unnamed.ViewFinder;

public class QuickControlBar_ViewBinding implements Unbinder {
  private QuickControlBar target;

  private View gamepadBtnView;

  private View mirrorCameraBtnView;

  private View flipCameraBtnView;

  private View mouseBtnView;

  private View keyboardBtnView;

  public QuickControlBar_ViewBinding(QuickControlBar target) {
    // Uses the bar itself as the view tree to search, so its layout must already be inflated.
    this(target, target);
  }

  public QuickControlBar_ViewBinding(final QuickControlBar target, View source) {
    this.target = target;
    View view;
    view = ViewFinder.findRequiredView(source, R.id.gamepad_btn, "field 'mGamepadBtn' and method 'clickGamepadBtn'");
    target.mGamepadBtn = view;
    gamepadBtnView = view;
    view.setOnClickListener(new ViewClickListener() {
      @Override
      public void onViewClick(View clicked) {
        target.clickGamepadBtn(clicked);
      }
    });
    view = ViewFinder.findRequiredView(source, R.id.mirror_camera_btn, "field 'mMirrorCameraBtn' and method 'clickMirrorCameraBtn'");
    target.mMirrorCameraBtn = view;
    mirrorCameraBtnView = view;
    view.setOnClickListener(new ViewClickListener() {
      @Override
      public void onViewClick(View clicked) {
        target.clickMirrorCameraBtn(clicked);
      }
    });
    view = ViewFinder.findRequiredView(source, R.id.flip_camera_btn, "field 'mFlipCameraBtn' and method 'clickFlipCameraBtn'");
    target.mFlipCameraBtn = view;
    flipCameraBtnView = view;
    view.setOnClickListener(new ViewClickListener() {
      @Override
      public void onViewClick(View clicked) {
        target.clickFlipCameraBtn(clicked);
      }
    });
    view = ViewFinder.findRequiredView(source, R.id.mouse_btn, "field 'mMouseBtn' and method 'clickMouseBtn'");
    target.mMouseBtn = view;
    mouseBtnView = view;
    view.setOnClickListener(new ViewClickListener() {
      @Override
      public void onViewClick(View clicked) {
        target.clickMouseBtn(clicked);
      }
    });
    // The starter is bound only as a field; its touch handling is attached by QuickControlBar
    // itself.
    target.mStarterBtn = ViewFinder.findRequiredView(source, R.id.starter, "field 'mStarterBtn'");
    // The keyboard button has a click binding but no field in the target.
    view = ViewFinder.findRequiredView(source, R.id.keyboard_btn, "method 'clickKeyboardBtn'");
    keyboardBtnView = view;
    view.setOnClickListener(new ViewClickListener() {
      @Override
      public void onViewClick(View clicked) {
        target.clickKeyboardBtn(clicked);
      }
    });
  }

  @Override
  public void unbind() {
    final QuickControlBar target = this.target;
    // A second unbind() fails here because the first one nulled target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mGamepadBtn = null;
    target.mMirrorCameraBtn = null;
    target.mFlipCameraBtn = null;
    target.mMouseBtn = null;
    target.mStarterBtn = null;

    // Listeners are removed through the views held here, since the target's fields are already
    // null.
    gamepadBtnView.setOnClickListener(null);
    gamepadBtnView = null;
    mirrorCameraBtnView.setOnClickListener(null);
    mirrorCameraBtnView = null;
    flipCameraBtnView.setOnClickListener(null);
    flipCameraBtnView = null;
    mouseBtnView.setOnClickListener(null);
    mouseBtnView = null;
    keyboardBtnView.setOnClickListener(null);
    keyboardBtnView = null;
  }
}
