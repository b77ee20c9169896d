// Stand-in for androidx.lifecycle:lifecycle-process's ProcessLifecycleOwner (not on the class
// path here): the process's lifecycle, as one owner r with its registry o.
package androidx.lifecycle;

public class ProcessLifecycleOwner {
    public static final ProcessLifecycleOwner r = new ProcessLifecycleOwner();
    public final ProcessLifecycleRegistry o = new ProcessLifecycleRegistry();
}
