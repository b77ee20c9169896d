/*
 * Exposes US-ASCII as one shared, fixed Charset constant for text-reading code.
 */
package app.text;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

public final class TextCharsets {
    /** The one charset LineReader accepts. */
    public static final Charset SUPPORTED = StandardCharsets.US_ASCII;
}
