/*
 * Contract for providers that hand back the push token asynchronously as a Task.
 */
package iid;

import tasks.Task;

// An instance-id provider that fetches the push token itself.
public interface TokenProvider {
    Task<String> fetchToken();
}
