package co.com.fentator.best.utils;

import co.com.fentator.commons.util.Log;

/**
 * Log helpers of the player screens and the service: tags from classes and messages joined from
 * parts.
 */
public class LogUtils {

    /**
     * Android log tags are at most 23 characters long on older systems.
     */
    private static final int MAX_TAG_LENGTH = 23;

    private LogUtils() {
    }

    public static String makeLogTag(Class<?> type) {
        String name = type.getSimpleName();
        return name.length() > MAX_TAG_LENGTH ? name.substring(0, MAX_TAG_LENGTH) : name;
    }

    /**
     * Writes the parts one after another, e.g. ("id=", 3) gives "id=3".
     */
    public static void debug(String tag, Object... parts) {
        Log.debug(tag, join(parts));
    }

    public static void info(String tag, Object... parts) {
        Log.info(tag, join(parts));
    }

    public static void error(String tag, String msg) {
        Log.error(tag, msg);
    }

    public static void error(String tag, String msg, Throwable t) {
        Log.error(tag, msg, t);
    }

    private static String join(Object... parts) {
        StringBuilder text = new StringBuilder();

        for (Object part : parts) {
            text.append(part);
        }

        return text.toString();
    }
}
