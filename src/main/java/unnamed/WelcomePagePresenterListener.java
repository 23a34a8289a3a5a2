package unnamed;

/**
 * The welcome pager as its presenter drives it.
 */
public interface WelcomePagePresenterListener {
    /** Plays the second page's loading demonstration, if that page is there. */
    void showSecondPageAnimation();
}
