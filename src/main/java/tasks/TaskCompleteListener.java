/*
 * Callback that receives the finished task once it completes.
 */
package tasks;

public interface TaskCompleteListener {
    void onComplete(TaskResult task);
}
