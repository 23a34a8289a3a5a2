package unnamed;

/**
 * What a page of the welcome pager asks of the pager.
 */
public interface WelcomePageListener {
    /** Moves to the next page; nothing on the last one. */
    void goToNextPage();
}
