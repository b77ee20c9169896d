/*
 * One-shot result holder: TaskSource completes it, and each listener is called exactly once,
 * whether it was added before or after completion. The lock covers the state, but listeners always
 * run outside it.
 */
package tasks;

import java.util.ArrayList;
import java.util.List;

// The outcome of some work that completes once; listeners are called on the completing thread.
public class Task<T> implements TaskResult {
    private final List<TaskCompleteListener> listeners = new ArrayList<>();
    private boolean complete;
    private T result;
    private Exception exception;

    public void addListener(TaskCompleteListener listener) {
        synchronized (this) {
            if (!complete) {
                listeners.add(listener);
                return;
            }
        }
        // The task is already complete, so the listener runs right away on the caller's thread.
        listener.onComplete(this);
    }

    void complete(T result, Exception exception) {
        synchronized (this) {
            if (complete) {
                // A second completion throws, so a result or exception is never overwritten.
                throw new IllegalStateException("Task is already complete");
            }
            complete = true;
            this.result = result;
            this.exception = exception;
        }
        // No listener is added once complete is set.
        for (TaskCompleteListener listener : listeners) {
            listener.onComplete(this);
        }
    }

    @Override
    public synchronized boolean isSuccessful() {
        return complete && exception == null;
    }

    @Override
    public synchronized T getResult() {
        // Null before completion and after a failure.
        return result;
    }
}
