package unnamed;

/**
 * Where the app's activities stand in their lifecycle, as ActivityLifecycle records it.
 */
public enum LifecycleState {
    Init,
    Created,
    Started,
    Resumed,
    Paused,
    Stopped
}
