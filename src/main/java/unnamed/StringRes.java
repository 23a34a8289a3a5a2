package unnamed;

import com.fenvoro.puffin.R;

/** The string ids of R under the name the engine uses. */
public class StringRes extends R.string {
}
