/*
 * Holds the CriticalSection callback type, a block that returns one result.
 */
package sync;

public interface SyncGuard {
    interface CriticalSection {
        Object run();
    }
}
