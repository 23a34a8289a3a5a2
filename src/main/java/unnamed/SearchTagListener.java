package unnamed;

/**
 * Told when the native engine's search data (the source of the search tags) changes.
 */
public interface SearchTagListener {
    void onPivotDataChanged();
}
