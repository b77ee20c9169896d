// Stand-in for androidx.lifecycle:lifecycle-process's ProcessLifecycleOwner (not on the class
// path here): the process's lifecycle, one owner with its registry.
package androidx.lifecycle;

public class ProcessLifecycleOwner {
    private static final ProcessLifecycleOwner instance = new ProcessLifecycleOwner();
    private final ProcessLifecycleRegistry registry = new ProcessLifecycleRegistry();

    public static ProcessLifecycleOwner get() {
        return instance;
    }

    /**
     * Returns the counting registry, not a Lifecycle with a current state as in androidx.
     */
    public ProcessLifecycleRegistry getLifecycle() {
        return registry;
    }
}
