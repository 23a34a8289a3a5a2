package unnamed;

/**
 * Follows the list of apps PuffinAppsManager keeps: an app added, removed (by its index in the
 * list) or changed.
 */
public interface PuffinAppsListener {
    void addApp(String productId);

    void removeApp(int index);

    void updateApp(String productId);
}
