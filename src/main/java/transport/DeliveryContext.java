/*
 * Opaque handle for one delivery target, passed between stores and schedulers.
 */
package transport;

public interface DeliveryContext {
}
