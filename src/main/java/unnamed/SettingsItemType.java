package unnamed;

/**
 * The kind of a settings row, after the preference element it comes from: a category header, a
 * screen entry, a plain preference, a check box or a list choice.
 */
public enum SettingsItemType {
    PREF_CAT,
    PREF_SCREEN,
    PREF,
    CHECK_PREF,
    LIST_PREF
}
