/*
 * Storage contract that lists the active delivery contexts, with small nested types for a
 * transform step and a key/value metadata entry that has an extra payload.
 */
package store;

import transport.DeliveryContext;

public interface EventStore {
    Iterable<DeliveryContext> loadActiveContexts();

    interface Transform {
        Object apply(Object input);
    }

    final class MetadataEntry {
        public final String key;
        public final String value;
        public final Object extra;

        public MetadataEntry(String key, String value, Object extra) {
            this.key = key;
            this.value = value;
            this.extra = extra;
        }
    }
}
