package unnamed;

/**
 * The panel a menu request opens; UNDEFINED opens the menu itself.
 */
public enum MenuSource {
    UNDEFINED,
    BOOKMARK,
    EDIT_BOOKMARK,
    HISTORY,
    DOWNLOAD,
    ADDON,
    SETTINGS,
    SET_HOMEPAGE
}
