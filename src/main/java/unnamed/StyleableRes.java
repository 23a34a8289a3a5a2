package unnamed;

/**
 * Styleable arrays of the framework. View is com.android.internal.R.styleable.View, read by
 * reflection, because View.initializeScrollbars reads a TypedArray by the framework's own
 * indices; an array declared by the app would have other indices.
 */
public final class StyleableRes {
    public static final int[] View = frameworkStyleable("View");

    private StyleableRes() {
    }

    private static int[] frameworkStyleable(String name) {
        try {
            Class<?> styleable = Class.forName("com.android.internal.R$styleable");
            return (int[]) styleable.getField(name).get(null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("framework styleable " + name + " not found", e);
        }
    }
}
