/*
 * Encoders of this kind return nothing; they fill the map the caller passes in.
 */
package encoding;

import java.util.Map;

/** Puts the fields of value into fields, by name. */
public interface ObjectEncoder<T> {
    void encode(T value, Map<String, Object> fields);
}
