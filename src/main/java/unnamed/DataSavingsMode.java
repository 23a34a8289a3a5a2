package unnamed;

import com.fenvoro.puffin.R;

/**
 * How images are compressed to save data; stored by name under "settings_data_savings_mode".
 */
public enum DataSavingsMode {
    DEFAULT,
    OPTIMIZE,
    CUSTOMIZE;

    /** The id of this mode's radio button in the data savings panel (data_savings_view). */
    public int getRadioButtonId() {
        switch (this) {
            case OPTIMIZE:
                return R.id.data_savings_mode_optimize;
            case CUSTOMIZE:
                return R.id.data_savings_mode_customize;
            default:
                return R.id.data_savings_mode_default;
        }
    }
}
