/*
 * Marker interface for event publishers; it declares no methods.
 */
package events;

public interface EventPublisher {
}
