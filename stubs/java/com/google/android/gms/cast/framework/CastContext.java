// Stand-in for com.google.android.gms.cast.framework.CastContext (play-services-cast-framework, not
// served here). Like the real one it is the process-wide entry to the Cast framework, and it can be
// had only where Play services provide Cast: until a test or the start harness calls
// setAvailable(true), as installing Play services would, getSharedInstance throws an
// IllegalStateException, as the real one does when the framework cannot be loaded.
package com.google.android.gms.cast.framework;

import android.content.Context;

public class CastContext {
    private static boolean available;
    private static CastContext instance;

    private final SessionManager sessionManager = new SessionManager();

    private CastContext() {
    }

    /**
     * Stand-in only: whether this device's Play services provide the Cast framework.
     */
    public static synchronized void setAvailable(boolean isAvailable) {
        available = isAvailable;
    }

    public static synchronized CastContext getSharedInstance(Context context) {
        if (!available) {
            throw new IllegalStateException("Failed to load the Cast framework: Google Play services with Cast is not available on this device");
        }
        if (instance == null) {
            instance = new CastContext();
        }
        return instance;
    }

    public SessionManager getSessionManager() {
        return sessionManager;
    }
}
