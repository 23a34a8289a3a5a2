/*
 * Provides a draggable, collapsible strip of quick controls inside a RelativeLayout parent,
 * positioned only through its leftMargin and bottomMargin. Touches on the starter view either drag
 * the bar along one axis, clamped to the parent and a top margin, or, as a tap, animate it between
 * expanded and collapsed. Every layout change recomputes the hidden overflow width, corrects an
 * out-of-range position and stores the margins in Preferences. Button clicks go out as
 * QuickControlEvents through EventDispatcher or as local broadcasts, while incoming mouse, gamepad
 * and camera-state notifications update button backgrounds and visibility until close()
 * unregisters them.
 */
package com.fenvoro.app.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PointF;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.fenvoro.lemonade.LemonUtilities;
import com.fenvoro.lemonade.PuffinPage;
import com.fenvoro.puffin.R;

import java.util.Locale;

import unnamed.EventHandler;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import unnamed.BrowserConfig;
import unnamed.Preferences;
import unnamed.GamepadStateEvent;
import unnamed.QuickControlEvent;
import unnamed.PageManager;
import unnamed.EventDispatcher;
import unnamed.MouseStateEvent;

public class QuickControlBar extends FrameLayout {
    private static final String LOGTAG = QuickControlBar.class.getCanonicalName();

    /**
     * Height reserved for the bar, read once from a dimension resource; used with mTopMargin to
     * cap bottomMargin.
     */
    private final int mQuickControlSize;

    /**
     * The bar's right edge is compared against this width in the layout listener to decide on
     * collapsing.
     */
    private final int mStarterWidth;

    /**
     * Width of everything but the starter, recomputed on each layout; -mOverflowWidth is the
     * collapsed leftMargin and the lower drag bound. E.g. a 400 px bar with an 80 px starter gives
     * 320, so collapsing shifts the bar 320 px left.
     */
    private int mOverflowWidth;

    @BindView(R.id.gamepad_btn) View mGamepadBtn;
    @BindView(R.id.mirror_camera_btn) View mMirrorCameraBtn;
    @BindView(R.id.flip_camera_btn) View mFlipCameraBtn;
    @BindView(R.id.mouse_btn) View mMouseBtn;
    @BindView(R.id.starter) View mStarterBtn;

    /**
     * Raw screen coordinates of ACTION_DOWN, the origin for drag deltas.
     */
    private PointF mTouchDownPoint = new PointF();

    /**
     * Margins at ACTION_DOWN: x holds leftMargin, y holds bottomMargin.
     */
    private Point mStartMargins = new Point();

    /**
     * Squared touch slop, so the drag test compares against dx*dx+dy*dy without a square root;
     * mVerticalDrag keeps the chosen axis for the rest of the gesture.
     */
    private int  mTouchSlopSquare;
    private boolean mDragging;
    private boolean mVerticalDrag;
    /**
     * Distance from the parent's top that the bar must not rise above; 0 until setTopMargin is
     * called.
     */
    private int mTopMargin;
    /**
     * Bound to the looper of the constructing thread; used to defer layout-param changes out of
     * onLayoutChange.
     */
    private Handler mHandler = new Handler();

    public QuickControlBar(Context context) {
        super(context);

        mQuickControlSize = LemonUtilities.getDimensionPixels(R.dimen.quick_control_size);
        mStarterWidth = LemonUtilities.getDimensionPixels(R.dimen.quick_control_starter_width);

        // Inflation must come before ButterKnife.bind, which looks up the bound children inside
        // the inflated layout.
        LayoutInflater.from(context).inflate(R.layout.quick_control_bar, this, true);
        ButterKnife.bind(this);

        ViewConfiguration vc = ViewConfiguration.get(context);
        mTouchSlopSquare = vc.getScaledTouchSlop() * vc.getScaledTouchSlop();

        addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom,
                    int oldLeft, int oldTop, int oldRight, int oldBottom) {
                // Subtracting the starter width means that at leftMargin -mOverflowWidth only a
                // starter's width of the bar stays inside the parent's left edge.
                mOverflowWidth = (right - left) - mStarterBtn.getWidth();

                // keep the bar below the top margin
                if (top < mTopMargin) {
                    // Posted rather than applied inline, so the new params cause a fresh layout
                    // after this pass instead of during it; the margin puts the bar's top at
                    // mTopMargin, e.g. parent 1000, mTopMargin 100 and size 60 give bottomMargin
                    // 840.
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) getLayoutParams();
                            lp.bottomMargin = ((View) getParent()).getHeight() - mTopMargin - mQuickControlSize;
                            setLayoutParams(lp);
                        }
                    });
                }

                String.format(Locale.ENGLISH,
                        "onLayoutChange new=(%d %d %d %d) old=(%d %d %d %d) mTopMargin=%d",
                        left, top, right, bottom,
                        oldLeft, oldTop, oldRight,oldBottom,
                        mTopMargin);
                // collapse the bar when there is not enough room for the starter
                if (right < mStarterWidth) {
                    // Also posted; snaps to the fully collapsed position using the mOverflowWidth
                    // computed above.
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) getLayoutParams();
                            lp.leftMargin = -mOverflowWidth;
                            setLayoutParams(lp);
                        }
                    });
                }

                // always store the current offsets
                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) getLayoutParams();

                // The posted corrections have not run yet, so these are the margins of the layout
                // that just finished.
                Preferences.store.putInt("quick_control_offset_left", lp.leftMargin);
                Preferences.store.putInt("quick_control_offset_bottom", lp.bottomMargin);
            }
        });

        // Registers the @EventHandler methods below; undone in close().
        EventDispatcher.register(this);

        // Camera buttons keep the visibility from the layout until the first broadcast arrives.
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(mCameraStateReceiver, new IntentFilter(
                "lemon-java-camera-enabled-state-changed"));

        // sync the toggle states with the current page
        if (PageManager.getCurrentPage() instanceof PuffinPage) {
            // Only a PuffinPage exposes these states; otherwise both buttons keep the layout's
            // default background.
            setToggleBackground(mMouseBtn, ((PuffinPage) PageManager.getCurrentPage()).inputController.isMouseEnabled());
            setToggleBackground(mGamepadBtn, ((PuffinPage) PageManager.getCurrentPage()).gamepadEnabled);
        }

        // Returns true for every action, so the starter keeps receiving MOVE and UP after DOWN.
        mStarterBtn.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN: {
                        // Reset per gesture; the margins captured here make each drag relative to
                        // where the bar was at touch-down.
                        mDragging = false;
                        mTouchDownPoint.set(event.getRawX(), event.getRawY());
                        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) getLayoutParams();
                        mStartMargins.set(lp.leftMargin, lp.bottomMargin);

                        // The bar is dimmed while touched and restored on ACTION_UP or ACTION_CANCEL.
                        setAlpha(0.3f);

                        break;
                    }
                    case MotionEvent.ACTION_MOVE: {
                        // Deltas are divided by the event's precision before both the slop test
                        // and the margin math.
                        float deltaX = (event.getRawX() - mTouchDownPoint.x)/ event.getXPrecision();
                        float deltaY = (event.getRawY() - mTouchDownPoint.y)/ event.getYPrecision();
                        // The axis is chosen once, when the gesture first leaves the slop circle,
                        // by the larger component; a tie counts as vertical, e.g. deltaX 20 and
                        // deltaY 20.
                        if (!mDragging && (deltaX*deltaX + deltaY*deltaY) > mTouchSlopSquare) {
                            mVerticalDrag = Math.abs(deltaY) >= Math.abs(deltaX);
                            mDragging = true;
                        }

                        if (mDragging) {
                            // A vertical drag moves only bottomMargin; leftMargin is reset to its
                            // start value and still clamped.
                            if (mVerticalDrag) {
                                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) getLayoutParams();
                                lp.leftMargin = (int) (mStartMargins.x + 0);

                                // keep the left margin within [-mOverflowWidth, 0]
                                lp.leftMargin = Math.max(lp.leftMargin, -mOverflowWidth);
                                lp.leftMargin = Math.min(0, lp.leftMargin);

                                // Screen y grows downward, so dragging up increases bottomMargin:
                                // start 200 with deltaY -50 gives 250.
                                lp.bottomMargin = (int) (mStartMargins.y - deltaY);
                                // it'll never reach above top margin
                                lp.bottomMargin = Math.max(0, lp.bottomMargin);
                                lp.bottomMargin = Math.min(lp.bottomMargin,
                                        ((View) getParent()).getHeight() - mTopMargin - mQuickControlSize);
                                setLayoutParams(lp);
                            } else {
                                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) getLayoutParams();
                                lp.leftMargin = (int) (mStartMargins.x + deltaX);

                                // keep the left margin within [-mOverflowWidth, 0]
                                lp.leftMargin = Math.max(lp.leftMargin, -mOverflowWidth);
                                lp.leftMargin = Math.min(0, lp.leftMargin);

                                lp.bottomMargin = (int) (mStartMargins.y - 0);
                                // it'll never reach above top margin
                                lp.bottomMargin = Math.max(0, lp.bottomMargin);
                                lp.bottomMargin = Math.min(lp.bottomMargin,
                                        ((View) getParent()).getHeight() - mTopMargin - mQuickControlSize);

                                setLayoutParams(lp);
                            }
                        }

                        break;
                    }
                    case MotionEvent.ACTION_UP: {
                        // Any movement that never left the slop circle counts as a tap.
                        if (!mDragging) {
                            // a tap toggles between expanded and collapsed
                            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) getLayoutParams();

                            int leftMargin = lp.leftMargin;
                            // Only a fully collapsed bar expands to 0; any other position,
                            // including a partly dragged one such as -120, collapses to
                            // -mOverflowWidth.
                            int targetLeftMargin = lp.leftMargin == -mOverflowWidth ?
                                    0 : -mOverflowWidth;

                            setLayoutParams(lp);

                            // Moves leftMargin linearly with interpolated time from the captured
                            // start to the target, setting params each frame; at 0.5 from -320 to
                            // 0 it is -160, and each resulting layout stores the margins through
                            // the listener.
                            Animation anim = new Animation() {
                                @Override
                                protected void applyTransformation(float interpolatedTime, Transformation t) {
                                    RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) getLayoutParams();
                                    lp.leftMargin = leftMargin
                                            + (int) ((targetLeftMargin - leftMargin) * interpolatedTime);
                                    setLayoutParams(lp);
                                }
                            };
                            anim.setDuration(200);
                            startAnimation(anim);
                        }

                        // Alpha is restored after taps and drags alike.
                        setAlpha(1f);
                        break;
                    }
                    // A cancelled gesture neither toggles nor reverts a partial drag; the bar
                    // stays where the last MOVE left it.
                    case MotionEvent.ACTION_CANCEL: {
                        setAlpha(1f);
                        break;
                    }
                }

                return true;
            }
        });
    }

    /**
     * Takes effect at the next layout or drag move; nothing is re-laid out here.
     */
    public void setTopMargin(int height) {
        mTopMargin = height;
    }

    /**
     * Must be called when the bar is discarded to undo both constructor registrations.
     */
    public final void close() {
        EventDispatcher.unregister(this);
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(mCameraStateReceiver);
    }

    @OnClick(R.id.gamepad_btn)
    public void clickGamepadBtn(View v) {
        // Only posts a request; the gamepad background changes when a GamepadStateEvent comes
        // back.
        EventDispatcher.post(new QuickControlEvent(QuickControlEvent.Type.GAMEPAD));
    }

    @OnClick(R.id.mirror_camera_btn)
    public void clickMirrorCameraBtn(View v) {
        // Local broadcasts stay within this app's process.
        Intent intent = new Intent("lemon-java-mirror-camera");
        LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
    }

    @OnClick(R.id.flip_camera_btn)
    public void clickFlipCameraBtn(View v) {
        Intent intent = new Intent("lemon-java-flip-camera");
        LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
    }

    @OnClick(R.id.mouse_btn)
    public void clickMouseBtn(View v) {
        EventDispatcher.post(new QuickControlEvent(QuickControlEvent.Type.MOUSE));
    }

    @OnClick(R.id.keyboard_btn)
    public void clickKeyboardBtn(View v) {
        // With directKeyboard set, opens the keyboard on the current page directly and does
        // nothing if it is not a PuffinPage; otherwise leaves it to event listeners.
        if (BrowserConfig.getInstance().directKeyboard) {
            PuffinPage page = PageManager.getCurrentPage() instanceof PuffinPage ? (PuffinPage) PageManager.getCurrentPage() : null;
            if (null != page) {
                page.showKeyboard();
            }
        } else {
            EventDispatcher.post(new QuickControlEvent(QuickControlEvent.Type.KEYBOARD));
        }
    }

    /**
     * Enabled toggles get the highlight drawable, disabled ones a transparent color.
     */
    private static void setToggleBackground(View target, boolean enabled) {
        if (enabled) {
            target.setBackgroundResource(R.drawable.toggle_btn_background);
        } else {
            target.setBackgroundColor(Color.TRANSPARENT);
        }
    }

    private BroadcastReceiver mCameraStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing extra reads as false, hiding both camera buttons.
            boolean isCameraEnabled = intent.getBooleanExtra("isCameraEnabled", false);
            mMirrorCameraBtn.setVisibility(isCameraEnabled ? View.VISIBLE : View.GONE);
            mFlipCameraBtn.setVisibility(isCameraEnabled ? View.VISIBLE : View.GONE);
        }
    };

    /**
     * Keeps the mouse toggle in step with state changes posted through EventDispatcher.
     */
    @EventHandler
    public void onEvent(MouseStateEvent event) {
        setToggleBackground(mMouseBtn, event.enabled);
    }

    /**
     * Keeps the gamepad toggle in step with state changes posted through EventDispatcher.
     */
    @EventHandler
    public void onEvent(GamepadStateEvent event) {
        setToggleBackground(mGamepadBtn, event.enabled);
    }
}
