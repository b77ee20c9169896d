/*
 * Guard that fails fast when called off the main thread.
 */
package util;

import android.os.Looper;

public class ThreadChecks {
    public static void assertMainThread() {
        // A thread with no Looper also fails, since myLooper is then null.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            throw new IllegalArgumentException("You must call this method on the main thread");
        }
    }
}
