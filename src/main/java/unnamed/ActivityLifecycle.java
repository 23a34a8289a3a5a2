package unnamed;

/**
 * The lifecycle state shared by the app's activities. Each activity moves it as it starts,
 * resumes, pauses and stops, and reads it to tell whether the browser is still in front.
 */
public class ActivityLifecycle {
    public static LifecycleState state = LifecycleState.Init;

    public static void setState(LifecycleState newState) {
        state = newState;
    }
}
