/*
 * Carries a Config for JSON encoding. Config bundles the encoder maps, the fallback encoder and
 * the null policy, which JsonObjectWriter's constructor takes as separate arguments.
 */
package json;

import encoding.DataEncoder;
import encoding.ObjectEncoder;
import encoding.ValueEncoder;

import java.util.Map;

public class JsonDataEncoder implements DataEncoder {
    public final Config config;

    public JsonDataEncoder(Config config) {
        this.config = config;
    }

    public static final class Config {
        /**
         * Encoders are keyed by exact class; JsonObjectWriter.add sets the order in which they are
         * looked up.
         */
        public final Map<Class<?>, ObjectEncoder<?>> objectEncoders;
        public final Map<Class<?>, ValueEncoder<?>> valueEncoders;
        public final ObjectEncoder<Object> fallbackEncoder;
        /**
         * When true, map entries whose value is null are left out of the output.
         */
        public final boolean ignoreNullValues;

        public Config(Map<Class<?>, ObjectEncoder<?>> objectEncoders, Map<Class<?>, ValueEncoder<?>> valueEncoders,
                      ObjectEncoder<Object> fallbackEncoder, boolean ignoreNullValues) {
            this.objectEncoders = objectEncoders;
            this.valueEncoders = valueEncoders;
            this.fallbackEncoder = fallbackEncoder;
            this.ignoreNullValues = ignoreNullValues;
        }
    }
}
