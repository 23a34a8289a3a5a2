package unnamed;

/**
 * Which side a slide-in menu opens from.
 */
public enum MenuSide {
    LEFT_MENU,
    RIGHT_MENU
}
