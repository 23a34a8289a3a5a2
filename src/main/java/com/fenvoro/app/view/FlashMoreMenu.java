/*
 * Shows an overlay menu of toggle buttons (mirror camera, flip camera, keyboard, mouse, gamepad,
 * exit) and a quality slider. Each press is forwarded to a Delegate, and the button is tinted to
 * show its on or off state. The constructor inflates and binds the views and sets up each button
 * through setupButton, which also collects them in buttons. It then registers a camera-state
 * broadcast receiver and an EventRegistry subscription; attach and detach re-register or release
 * both, guarded by receiversRegistered. Camera broadcasts and refresh drive updateButtonLayout,
 * which picks visibility, orientation and margins from the screen width. Mouse state comes back
 * through MouseStateEvent rather than being flipped on click.
 */
package com.fenvoro.app.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.fenvoro.lemonade.LemonUtilities;
import com.fenvoro.lemonade.PuffinPage;
import com.fenvoro.puffin.R;

import java.util.ArrayList;

import unnamed.Analytics;
import unnamed.FlashQuality;
import unnamed.FontProvider;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import unnamed.MouseStateEvent;
import unnamed.PageManager;
import unnamed.AppSettings;
import unnamed.EventRegistry;
import unnamed.Subscribe;

public class FlashMoreMenu extends RelativeLayout implements SeekBar.OnSeekBarChangeListener {
    private static final String LOGTAG = FlashMoreMenu.class.getCanonicalName();
    /**
     * Set by ButterKnife.bind in the constructor; these fields stay null until then and after the
     * binding's unbind.
     */
    @BindView(R.id.flashQualityTextView)
    TextView mFlashQualityTextView;
    @BindView(R.id.flashQualitySeekBarLayout)
    LinearLayout mFlashQualitySeekBarLayout;
    @BindView(R.id.flashQualityLayout)
    LinearLayout mFlashQualityLayout;
    @BindView(R.id.flashButtonLayout)
    LinearLayout mFlashButtonLayout;
    @BindView(R.id.flashQualitySeekBar)
    SeekBar mFlashQualitySeekBar;
    @BindView(R.id.flashMirrorCameraButton)
    TextView mFlashMirrorCameraButton;
    @BindView(R.id.flashFlipCameraButton)
    TextView mFlashFlipCameraButton;
    @BindView(R.id.flashKeyboardButton)
    TextView mFlashKeyboardButton;
    @BindView(R.id.flashMouseButton)
    TextView mFlashMouseButton;
    @BindView(R.id.flashGamepadButton)
    TextView mFlashGamepadButton;
    @BindView(R.id.flashExitButton)
    TextView mFlashExitButton;
    @BindView(R.id.flashMoreMenuBackground)
    View mBackground;
    @BindView(R.id.flashMoreMenuValidArea)
    View mMenu;
    /**
     * inflate with attachToRoot true returns the root, so this holds the menu itself, not the
     * layout's top child.
     */
    protected View mView;
    /**
     * May be null; the mirror, flip, keyboard and gamepad listeners then change no state at all.
     */
    private FlashMoreMenu.Delegate delegate;
    /**
     * Toggle flags matching the current tint; resetButtonStates clears all of them, but not
     * cameraEnabled.
     */
    public boolean gamepadEnabled = false;
    public boolean mouseEnabled = false;
    private boolean keyboardEnabled = false;
    private boolean flipCameraEnabled = false;
    private boolean mirrorCameraEnabled = false;
    /**
     * Changed only by cameraStateReceiver and decides whether the two camera buttons are shown.
     */
    boolean cameraEnabled = false;
    /**
     * Set true at the end of the constructor so the first onAttachedToWindow does not register a
     * second time.
     */
    private boolean receiversRegistered = false;
    /**
     * Filled in setupButton call order: mirror, flip, keyboard, mouse, gamepad, exit, so it holds
     * six buttons after construction.
     */
    private ArrayList<TextView> buttons = new ArrayList<>();
    /**
     * Mode.SRC paints the filter colour in place of the background's own pixels: white at alpha 51
     * of 255 when active, black at the same alpha when inactive.
     */
    private final ColorFilter activeFilter = new PorterDuffColorFilter(Color.argb(51, 255, 255, 255), PorterDuff.Mode.SRC);
    private final ColorFilter inactiveFilter = new PorterDuffColorFilter(Color.argb(51, 0, 0, 0), PorterDuff.Mode.SRC);
    /**
     * A broadcast without the extra reads as false and hides the camera buttons; the layout is
     * redone at once.
     */
    private BroadcastReceiver cameraStateReceiver = new BroadcastReceiver() {
        public final void onReceive(Context context, Intent intent) {
            boolean bool =  intent.getBooleanExtra("isCameraEnabled", false);
            cameraEnabled = bool;
            updateButtonLayout();
        }
    };

    public FlashMoreMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        // Attaching to this makes the layout's views children of the menu, where bind can find
        // them.
        mView = layoutInflater.inflate(R.layout.flash_more_menu, this, true);
        // Must come before any line below touches a @BindView field.
        ButterKnife.bind(this);
        View.OnClickListener mFlashMirrorCameraButtonListener = new View.OnClickListener() {
            public final void onClick(View v) {
                Analytics.trackEvent("Theater_Menu_MirrorCamera");
                if (delegate != null) {
                    delegate.onMirrorCameraToggled();
                    // The flag flips only after the delegate is told, so with no delegate the tint
                    // stays as it was.
                    mirrorCameraEnabled = !mirrorCameraEnabled;
                    Drawable background = mFlashMirrorCameraButton.getBackground();
                    if(mirrorCameraEnabled) {
                        background.setColorFilter(activeFilter);
                    }else {
                        background.setColorFilter(inactiveFilter);
                    }

                }
            }
        };
        setupButton(mFlashMirrorCameraButton, "\ue924", mFlashMirrorCameraButtonListener);

        View.OnClickListener mFlashFlipCameraButtonListener = new View.OnClickListener() {
            public final void onClick(View v) {
                Analytics.trackEvent("Theater_Menu_FlipCamera");
                if (delegate != null) {
                    delegate.onFlipCameraToggled();
                    flipCameraEnabled = !flipCameraEnabled;
                    Drawable background = mFlashFlipCameraButton.getBackground();
                    if(flipCameraEnabled) {
                        background.setColorFilter(activeFilter);
                    }else {
                        background.setColorFilter(inactiveFilter);
                    }
                }
            }
        };
        setupButton(mFlashFlipCameraButton, "\ue925", mFlashFlipCameraButtonListener);

        View.OnClickListener mFlashKeyboardButtonListener = new View.OnClickListener() {
            public final void onClick(View v) {
                Analytics.trackEvent("Theater_Menu_Keyboard");
                if (delegate != null) {
                    delegate.onKeyboardToggled();
                    keyboardEnabled = !keyboardEnabled;
                }
            }
        };
        setupButton(mFlashKeyboardButton, "\ue929", mFlashKeyboardButtonListener);

        View.OnClickListener mFlashMouseButtonListener = new View.OnClickListener() {
            public final void onClick(View v) {
                PuffinPage page = PageManager.getCurrentPage();
                if (page == null) {
                    return;
                }
                // The analytics label follows the page's input controller, not mouseEnabled; with
                // no current page the click does nothing.
                if (page.inputController.isMouseMode()) {
                    Analytics.trackEvent("Theater_Menu_Mouse_Off");
                } else {
                    Analytics.trackEvent("Theater_Menu_Mouse_On");
                }
                // The mouse state itself is updated through MouseStateEvent
                if (delegate != null) {
                    // Asks for the opposite of the last MouseStateEvent value; the flag and tint
                    // change only when onEvent receives the reply.
                    delegate.onMouseToggled(!mouseEnabled);
                }
            }
        };
        setupButton(mFlashMouseButton, "\ue928", mFlashMouseButtonListener);

        View.OnClickListener mFlashGamepadButtonListener = new View.OnClickListener() {
            public final void onClick(View v) {
                if (gamepadEnabled) {
                    Analytics.trackEvent("Theater_Menu_Gamepad_Off");
                } else {
                    Analytics.trackEvent("Theater_Menu_Gamepad_On");
                }

                if (delegate != null) {
                    // The new state is computed before the flag flips, e.g. flag false: the
                    // delegate gets true, then the flag becomes true and the tint turns active.
                    delegate.onGamepadToggled(!gamepadEnabled);
                    gamepadEnabled = !gamepadEnabled;
                    Drawable background = mFlashGamepadButton.getBackground();
                    if(gamepadEnabled) {
                        background.setColorFilter(activeFilter);
                    }else {
                        background.setColorFilter(inactiveFilter);
                    }
                }
            }
        };
        setupButton(mFlashGamepadButton, "\ue927", mFlashGamepadButtonListener);

        View.OnClickListener mFlashExitButtonListener = new View.OnClickListener() {
            public final void onClick(View v) {
                Analytics.trackEvent("Theater_Menu_Exit");
                if (delegate != null) {
                    delegate.onExit();
                }
                // Runs even without a delegate, clearing every toggle flag and tint.
                resetButtonStates();
            }
        };
        setupButton(mFlashExitButton, "\ue926", mFlashExitButtonListener);


        LocalBroadcastManager.getInstance(getContext()).registerReceiver(cameraStateReceiver, new IntentFilter("lemon-java-camera-enabled-state-changed"));
        // The slider starts at the stored quality's ordinal. The listener is attached only
        // afterwards, so this initial setProgress does not write the setting back.
        mFlashQualitySeekBar.setProgress(AppSettings.INSTANCE.getFlashQuality().ordinal());
        mFlashQualitySeekBar.setOnSeekBarChangeListener(this);

        View.OnTouchListener backListener = new View.OnTouchListener() {
            public final boolean onTouch(View v, MotionEvent event) {
                delegate.onBackgroundTouched();
                // Returning true consumes every touch on the background, so it never reaches views
                // beneath the menu.
                return true;
            }
        };

        mBackground.setOnTouchListener(backListener);

        // Runs before any camera broadcast, so cameraEnabled is false and the camera buttons start
        // hidden.
        refresh();
        EventRegistry.register(this);
        receiversRegistered = true;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Restores both registrations when the menu is attached again after a detach released
        // them.
        if (!receiversRegistered) {
            LocalBroadcastManager.getInstance(getContext()).registerReceiver(cameraStateReceiver, new IntentFilter("lemon-java-camera-enabled-state-changed"));
            EventRegistry.register(this);
            receiversRegistered = true;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        if (receiversRegistered) {
            LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(cameraStateReceiver);
            EventRegistry.unregister(this);
            receiversRegistered = false;
        }
        super.onDetachedFromWindow();
    }

    public void setDelegate(FlashMoreMenu.Delegate delegate) {
        this.delegate = delegate;
    }

    /**
     * Call order matters: it fixes each button's position in buttons and so the count used for
     * layout.
     */
    private void setupButton(TextView button, CharSequence text, View.OnClickListener onClickListener) {
        button.setTypeface(FontProvider.getTypeface());
        button.setText(text);
        button.setTextColor(Color.WHITE);
        button.getBackground().setColorFilter(inactiveFilter);
        button.setOnClickListener(onClickListener);
        buttons.add(button);
    }

    /**
     * Public entry to the package-private updateButtonLayout.
     */
    public final void refresh() {
        updateButtonLayout();
    }

    /**
     * Shows or hides the camera buttons, chooses row orientation and a per-button horizontal
     * margin from the screen width, then lays out the quality controls.
     */
    final void updateButtonLayout() {
        int width = LemonUtilities.getScreenWidth();
        int number_of_visible_buttons = 0;
        int button_width = getContext().getResources().getDimensionPixelSize(R.dimen.flash_function_button_width);
        int button_margin_x = getContext().getResources().getDimensionPixelSize(R.dimen.flash_function_button_margin_x);
        int button_margin_y = getContext().getResources().getDimensionPixelSize(R.dimen.flash_function_button_margin_y);
        if (cameraEnabled) {
            mFlashMirrorCameraButton.setVisibility(View.VISIBLE);
            mFlashFlipCameraButton.setVisibility(View.VISIBLE);
            // The integer margin_x/2*2 rounds an odd margin down to even, e.g. 15 becomes 14. With
            // six buttons of width 120, a single row needs width above (120+14)*6 = 804.
            if (width > (button_width + button_margin_x/2*2) * buttons.size()) {
                mFlashButtonLayout.setOrientation(LinearLayout.HORIZONTAL);
                number_of_visible_buttons = buttons.size();
            } else {
                mFlashButtonLayout.setOrientation(LinearLayout.VERTICAL);
                // Margins are then computed as if Math.round(6/2.0f) = 3 buttons shared the width.
                number_of_visible_buttons = Math.round(buttons.size() / 2.0f);
            }
        } else {
            mFlashMirrorCameraButton.setVisibility(View.GONE);
            mFlashFlipCameraButton.setVisibility(View.GONE);
            mFlashButtonLayout.setOrientation(LinearLayout.HORIZONTAL);
            // Without the camera buttons, four remain: keyboard, mouse, gamepad, exit.
            number_of_visible_buttons = buttons.size() - 2;
        }
        // This method never sets these three back to VISIBLE.
        if(LemonUtilities.shouldHideInputButtons()) {
            mFlashGamepadButton.setVisibility(View.GONE);
            mFlashKeyboardButton.setVisibility(View.GONE);
            mFlashMouseButton.setVisibility(View.GONE);
        }
        // Spread the buttons evenly over the width, capped at the configured margin
        int margin_x = (width - button_width * number_of_visible_buttons) / number_of_visible_buttons / 2;
        // E.g. width 1080 with four 120-wide buttons: (1080-480)/4/2 = 75 px per side, which this
        // then caps at the configured margin.
        if(margin_x > button_margin_x) {
            margin_x = button_margin_x;
        }
        // The margin is applied to all six buttons; GONE ones take no space, so theirs has no
        // effect.
        for (TextView button : buttons) {
            LinearLayout.LayoutParams button_params = (LinearLayout.LayoutParams) button.getLayoutParams();
            button_params.setMargins(margin_x, button_margin_y, margin_x, button_margin_y);
            button.setLayoutParams(button_params);;
        }
        // The label and slider sit side by side only when the screen is wider than their two
        // dimension widths combined.
        if(width > getContext().getResources().getDimensionPixelSize(R.dimen.flash_quality_text_width)
                + getContext().getResources().getDimensionPixelSize(R.dimen.flash_quality_seekbar_layout_width)) {
            this.mFlashQualityLayout.setOrientation(LinearLayout.HORIZONTAL);
        }else {
            this.mFlashQualityLayout.setOrientation(LinearLayout.VERTICAL);
        }
    }

    /**
     * Touches only local flags and tints and calls no delegate methods; cameraEnabled is left to
     * follow broadcasts.
     */
    public final void resetButtonStates() {
        gamepadEnabled = false;
        keyboardEnabled = false;
        mouseEnabled = false;
        flipCameraEnabled = false;
        mirrorCameraEnabled = false;
        mFlashGamepadButton.getBackground().setColorFilter(inactiveFilter);
        mFlashKeyboardButton.getBackground().setColorFilter(inactiveFilter);
        mFlashMouseButton.getBackground().setColorFilter(inactiveFilter);
        mFlashFlipCameraButton.getBackground().setColorFilter(inactiveFilter);
        mFlashMirrorCameraButton.getBackground().setColorFilter(inactiveFilter);
    }

    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // fromUser is not checked, so once the listener is attached, programmatic progress changes
        // also store a quality.
        if (seekBar == this.mFlashQualitySeekBar) {
            // Any progress other than 0, 1 or 2 falls back to MEDIUM.
            FlashQuality flash_quality = FlashQuality.MEDIUM;
            if (progress == 0) {
                flash_quality = FlashQuality.VERY_LOW;
            } else if (progress == 1) {
                flash_quality = FlashQuality.MEDIUM;
            } else if (progress == 2) {
                flash_quality = FlashQuality.VERY_HIGH;
            }
            AppSettings.INSTANCE.setFlashQuality(flash_quality);
        }
    }

    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    public void onStopTrackingTouch(SeekBar seekBar) {
        // The event name ends with the slider position when the drag ends, e.g.
        // Theater_Menu_FlashQuality_2.
        Analytics.trackEvent("Theater_Menu_FlashQuality_" + seekBar.getProgress());
    }

    @Subscribe
    public void onEvent(MouseStateEvent event) {
        // Besides resetButtonStates, this is the only place mouseEnabled changes.
        mouseEnabled = event.mouseEnabled;
        Drawable background = mFlashMouseButton.getBackground();
        if(mouseEnabled) {
            background.setColorFilter(activeFilter);
        }else {
            background.setColorFilter(inactiveFilter);
        }
    }

    /**
     * Mouse and gamepad calls carry the requested new state, while the camera and keyboard calls
     * carry none. onBackgroundTouched is called with no null check on the delegate.
     */
    public interface Delegate {
        void onMouseToggled(boolean enabled);

        void onGamepadToggled(boolean enabled);

        void onMirrorCameraToggled();

        void onFlipCameraToggled();

        void onKeyboardToggled();

        void onExit();

        void onBackgroundTouched();
    }
}
