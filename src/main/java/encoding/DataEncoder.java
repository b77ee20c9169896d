/*
 * Marker type shared by data encoders; it declares no methods of its own.
 */
package encoding;

public interface DataEncoder {
}
