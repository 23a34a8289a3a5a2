package unnamed;

/**
 * Marks a child view of a PuffinView whose touches belong to the native page object it shows (a
 * plugin or similar). PuffinView keeps the registered ones and, on ACTION_DOWN, remembers the one
 * that was touched as its touch target.
 */
public interface NativeObject {
}
