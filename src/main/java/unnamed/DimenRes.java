package unnamed;

import com.fenvoro.puffin.R;

/** The dimen ids of R under the name the engine uses. */
public class DimenRes extends R.dimen {
}
