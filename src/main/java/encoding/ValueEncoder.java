/*
 * Contract for encoders that replace a value with one substitute value.
 */
package encoding;

/** Turns value into the one value written in its place. */
public interface ValueEncoder<T> {
    Object encode(T value);
}
