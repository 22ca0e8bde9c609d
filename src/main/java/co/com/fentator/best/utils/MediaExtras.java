package co.com.fentator.best.utils;

import android.os.Bundle;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Flags the media session's extras carry for the clients that show its controls, and the clients
 * allowed to browse.
 */
public class MediaExtras {

    public static final String RESERVE_QUEUE_SLOT = "co.com.fentator.best.extras.RESERVE_QUEUE_SLOT";
    public static final String RESERVE_NEXT_SLOT = "co.com.fentator.best.extras.RESERVE_NEXT_SLOT";
    public static final String RESERVE_PREVIOUS_SLOT = "co.com.fentator.best.extras.RESERVE_PREVIOUS_SLOT";

    private static final Set<String> clients = Collections.synchronizedSet(new HashSet<String>());

    private MediaExtras() {
    }

    /**
     * Whether a client keeps room for the queue, next and previous controls even while they are
     * not available.
     */
    public static void putFlags(Bundle extras, boolean reserveQueue, boolean reserveNext, boolean reservePrevious) {
        extras.putBoolean(RESERVE_QUEUE_SLOT, reserveQueue);
        extras.putBoolean(RESERVE_NEXT_SLOT, reserveNext);
        extras.putBoolean(RESERVE_PREVIOUS_SLOT, reservePrevious);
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
