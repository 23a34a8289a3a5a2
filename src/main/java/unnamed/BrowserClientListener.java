package unnamed;

/**
 * The main screen as BrowserClient sees it: both its callbacks and the host of its pages.
 */
public interface BrowserClientListener extends UiCallbacks, HostComponents {
}
