package unnamed;

import android.view.ViewGroup;

import com.fenvoro.lemon_java.ClickAnimationView;

/**
 * Posted when the circle stands on a bound. An expanding circle is then done and leaves its
 * parent; a shrunk one waits for startAnimation.
 */
public class AnimationFrameTick implements Runnable {
    private final ClickAnimationView view;

    public AnimationFrameTick(ClickAnimationView view) {
        this.view = view;
    }

    @Override
    public void run() {
        ViewGroup parent = (ViewGroup) view.getParent();
        if (ClickAnimationView.getMode(view) == AnimationMode.ANIMATION_EXPAND && parent != null) {
            parent.removeView(view);
        }
    }
}
