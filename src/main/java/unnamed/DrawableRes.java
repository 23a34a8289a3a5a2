package unnamed;

import com.fenvoro.puffin.R;

/** The drawable ids of R under the name the engine uses. */
public class DrawableRes extends R.drawable {
}
