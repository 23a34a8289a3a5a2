package unnamed;

/**
 * What the settings panel shows: the settings list, or the choices of one list preference.
 */
public enum SettingsScreen {
    SETTINGS,
    LIST_SELECTION
}
