package co.com.fentator.best.utils;

import android.os.Bundle;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Flags the media session's extras carry for car and watch screens, and the clients allowed to
 * browse.
 */
public class AutoExtras {

    public static final String RESERVE_NEXT_SLOT = "co.com.fentator.best.auto.RESERVE_NEXT_SLOT";
    public static final String RESERVE_PREVIOUS_SLOT = "co.com.fentator.best.auto.RESERVE_PREVIOUS_SLOT";
    public static final String USE_THEME_BACKGROUND = "co.com.fentator.best.auto.USE_THEME_BACKGROUND";

    private static final Set<String> clients = Collections.synchronizedSet(new HashSet<String>());

    private AutoExtras() {
    }

    /**
     * Whether the screen keeps room for the next and previous controls even while they are not
     * available.
     */
    public static void putFlags(Bundle extras, boolean reserveNext, boolean reservePrevious) {
        extras.putBoolean(RESERVE_NEXT_SLOT, reserveNext);
        extras.putBoolean(RESERVE_PREVIOUS_SLOT, reservePrevious);
    }

    /**
     * Whether the screen paints its background from the app's theme.
     */
    public static void putExtraFlag(Bundle extras, boolean useThemeBackground) {
        extras.putBoolean(USE_THEME_BACKGROUND, useThemeBackground);
    }

    /**
     * Remembers a client package allowed to browse.
     */
    public static void registerClient(String packageName) {
        clients.add(packageName);
    }

    public static boolean isRegistered(String packageName) {
        return clients.contains(packageName);
    }
}
