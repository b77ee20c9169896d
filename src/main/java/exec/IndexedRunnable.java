/*
 * Runs one of several fixed jobs, chosen by index, on a target object with one argument. Only
 * index 6 is handled: it fetches a messaging token and completes a TaskSource with it. Any other
 * index does nothing.
 */
package exec;

import com.google.firebase.messaging.FirebaseMessaging;

import tasks.TaskSource;

// A Runnable whose index picks its work.
public final class IndexedRunnable implements Runnable {
    public final Object target;
    public final Object arg;
    public final int index;

    public IndexedRunnable(Object target, Object arg, int index) {
        this.target = target;
        this.arg = arg;
        this.index = index;
    }

    @Override
    @SuppressWarnings("unchecked")
    public void run() {
        switch (index) {
            case 6:
                // Completes the TaskSource in arg with the messaging instance's token.
                TaskSource<String> source = (TaskSource<String>) arg;
                try {
                    // An exception from the fetch fails the task instead of escaping run, so the
                    // task's listeners always get an outcome.
                    source.setResult(((FirebaseMessaging) target).blockingGetToken());
                } catch (Exception e) {
                    source.setException(e);
                }
                break;
        }
    }
}
