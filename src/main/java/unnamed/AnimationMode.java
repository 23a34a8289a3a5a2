package unnamed;

/**
 * Direction in which a ClickAnimationView's circle steps.
 */
public enum AnimationMode {
    ANIMATION_EXPAND,
    ANIMATION_SHRINK
}
