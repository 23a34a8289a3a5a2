package unnamed;

/**
 * The main screen as the host of its page views; the same as HostComponents.
 */
public interface PuffinViewListener extends HostComponents {
}
