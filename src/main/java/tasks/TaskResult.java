/*
 * Read side of a task: a success flag and an untyped result.
 */
package tasks;

public interface TaskResult {
    boolean isSuccessful();

    Object getResult();
}
