package unnamed;

/**
 * Told when there starts or stops being a drawing step to undo.
 */
public interface CanGoBackListener {
    void onCanGoBackChanged(boolean canGoBack);
}
