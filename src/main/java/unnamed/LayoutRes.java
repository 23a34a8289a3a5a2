package unnamed;

import com.fenvoro.puffin.R;

/** The layout ids of R under the name the engine uses. */
public class LayoutRes extends R.layout {
}
