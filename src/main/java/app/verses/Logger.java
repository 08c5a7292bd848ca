/*
 * Thin static wrappers that send a tag and message to android.util.Log at debug, error, info and
 * verbose level.
 */
package app.verses;

import android.util.Log;

/**
 * The app's log calls, written to android.util.Log.
 */
public class Logger {

    public static void debug(String tag, String message) {
        Log.d(tag, message);
    }

    public static void error(String tag, String message, Throwable throwable) {
        Log.e(tag, message, throwable);
    }

    public static void log(String tag, String message) {
        Log.i(tag, message);
    }

    public static void record(String tag, String message) {
        // A null message is logged as the text null.
        Log.v(tag, String.valueOf(message));
    }
}
