package co.com.fentator.commons.util;

import android.content.Context;

/**
 * The app's log. Every call is written through android.util.Log; the short names (d, i, v, e) and
 * the long ones (debug, info, verbose, error) are the same levels.
 */
public class Log {

    /**
     * Tag of the calls that give none. init replaces it with the app's name.
     */
    private static String defaultTag = "fentator";

    private Log() {
    }

    /**
     * Takes the app's name as the tag of the calls that give none.
     */
    public static void init(Context context) {
        defaultTag = context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
    }

    public static void d(String tag, String msg) {
        android.util.Log.d(tag, msg);
    }

    public static void debug(String tag, String msg) {
        android.util.Log.d(tag, msg);
    }

    public static void i(String tag, String msg) {
        android.util.Log.i(tag, msg);
    }

    public static void info(String tag, String msg) {
        android.util.Log.i(tag, msg);
    }

    public static void info(String tag, String msg, Throwable t) {
        android.util.Log.i(tag, msg, t);
    }

    public static void v(String tag, String msg) {
        android.util.Log.v(tag, msg);
    }

    public static void verbose(String tag, String msg) {
        android.util.Log.v(tag, msg);
    }

    public static void warn(String tag, String msg) {
        android.util.Log.w(tag, msg);
    }

    public static void e(String tag, String msg) {
        android.util.Log.e(tag, msg);
    }

    public static void error(String msg) {
        android.util.Log.e(defaultTag, msg);
    }

    public static void error(String tag, String msg) {
        android.util.Log.e(tag, msg);
    }

    public static void error(String tag, String msg, Throwable t) {
        android.util.Log.e(tag, msg, t);
    }

    public static void exception(String tag, String msg, Exception e) {
        android.util.Log.e(tag, msg, e);
    }
}
