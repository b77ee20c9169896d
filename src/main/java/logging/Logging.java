/*
 * Thin wrappers over android.util.Log for debug and error messages.
 */
package logging;

import android.util.Log;

public final class Logging {
    public static void debugFormat(String tag, String format, Object arg) {
        // The message is formatted before Log.d is called, whatever the log level.
        Log.d(tag, String.format(format, arg));
    }

    public static void debug(String tag, String message) {
        Log.d(tag, message);
    }

    public static void error(String tag, String message, Throwable e) {
        Log.e(tag, message, e);
    }
}
