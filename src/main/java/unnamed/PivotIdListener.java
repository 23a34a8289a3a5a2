package unnamed;

/**
 * Told when the native engine's pivot id changes.
 */
public interface PivotIdListener {
    void onPivotIdChanged();
}
