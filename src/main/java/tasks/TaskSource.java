/*
 * Producers outside the tasks package complete the task only through these two methods.
 */
package tasks;

// The producer side of task: completes it once, with a result or an exception.
public class TaskSource<T> {
    public final Task<T> task = new Task<>();

    public void setResult(T result) {
        // A second call, to either method, throws IllegalStateException from Task.complete.
        task.complete(result, null);
    }

    public void setException(Exception exception) {
        task.complete(null, exception);
    }
}
