package unnamed;

/**
 * Where GlobalGestureLayout's current touch stands: not yet classified, started at the left or
 * right screen edge, opened a menu, or ruled out as an edge swipe.
 */
public enum GestureState {
    UNKNOWN,
    LEFT_EDGE,
    RIGHT_EDGE,
    MENU_OPENED,
    IGNORED
}
