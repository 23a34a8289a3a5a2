package unnamed;

/**
 * Told the navigation keys typed into a TextInputEditText.
 */
public interface KeyNavigationListener {
    /** keyName is "Up", "Down", "Left", "Right" or "Enter". */
    void onNavigationKey(String keyName);

    void onTabKey();
}
