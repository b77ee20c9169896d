/*
 * Wraps a push message's Bundle and exposes its string entries as a map.
 */
package push;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

/** One push message; its data are the string entries of the bundle it came with. */
public class IncomingMessage {
    public Bundle bundle;

    public IncomingMessage(Bundle bundle) {
        this.bundle = bundle;
    }

    public Map<String, String> getData() {
        // A fresh HashMap on each call; changing it leaves the bundle untouched.
        Map<String, String> data = new HashMap<>();
        for (String key : bundle.keySet()) {
            Object value = bundle.get(key);
            // Values that are not strings, null included, are dropped.
            if (value instanceof String) {
                data.put(key, (String) value);
            }
        }
        return data;
    }
}
