/*
 * Parsed upload reply that holds only the wait time read from nextRequestWaitMillis.
 */
package model;

public class BatchResponse {
    public final long waitMillis;

    public BatchResponse(long waitMillis) {
        this.waitMillis = waitMillis;
    }
}
