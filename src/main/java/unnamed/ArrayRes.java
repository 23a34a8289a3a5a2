package unnamed;

import com.fenvoro.puffin.R;

/** The array ids of R under the name the engine uses. */
public class ArrayRes extends R.array {
}
