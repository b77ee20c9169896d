/*
 * Executor that hands work to the main thread's message queue.
 */
package util;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;

public class CallbackExecutors {
    /** Runs each task on the main looper. */
    public static final Executor mainThread = new Executor() {
        @Override
        public void execute(Runnable command) {
            // Posts rather than runs, so even a call from the main thread returns first and the
            // task runs later; each call makes a new Handler.
            new Handler(Looper.getMainLooper()).post(command);
        }
    };
}
