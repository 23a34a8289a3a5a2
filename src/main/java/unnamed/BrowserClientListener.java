package unnamed;

/**
 * The main screen as BrowserClient sees it: both its callbacks and the host of its pages.
 */
public interface BrowserClientListener extends UiCallbacks, HostComponents {
    /** Sites a page may use a device permission on (camera, microphone, location...). */
    boolean isSiteAllowed(String site);

    boolean allowSite(String site);

    String getAllowedSites();
}
