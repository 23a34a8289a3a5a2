package unnamed;

/**
 * One row of the settings panel, read from a preference XML: its preference key, title and kind;
 * for a list choice the stored value and the parallel label/value arrays; for a check box whether
 * it is on.
 */
public class SettingsInfo {
    public String key;
    public String title;
    public SettingsItemType type;
    public String value;
    public CharSequence[] entries;
    public CharSequence[] entryValues;
    public boolean checked;
}
