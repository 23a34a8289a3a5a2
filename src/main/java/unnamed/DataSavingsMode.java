package unnamed;

/**
 * How images are compressed to save data; stored by name under "settings_data_savings_mode".
 */
public enum DataSavingsMode {
    DEFAULT,
    OPTIMIZE,
    CUSTOMIZE
}
