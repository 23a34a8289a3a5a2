/*
 * Dialog content for rebinding one gamepad button: the category picker decides which string array
 * fills the item picker. Done stores the chosen item under preferenceKey in default shared
 * preferences and passes the key and label to the SettingCallback. The creator sets preferenceKey,
 * and may preset both pickers, before Done is pressed; otherwise the view starts on category 2
 * with item 0. Category numbers are picker positions in the gamepad_category array, and
 * getItemsForCategory maps each one to its item array.
 */
package com.fenvoro.app.view;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Paint;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.fenvoro.puffin.R;

import java.lang.reflect.Field;

public class FlashGamepadSetting extends RelativeLayout {
  public static interface SettingCallback {
    public void onSettingChanged(String key, String label);
  }

  protected final View mView;

  /**
   * Package-visible so the creating view can set it directly; Done writes under whatever value it
   * holds at click time.
   */
  String preferenceKey;

  @BindView(R.id.flashGamepadSettingCategory)
  NumberPicker mCategoryPicker;
  @BindView(R.id.flashGamepadSettingItem)
  NumberPicker mItemPicker;
  @BindView(R.id.flashGamepadSettingDone)
  TextView mDone;

  /**
   * Compared with the category picker's value, so each number is a position in the
   * gamepad_category array.
   */
  int directionCategory = 0;
  int otherCategory = 1;
  int alphabetCategory = 2;
  int numericCategory = 3;
  int functionCategory = 4;
  int modifierCategory = 5;

  private SettingCallback delegate;

  public FlashGamepadSetting(Context context) {
    super(context);

    // Inflate layout
    mView = LayoutInflater.from(context).inflate(R.layout.flash_gamepad_setting, this, true);
    ButterKnife.bind(this);

    mDone.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        // apply() updates the in-memory preferences at once and writes to disk in the background,
        // so the callback below already sees the new value.
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(getContext()).edit();
        int category = mCategoryPicker.getValue();
        int item = mItemPicker.getValue();
        // The item value indexes the array of the picked category, found the same way the item
        // picker was filled.
        String label = getItemsForCategory(category)[item];
        editor.putString(preferenceKey, label);
        editor.apply();

        if (delegate != null) {
          delegate.onSettingChanged(preferenceKey, label);
        }
      }
    });

    mCategoryPicker.setMinValue(0);
    mCategoryPicker.setMaxValue(getResources().getStringArray(R.array.gamepad_category).length - 1);
    mCategoryPicker.setDisplayedValues(getResources().getStringArray(R.array.gamepad_category));
    mCategoryPicker.setOnScrollListener(new NumberPicker.OnScrollListener() {
      @Override
      public void onScrollStateChange(NumberPicker numberPicker, int scrollState) {
        // Clearing the displayed values as soon as the category wheel is dragged keeps the item
        // picker from showing the old category's strings while a new one is chosen.
        if (scrollState == NumberPicker.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
          mItemPicker.setDisplayedValues(null);
        }
      }
    });
    mCategoryPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
      @Override
      public void onValueChange(NumberPicker numberPicker, int i, int newCategory) {
        // Starts from the alphabet array so that an unmatched category value still loads a list.
        int resource = R.array.gamepad_alphabet_item;
        if (newCategory == alphabetCategory) {
          resource = R.array.gamepad_alphabet_item;
        } else if (newCategory == directionCategory) {
          resource = R.array.gamepad_direction_item;
        } else if (newCategory == functionCategory) {
          resource = R.array.gamepad_function_item;
        } else if (newCategory == numericCategory) {
          resource = R.array.gamepad_numeric_item;
        } else if (newCategory == modifierCategory) {
          resource = R.array.gamepad_modifier_item;
        } else if (newCategory == otherCategory) {
          resource = R.array.gamepad_other_item;
        }

        // The values are cleared first, the value is reset to 0, and only then are the new maximum
        // and array set, which keeps the value inside the range of whichever array is shown.
        mItemPicker.setDisplayedValues(null);
        mItemPicker.setValue(0);
        mItemPicker.setMaxValue(getResources().getStringArray(resource).length - 1);
        mItemPicker.setDisplayedValues(getResources().getStringArray(resource));
      }
    });
    // Matches alphabetCategory; setValue does not fire the change listener, so the item picker is
    // filled by hand below.
    mCategoryPicker.setValue(2);
    mItemPicker.setValue(0);
    mItemPicker.setMinValue(0);
    mItemPicker.setMaxValue(getResources().getStringArray(R.array.gamepad_alphabet_item).length - 1);
    mItemPicker.setDisplayedValues(getResources().getStringArray(R.array.gamepad_alphabet_item));

    styleNumberPicker(mCategoryPicker);
    styleNumberPicker(mItemPicker);
  }

  public void setDelegate(SettingCallback delegate) {
    this.delegate = delegate;
  }

  String[] getItemsForCategory(int category) {
    // Any value that matches no category, such as -1, returns the alphabet array.
    String[] items = getResources().getStringArray(R.array.gamepad_alphabet_item);

    if (category == alphabetCategory) {
      items = getResources().getStringArray(R.array.gamepad_alphabet_item);
    } else if (category == directionCategory) {
      items = getResources().getStringArray(R.array.gamepad_direction_item);
    } else if (category == functionCategory) {
      items = getResources().getStringArray(R.array.gamepad_function_item);
    } else if (category == numericCategory) {
      items = getResources().getStringArray(R.array.gamepad_numeric_item);
    } else if (category == modifierCategory) {
      items = getResources().getStringArray(R.array.gamepad_modifier_item);
    } else if (category == otherCategory) {
      items = getResources().getStringArray(R.array.gamepad_other_item);
    }

    return items;
  }

  /**
   * Linear search that returns -1 when the label is not in the category's array.
   */
  int findItemIndex(int category, String item) {
    String[] items = getItemsForCategory(category);
    for (int i=0; i<items.length; i++) {
      if (items[i].equals(item)) {
        return i;
      }
    }

    return -1;
  }

  /**
   * equals is called on item, so item must be non-null; an empty array gives false.
   */
  static boolean containsItem(final String[] items, String item) {
    for (int i=0; i<items.length; i++) {
      if (item.equals(items[i])) {
        return true;
      }
    }

    return false;
  }

  /**
   * Uses reflection to reach NumberPicker's private mSelectorWheelPaint and whiten the wheel text,
   * then whitens the EditText child. It returns true after the first EditText it styles, and false
   * when there is none or reflection fails, leaving the default colours. The field is looked up on
   * the runtime class, so a NumberPicker subclass would not find it.
   */
  private static boolean styleNumberPicker(NumberPicker picker) {
    final int count = picker.getChildCount();
    for (int i = 0; i < count; i++) {
      final View child = picker.getChildAt(i);
      if ( child instanceof EditText ) {
        try {
          final Field selectorWheelPaintField = picker.getClass().getDeclaredField("mSelectorWheelPaint");
          selectorWheelPaintField.setAccessible(true);
          ((Paint)selectorWheelPaintField.get(picker)).setColor(Color.WHITE);
          ((EditText)child).setTextColor(Color.WHITE);
          picker.invalidate();
          return true;
        } catch(final NoSuchFieldException e) {
        } catch(final IllegalAccessException e) {
        } catch(final IllegalArgumentException e) {
        }
      }
    }
    return false;
  }
}
