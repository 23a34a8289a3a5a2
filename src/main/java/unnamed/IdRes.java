package unnamed;

import com.fenvoro.puffin.R;

/** The id ids of R under the name the engine uses. */
public class IdRes extends R.id {
}
