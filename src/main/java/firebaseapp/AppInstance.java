/*
 * Eager singleton with a private constructor, so getDefault always returns the same instance.
 */
package firebaseapp;

// The app instance the push client belongs to; a process has one default one.
public final class AppInstance {
    private static final AppInstance DEFAULT = new AppInstance();

    private AppInstance() {
    }

    public static AppInstance getDefault() {
        return DEFAULT;
    }
}
