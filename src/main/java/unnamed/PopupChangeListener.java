package unnamed;

/**
 * Told when a PopupUIView has been closed.
 */
public interface PopupChangeListener {
    void onPopupClosed();
}
