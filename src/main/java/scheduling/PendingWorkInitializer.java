/*
 * Holds the event store and a scheduler; Scheduler takes a delivery context and an attempt number.
 */
package scheduling;

import store.EventStore;
import transport.DeliveryContext;

public class PendingWorkInitializer {
    public final EventStore store;
    public final Scheduler scheduler;

    public PendingWorkInitializer(EventStore store, Scheduler scheduler) {
        this.store = store;
        this.scheduler = scheduler;
    }

    public interface Scheduler {
        void schedule(DeliveryContext context, int attempt);
    }
}
