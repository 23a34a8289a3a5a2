package unnamed;

/**
 * The host that BrowserClient hands to the page views it creates.
 */
public interface HostComponents extends PuffinClient {
}
