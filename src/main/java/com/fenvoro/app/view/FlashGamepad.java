/*
 * Custom on-screen gamepad view with four face buttons, a settings button and a large direction
 * pad whose inner dot follows the finger; it reports presses and releases to a GamepadDelegate by
 * label. Face-button labels are read from default shared preferences under the button_x, button_y,
 * button_a and button_b keys, and the built-in labels are used when a key is absent. The settings
 * button flips settingMode. That flag decides whether a face-button tap opens a
 * FlashGamepadSetting dialog to rebind the button or a touch is reported as a press. The pad keeps
 * a four-bit dpadState and reports only the bits that change between touch events, and
 * onSettingChanged takes the chosen label back and closes the dialog.
 */
package com.fenvoro.app.view;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.BindViews;
import butterknife.ButterKnife;

import com.fenvoro.lemonade.LemonUtilities;
import com.fenvoro.puffin.R;

import unnamed.IconFont;

public class FlashGamepad extends RelativeLayout implements FlashGamepadSetting.SettingCallback {
  public static interface GamepadDelegate {
    public void onButtonPress(String button);
    public void onButtonRelease(String button);
    public void onSettingModeChanged(boolean settingMode);
  }

  private static final String LOGTAG = FlashGamepad.class.getCanonicalName();
  /**
   * Preference keys, index-aligned with buttonLabels and with the mButtons binding order, so index
   * 0 pairs button_x with the left button.
   */
  private static final String[] buttonKeys = {"button_x", "button_y", "button_a", "button_b"};
  /**
   * Names reported for the direction pad; entry i belongs to bit i of dpadState.
   */
  private static final String[] directionNames = {"Up", "Down", "Left", "Right"};


  private GamepadDelegate delegate;

  /**
   * Current label of each button, overwritten from preferences in the constructor and by
   * onSettingChanged; these strings are what the delegate receives on press and release.
   */
  private String[] buttonLabels = {"Esc", "X", "Enter", "Space"};

  /**
   * When true, face-button taps open the rebinding dialog and their touches are not forwarded; the
   * direction pad does not check this flag.
   */
  private boolean settingMode = false;

  // Bit 0 up, bit 1 down, bit 2 left, bit 3 right
  private int dpadState = 0;

  /**
   * Dialog currently showing a FlashGamepadSetting, kept so onSettingChanged can dismiss it; each
   * rebinding tap replaces it with a new one.
   */
  private Dialog settingDialog = null;

  protected final View mView;

  @BindView(R.id.flashGamepadSetting)
  TextView mSettingButton;
  /**
   * Bound in left, top, right, bottom order; the constructor loop pairs these with buttonKeys by
   * index, so this order decides which preference each button reads.
   */
  @BindViews({R.id.flashGamepadLeftButton, R.id.flashGamepadTopButton, R.id.flashGamepadRightButton, R.id.flashGamepadBottomButton})
  TextView[] mButtons;
  @BindView(R.id.innerDPad)
  View mInnerDPad;
  @BindView(R.id.flashGamepadDPadLarge)
  TextView mDPad;

  public FlashGamepad(Context context, AttributeSet attrs) {
    super(context, attrs);

    mView = LayoutInflater.from(context).inflate(R.layout.flash_gamepad, this, true);
    // Must run after inflation, because binding looks up the inflated children, and every bound
    // field is used right below.
    ButterKnife.bind(this);

    mSettingButton.setTypeface(IconFont.getTypeface());
    mSettingButton.setTextColor(Color.WHITE);
    mSettingButton.setText("\ue917");
    mSettingButton.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        // Without a delegate the tap does nothing, so settingMode cannot change before setDelegate
        // is called.
        if (delegate != null) {
          settingMode = !settingMode;
          delegate.onSettingModeChanged(settingMode);
        }
      }
    });

    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getContext());
    for (int i=0; i<mButtons.length; i++) {
      mButtons[i].setTextColor(Color.WHITE);
      // The default label stays when no preference is stored for this key.
      buttonLabels[i] = prefs.getString(buttonKeys[i], buttonLabels[i]);
      mButtons[i].setText(buttonLabels[i]);
      // Copied to a final local so the listeners created in this iteration capture this button's
      // own index.
      final int index = i;

      mButtons[i].setOnClickListener(new OnClickListener() {
        @Override
        public void onClick(View view) {
          // Taps only rebind in setting mode; in normal mode the touch listener below reports the
          // press instead.
          if ((delegate == null) || (!settingMode)) {
            return;
          }
          // The label is read at tap time, so a button already rebound in this session opens on
          // its new label.
          final String key = buttonKeys[index];
          final String label = buttonLabels[index];

          settingDialog = new Dialog(getContext());
          FlashGamepadSetting setting = new FlashGamepadSetting(getContext());
          // The dialog saves under this key and passes it back through onSettingChanged, which
          // uses it to find the button to relabel.
          setting.preferenceKey = key;

          final String[] TYPE_FUNCTION = setting.getResources().getStringArray(R.array.gamepad_function_item);
          final String[] TYPE_DIRECTION = setting.getResources().getStringArray(R.array.gamepad_direction_item);
          final String[] TYPE_ALPHABET = setting.getResources().getStringArray(R.array.gamepad_alphabet_item);
          final String[] TYPE_NUMERIC = setting.getResources().getStringArray(R.array.gamepad_numeric_item);
          final String[] TYPE_MODIFIER = setting.getResources().getStringArray(R.array.gamepad_modifier_item);
          final String[] TYPE_OTHER = setting.getResources().getStringArray(R.array.gamepad_other_item);

          // The arrays are checked in a fixed order and the first one holding the label wins, so a
          // label listed in two arrays opens in the earlier category; a label found in none leaves
          // -1.
          int category = -1;
          if (FlashGamepadSetting.containsItem(TYPE_FUNCTION, label)) {
            category = setting.functionCategory;
          } else if (FlashGamepadSetting.containsItem(TYPE_DIRECTION, label)) {
            category = setting.directionCategory;
          } else if (FlashGamepadSetting.containsItem(TYPE_ALPHABET, label)) {
            category = setting.alphabetCategory;
          } else if (FlashGamepadSetting.containsItem(TYPE_NUMERIC, label)) {
            category = setting.numericCategory;
          } else if (FlashGamepadSetting.containsItem(TYPE_MODIFIER, label)) {
            category = setting.modifierCategory;
          } else if (FlashGamepadSetting.containsItem(TYPE_OTHER, label)) {
            category = setting.otherCategory;
          }

          final int itemIndex = setting.findItemIndex(category, label);

          setting.mCategoryPicker.setValue(category);

          final String[] items = setting.getItemsForCategory(category);

          // Displayed values are cleared before the range changes and set again only afterwards,
          // so the picker never pairs the new range with the alphabet array the setting view
          // started with.
          setting.mItemPicker.setDisplayedValues(null);
          setting.mItemPicker.setMinValue(0);
          setting.mItemPicker.setMaxValue(items.length - 1);
          setting.mItemPicker.setDisplayedValues(items);
          setting.mItemPicker.setValue(itemIndex);
          // The gamepad itself receives the choice through onSettingChanged.
          setting.setDelegate(FlashGamepad.this);
          setting.setVisibility(View.VISIBLE);

          settingDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
          settingDialog.setContentView(setting);

          // Copying the current window attributes and overriding only the size makes the dialog
          // wrap the setting view instead of taking the default dialog width.
          final WindowManager.LayoutParams params = new WindowManager.LayoutParams();
          params.copyFrom(settingDialog.getWindow().getAttributes());
          params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
          params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
          settingDialog.getWindow().setAttributes(params);
          settingDialog.show();
        }
      });

      mButtons[i].setOnTouchListener(new OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
          // Returning false in setting mode leaves the event unconsumed, so the click listener
          // above still fires; returning true otherwise consumes the touch and keeps the click
          // from firing.
          if ((delegate == null) || (settingMode)) {
            return false;
          }

          int action = event.getAction();

          if (action == MotionEvent.ACTION_DOWN) {
            delegate.onButtonPress(buttonLabels[index]);
          } else if (action == MotionEvent.ACTION_UP) {
            delegate.onButtonRelease(buttonLabels[index]);
          } else if (action == MotionEvent.ACTION_CANCEL) {
            delegate.onButtonRelease(buttonLabels[index]);
          }

          return true;
        }
      });
    }

    View.OnTouchListener dpadTouchListener = new OnTouchListener() {

      @Override
      public boolean onTouch(View view, MotionEvent event) {
        if (delegate == null) {
          return false;
        }
        int action = event.getAction();

        if (LemonUtilities.checkSdkLevel(Build.VERSION_CODES.KITKAT)) {
          MotionEvent.actionToString(action);
        }

        // Lifting or cancelling releases every direction still set and returns the inner dot to
        // its resting margins, so the next touch starts from a clear state.
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
          // Release all touch here
          if ((dpadState & (1 << 0)) == (1 << 0)) {
            delegate.onButtonRelease(directionNames[0]);
          }

          if ((dpadState & (1 << 1)) == (1 << 1)) {
            delegate.onButtonRelease(directionNames[1]);
          }

          if ((dpadState & (1 << 2)) == (1 << 2)) {
            delegate.onButtonRelease(directionNames[2]);
          }

          if ((dpadState & (1 << 3)) == (1 << 3)) {
            delegate.onButtonRelease(directionNames[3]);
          }

          // Reset dpad state
          dpadState = 0;

          // Reset the location of dpad
          int left = getContext().getResources().getDimensionPixelSize(R.dimen.flash_gamepad_dpad_medium_left_margin);
          int bottom = getContext().getResources().getDimensionPixelSize(R.dimen.flash_gamepad_dpad_medium_bottom_margin);

          RelativeLayout.LayoutParams dpadParams = (RelativeLayout.LayoutParams)mInnerDPad.getLayoutParams();
          dpadParams.setMargins(left, 0, 0, bottom);
          mInnerDPad.setLayoutParams(dpadParams);

          return true;
        }

        // Coordinates are relative to mDPad, whose centre is taken to be (baseSize, baseSize),
        // half the large pad dimension.
        double x = event.getX();
        double y = event.getY();

        // The pixel size is halved in integer arithmetic before it becomes a double, so an odd
        // size such as 201 gives 100.
        double baseSize = getContext().getResources().getDimensionPixelSize(R.dimen.flash_gamepad_dpad_large)/2;
        double dotSize = getContext().getResources().getDimensionPixelSize(R.dimen.flash_gamepad_dpad_medium)/2;

        double finalTop;
        double finalLeft;
        double vl = 0;
        double vt = 0;

        // Move the inner dot toward the touch point, limited to the dot radius
        double distance = Math.sqrt(Math.pow(x - baseSize, 2) + Math.pow(y - baseSize, 2));
        // Outside the radius the offset is scaled onto it. The angle from the horizontal is found
        // within the touch's quadrant, so it lies between 0 and pi/2, and cos and sin give the
        // horizontal and vertical parts. For example, a touch at 45 degrees with dotSize 50 moves
        // the dot about 35 pixels each way.
        if (distance > dotSize) {
          double cmX = x - baseSize;
          double cmY = y - baseSize;
          double radian = 0;

          if ((x <= baseSize && y <= baseSize)) {
            radian = Math.atan((double)(baseSize-y)/(double)(baseSize-x));
          } else if ((x > baseSize && y <= baseSize)) {
            radian = Math.atan((double)(baseSize-y)/cmX);
          } else if ((x <= baseSize && y > baseSize)) {
            radian = Math.atan(cmY/(double)(baseSize-x));
          } else if ((x > baseSize && y > baseSize)) {
            radian = Math.atan(cmY/cmX);
          }

          vt = Math.cos(radian) * (double)dotSize;
          vl = Math.sin(radian) * (double)dotSize;
        } else {
          vt = Math.abs(x - baseSize);
          vl = Math.abs(y - baseSize);
        }

        int startX = FlashGamepad.this.getContext().getResources().getDimensionPixelSize(R.dimen.flash_gamepad_dpad_medium_left_margin);
        int startY = FlashGamepad.this.getContext().getResources().getDimensionPixelSize(R.dimen.flash_gamepad_dpad_medium_bottom_margin);

        // Offsets are applied as left and bottom margins, so a touch above the centre raises the
        // bottom margin and lifts the dot, and a touch left of the centre shrinks the left margin.
        if ((x <= baseSize && y <= baseSize)) {
          finalLeft = startX - vt;
          finalTop = startY + vl;
        } else if ((x > baseSize && y < baseSize)) {
          finalLeft = startX + vt;
          finalTop = startY + vl;
        } else if ((x < baseSize && y > baseSize)) {
          finalLeft = startX - vt;
          finalTop = startY - vl;
        } else if ((x > baseSize && y > baseSize)) {
          finalLeft = startX + vt;
          finalTop = startY - vl;
        } else {
          finalLeft = 0;
          finalTop = 0;
        }

        RelativeLayout.LayoutParams dpadParams = (RelativeLayout.LayoutParams)mInnerDPad.getLayoutParams();
        dpadParams.setMargins((int)finalLeft, 0, 0, (int)finalTop);
        mInnerDPad.setLayoutParams(dpadParams);

        // The previous bits are kept so that only changes are reported once dpadState has been
        // rebuilt from this touch.
        int prevState = dpadState;
        double RADIAN_22_5_DEGREE = 0.39269908169872414;
        double RADIAN_67_5_DEGREE = 1.1780972450961724;

        double baseWidth = getContext().getResources().getDimensionPixelSize(R.dimen.flash_gamepad_dpad_large);
        double baseHeight = getContext().getResources().getDimensionPixelSize(R.dimen.flash_gamepad_dpad_large);
        dpadState = 0;
        // Each quadrant measures the touch angle from the horizontal axis. An angle above 22.5
        // degrees sets the vertical bit and one below 67.5 degrees sets the horizontal bit, so the
        // band between them sets both for a diagonal: 10 degrees up-left gives Left, 45 gives Up
        // and Left, and 80 gives Up. Screen y grows downward, so y at or above the centre means
        // Up. At the exact centre the ratio is 0/0, NaN fails both tests and no bit is set.
        if (x <= baseWidth/2 && y <= baseHeight/2) {
          double radian = Math.atan((double)(baseHeight/2 - y)/(double)(baseWidth/2 - x));

          if (radian > RADIAN_22_5_DEGREE) {
            dpadState |= (1 << 0);
          }

          if (radian < RADIAN_67_5_DEGREE) {
            dpadState |= (1 << 2);
          }
        } else if (x > baseWidth/2 && y <= baseHeight/2) {
          double radian = Math.atan((double)(baseHeight/2 - y)/(double)(x - baseWidth/2));

          if (radian > RADIAN_22_5_DEGREE) {
            dpadState |= (1 << 0);
          }

          if (radian < RADIAN_67_5_DEGREE) {
            dpadState |= (1 << 3);
          }
        } else if (x <= baseWidth/2 && y > baseHeight/2)  {
          double radian = Math.atan((double)(y - baseHeight/2)/(double)(baseWidth/2 - x));

          if (radian > RADIAN_22_5_DEGREE) {
            dpadState |= (1 << 1);
          }

          if (radian < RADIAN_67_5_DEGREE) {
            dpadState |= (1 << 2);
          }
        } else if (x > baseWidth/2 && y > baseHeight/2) {
          double radian = Math.atan((double)(y - baseHeight/2)/(double)(x - baseWidth/2));

          if (radian > RADIAN_22_5_DEGREE) {
            dpadState |= (1 << 1);
          }

          if (radian < RADIAN_67_5_DEGREE) {
            dpadState |= (1 << 3);
          }
        }

        // Release or press according to the difference
        int diff = prevState ^ dpadState; // differences
        // XOR keeps only the changed bits, and prevState tells which way each one changed. Moving
        // from Up and Left (0101) to Up alone (0001) gives a diff of 0100, so only Left is
        // released and Up stays held.
        if ((diff & (1 << 0)) == (1 << 0)) {
          if ((prevState & (1 << 0)) == (1 << 0)) {
            delegate.onButtonRelease(directionNames[0]);
          } else {
            delegate.onButtonPress(directionNames[0]);
          }
        }

        if ((diff & (1 << 1)) == (1 << 1)) {
          if ((prevState & (1 << 1)) == (1 << 1)) {
            delegate.onButtonRelease(directionNames[1]);
          } else {
            delegate.onButtonPress(directionNames[1]);
          }
        }

        if ((diff & (1 << 2)) == (1 << 2)) {
          if ((prevState & (1 << 2)) == (1 << 2)) {
            delegate.onButtonRelease(directionNames[2]);
          } else {
            delegate.onButtonPress(directionNames[2]);
          }
        }

        if ((diff & (1 << 3)) == (1 << 3)) {
          if ((prevState & (1 << 3)) == (1 << 3)) {
            delegate.onButtonRelease(directionNames[3]);
          } else {
            delegate.onButtonPress(directionNames[3]);
          }
        }

        return true;
      }
    };

    mDPad.setOnTouchListener(dpadTouchListener);
  }

  /**
   * Until this is set, every listener in the constructor returns without reporting anything.
   */
  public void setDelegate(GamepadDelegate delegate) {
    this.delegate = delegate;
  }

  /**
   * Sets the flag directly and, unlike the settings button, does not call onSettingModeChanged.
   */
  public void setSettingMode(boolean enabled) {
    this.settingMode = enabled;
  }

  /**
   * Relabels the button whose key matches, so its later presses report the new label, then
   * dismisses and forgets the dialog; an unknown key only closes the dialog.
   */
  @Override
  public void onSettingChanged(String key, String label) {
    for (int i=0; i<buttonKeys.length; i++) {
      if (key.equals(buttonKeys[i])) {
        mButtons[i].setText(label);
        buttonLabels[i] = label;
      }
    }

    if (settingDialog != null) {
      settingDialog.dismiss();
      settingDialog = null;
    }
  }
}
