/*
 * Streams Java values as JSON text straight into a Writer, recursing through maps, collections and
 * arrays. Other objects are either turned into a field map by an ObjectEncoder or replaced by a
 * ValueEncoder's result, and then written the same way. The more flag, shared by add and fields,
 * decides where commas go inside objects. finish only flushes, so the caller keeps the writer and
 * closes it.
 */
package json;

import encoding.EncodingException;
import encoding.ObjectEncoder;
import encoding.ValueEncoder;

import java.io.IOException;
import java.io.Writer;
import java.lang.reflect.Array;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

public class JsonObjectWriter {
    public final Writer writer;
    public final Map<Class<?>, ObjectEncoder<?>> objectEncoders;
    public final Map<Class<?>, ValueEncoder<?>> valueEncoders;
    public final ObjectEncoder<Object> fallbackEncoder;
    public final boolean ignoreNullValues;
    // True when the next member or element needs a comma before it.
    private boolean more;

    public JsonObjectWriter(Writer writer, Map<Class<?>, ObjectEncoder<?>> objectEncoders,
                            Map<Class<?>, ValueEncoder<?>> valueEncoders, ObjectEncoder<Object> fallbackEncoder,
                            boolean ignoreNullValues) {
        this.writer = writer;
        this.objectEncoders = objectEncoders;
        this.valueEncoders = valueEncoders;
        this.fallbackEncoder = fallbackEncoder;
        this.ignoreNullValues = ignoreNullValues;
    }

    /** Writes value; an encoded object with inline set adds its fields to the current object. */
    @SuppressWarnings("unchecked")
    public JsonObjectWriter add(Object value, boolean inline) throws IOException {
        // null becomes the literal null, and numbers and booleans are written as their toString
        // form, without quotes.
        if (value == null || value instanceof Number || value instanceof Boolean) {
            writer.write(String.valueOf(value));
        } else if (value instanceof CharSequence) {
            string(value.toString());
        } else if (value instanceof Map) {
            fields((Map<?, ?>) value, false);
        } else if (value instanceof Collection || value.getClass().isArray()) {
            // Primitive arrays are read element by element through reflection, so int[] works as
            // well as Object[].
            Object[] items = value instanceof Collection ? ((Collection<?>) value).toArray() : null;
            int n = items != null ? items.length : Array.getLength(value);
            writer.write('[');
            for (int i = 0; i < n; i++) {
                // Array commas come from the index, not from more.
                if (i > 0) writer.write(',');
                add(items != null ? items[i] : Array.get(value, i), false);
            }
            writer.write(']');
        } else {
            // Lookup is by exact runtime class, so a subclass needs its own entry; when both kinds
            // are registered for one class, the object encoder wins over the value encoder.
            ObjectEncoder<Object> encoder = (ObjectEncoder<Object>) objectEncoders.get(value.getClass());
            ValueEncoder<Object> valueEncoder = (ValueEncoder<Object>) valueEncoders.get(value.getClass());
            if (encoder == null && valueEncoder != null) {
                // The substitute is written in place of the original; for example, a value encoder
                // that returns a String yields a quoted JSON string.
                return add(valueEncoder.encode(value), false);
            }
            // The fallback covers any class that has no specific encoder.
            if (encoder == null) encoder = fallbackEncoder;
            if (encoder == null) {
                throw new EncodingException("Couldn't find encoder for type " + value.getClass().getName());
            }
            // Insertion order is kept, so fields come out in the order the encoder added them.
            Map<String, Object> fields = new LinkedHashMap<>();
            encoder.encode(value, fields);
            fields(fields, inline);
        }
        // Set after every value, so the next member of the enclosing object gets a comma.
        more = true;
        return this;
    }

    private void fields(Map<?, ?> fields, boolean inline) throws IOException {
        // Inline fields join the enclosing object, so no braces are written and the comma state
        // carries over.
        if (!inline) {
            writer.write('{');
            // A new object starts without a leading comma.
            more = false;
        }
        for (Map.Entry<?, ?> e : fields.entrySet()) {
            if (e.getValue() == null && ignoreNullValues) continue;
            if (more) writer.write(',');
            // Keys go through String.valueOf, so non-string map keys are written as their text.
            string(String.valueOf(e.getKey()));
            writer.write(':');
            add(e.getValue(), false);
        }
        if (!inline) writer.write('}');
    }

    private void string(String s) throws IOException {
        writer.write('"');
        for (char c : s.toCharArray()) {
            if (c == '"' || c == '\\') {
                writer.write('\\');
                writer.write(c);
            } else if (c < 0x20) {
                writer.write(String.format("\\u%04x", (int) c));
            } else {
                writer.write(c);
            }
        }
        writer.write('"');
    }

    /** Ends the document and pushes it to writer. */
    public void finish() throws IOException {
        writer.flush();
    }
}
