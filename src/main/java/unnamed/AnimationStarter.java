package unnamed;

import com.fenvoro.lemon_java.ClickAnimationView;

/**
 * Posted by ClickAnimationView.startAnimation: the circle turns to expanding and redraws until it
 * reaches maxRadius.
 */
public class AnimationStarter implements Runnable {
    private final ClickAnimationView view;

    public AnimationStarter(ClickAnimationView view) {
        this.view = view;
    }

    @Override
    public void run() {
        view.setMode(AnimationMode.ANIMATION_EXPAND);
        view.invalidate();
    }
}
